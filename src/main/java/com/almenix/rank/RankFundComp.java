/*
 * Orders ranking entries by one trailing return, largest first: CompType 0 compares year-to-date
 * returns, 1 the YearReturn1 values and 2 the YearReturn2 values, while any other type treats
 * every pair as equal.
 */
package com.almenix.rank;

import com.almenix.util.NumUtil;
import com.almenix.util.StrUtil;

import java.util.Comparator;

public class RankFundComp implements Comparator<RankFundDetail>{
	public int CompType = 0;
	public RankFundComp(int comType){
		CompType = comType;
	}
	public int compare(RankFundDetail arg0, RankFundDetail arg1) {
		int ret = 0;

		// A null entry compares equal to anything, so it has no fixed place in the order.
		if (arg0 == null || arg1 == null)
			return ret;
		
		FundTrailingReturn ret0 = arg0.FundReturns;
		FundTrailingReturn ret1 = arg1.FundReturns;

		if (CompType == 0){
			double value0 = GetReturnValue(ret0.YTDReturn);
			double value1 = GetReturnValue(ret1.YTDReturn);
			
			if (value0 > value1)
				ret = 1;
			else if (value0 == value1)
				ret = 0;
			else
				ret = -1;
			
			// Negation puts larger returns first; for 12.5 against 3.0 the raw result 1 becomes
			// -1.
			ret = -ret;
		}
		else if (CompType == 1){
			double value0 = GetReturnValue(ret0.YearReturn1);
			double value1 = GetReturnValue(ret1.YearReturn1);

			if (value0 > value1)
				ret = 1;
			else if (value0 == value1)
				ret = 0;
			else
				ret = -1;
			
			ret = -ret;
		}
		else if (CompType == 2){
			double value0 = GetReturnValue(ret0.YearReturn2);
			double value1 = GetReturnValue(ret1.YearReturn2);

			if (value0 > value1)
				ret = 1;
			else if (value0 == value1)
				ret = 0;
			else
				ret = -1;
			
			ret = -ret;
		}
		
		return ret;
	}

	private double GetReturnValue(String rate){
		// Null, empty or "-" values become -1000, placing them after ordinary returns; "1,234.5%"
		// is stripped to "1234.5" before parsing.
		double value = -1000;

		if (!StrUtil.IsNullOrEmpty(rate) && !rate.equals("-"))
			value = NumUtil.ParseDecimal(rate.replace("%", "").replace(",", ""));
		
		return value;
	}
}
