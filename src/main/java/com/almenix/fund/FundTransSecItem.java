/*
 * Holds buy, sell and hold totals for one ticker, with BuyIncRate taken from CalcUtil.CAL_IncRate
 * of market value against money spent.
 */
package com.almenix.fund;

import com.almenix.util.CalcUtil;

public class FundTransSecItem 
{
	public String Ticker;
	int BuyNum;
	int SellNum;
	public double BuyShare;
	public double SellShare;
	public double HoldShare;
	public double BuyMoney;
	public double BuyMarketVal;
	public double BuyIncRate;

	public FundTransSecItem(String ticker, int buyNum, int sellNum, double buyShare, double sellShare, double holdShare, double buyMoney, double buyMarketVal)
	{
		Ticker = ticker;
		BuyNum = buyNum;		
		SellNum = sellNum;
		BuyShare = buyShare;
		SellShare = sellShare;
		HoldShare = holdShare;
		BuyMoney = buyMoney;
		BuyMarketVal = buyMarketVal;
		
		// Computed once here, so later changes to BuyMarketVal or BuyMoney do not update it.
		BuyIncRate = CalcUtil.CAL_IncRate(buyMarketVal, buyMoney);
	}
	
}
