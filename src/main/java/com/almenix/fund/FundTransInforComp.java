/*
 * Orders transactions by Ticker, then by TransType ascending, then by TransDate string order; if
 * either argument is null, the two count as equal.
 */
package com.almenix.fund;

import java.util.Comparator;

public class FundTransInforComp implements Comparator<FundTransInfor>{

	public int compare(FundTransInfor infor0, FundTransInfor infor1) {
		int flag = 0;
		if (infor0 != null && infor1 != null){
			flag = infor0.Ticker.compareTo(infor1.Ticker);
			if (flag == 0){
				flag = infor0.TransType > infor1.TransType ? 1 : infor0.TransType == infor1.TransType ? 0 : -1;
				
				if (flag == 0)
				    flag = infor0.TransDate.compareTo(infor1.TransDate);
			}
		}
		return flag;
	}

}
