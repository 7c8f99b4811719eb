/*
 * Holds one non-trade asset's identity, type and values in its original currency and in RMB.
 */
package com.almenix.fund;

public class FundOtherAssetInfor {
	public String ID;
	public String Name;
	public String Currency;
	public String Desc;
	public String SecType;
	public double MarketVal;
	public double RMBMarketVal;
	/**
	 * Not set by the constructor, so it stays 0.0 until assigned elsewhere.
	 */
	public double RMBMarketRate;

	public FundOtherAssetInfor(String id, String name, String cur,
			String desc, String secType, double baseVal, double rmbVal) {
		ID = id;
		Name = name;
		Currency = cur;
		Desc = desc;
		SecType = secType;
		MarketVal = baseVal;
		RMBMarketVal = rmbVal;
	}
}
