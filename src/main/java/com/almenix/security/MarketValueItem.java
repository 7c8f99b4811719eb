/*
 * Holds one market valuation entry that the constructor fills in full.
 * MarketValListActivity.getData reads its public fields directly to build list rows.
 */
package com.almenix.security;

public class MarketValueItem {

	public String Ticker;
	public String Title;
	public String UpdatedTime;
	
	public double Value;
	public double IncRate;
	public double SPE = 0;
	public double DPE = 0;
	public double SPB = 0;
	
	public MarketValueItem(String ticker, String title, String date, double val, double incRate, double spe, double dpe, double spb) {
		Ticker = ticker;
		Title = title;
		Value = val;
		IncRate = incRate;
		
		SPE = spe;
		DPE = dpe;
		SPB = spb;
		
		UpdatedTime = date;
	}
}
