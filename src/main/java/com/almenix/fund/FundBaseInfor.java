/*
 * Plain data holder for one fund's identity, net value, share, market value, rates and benchmark
 * figures, read and written through public fields.
 */
package com.almenix.fund;

public class FundBaseInfor {
	public String UID;
	public String FID;
	public String Name;

	public int FundType; // type: 0-trans
	public int ShareLevel;
	public String InceptionDate;
	public double PrevNav;
	public double Nav;
	public double Share;
	public double MarketVal;
	public double StampTaxRate;
	public double ActChangeRate;

	public double IncRate;
	public double BmkValue; // latest day closing price
	public double BmkPrevValue; // previous day closing price
	public double BmkIncRate; // benchmark increase rate
	public String BmkName;
	public String BmkTicker;

	public boolean IsMultiHolder;

	// 构造后必须初始化数据
	public FundBaseInfor(String uid, String fid, int fundType, String name,
			String createdate) {
		PrevNav = 0;
		StampTaxRate = 0.001;
		ActChangeRate = 0.001;
		ShareLevel = 0;
		// Reset to 0 and then overwritten from fundType a few lines below, so the argument decides
		// the type; fields not assigned here keep Java's defaults of 0, false or null.
		FundType = 0;
		IsMultiHolder = false;
		UID = uid;
		FID = fid;
		FundType = fundType;
		Name = name;
		InceptionDate = createdate;
	}

	/**
	 * True only when FundType is 0.
	 */
	public boolean IsTransFund() {
		return (FundType == 0);
	}
}
