/*
 * Holds one fund transaction record; the constructor sets the fields it receives, and IsShortTrans
 * reads the term type.
 */
package com.almenix.fund;

public class FundTransInfor 
{
	public String ID;
	public double CostPrice;
	public String TransDate;
	public int TransType;
	public String Alert;
	public String AlertLevel;
	public String Ticker;
	public String Name;
	public int SecType;
	public double TransPrice;
	public double TransShare;
	public double LongPrice;
	public double ShortPrice;
	public double CurShare;
	public double CurPrice;
	public double PriceIncRate;
	public String CompleteTime;
	public double IncBuyPrice;
	public double TotalCharge;
	public double ClosedPrice;
    public int TermType;
    
	/**
	 * Name, CurPrice, PriceIncRate, CompleteTime, TotalCharge and ClosedPrice are not among the
	 * parameters, so a new object starts with them null or 0.0.
	 */
	public FundTransInfor(String id, String ticker, String transDate, int transType, 
			               double transPrice, double costPrice,
			               double transShare, double curShare,
			               double shortPrice, double longPrice,
			               double incBuyPrice, String alert, String alertLevel,
			               int termType, int secType)
	{
		ID = id;
		Ticker = ticker;
		TransDate = transDate;
		TransType = transType;
		AlertLevel = alertLevel;
		Alert = alert;
		TransPrice = transPrice;
		CostPrice = costPrice;
		TransShare = transShare;
		CurShare = curShare;
		ShortPrice = shortPrice;
		LongPrice = longPrice;
		IncBuyPrice = incBuyPrice;
		TermType = termType;
		SecType = secType;
	}
	
	/**
	 * True only when TermType is 0; any other value counts as not short.
	 */
	public boolean IsShortTrans(){
		return TermType == 0;
	}
}
