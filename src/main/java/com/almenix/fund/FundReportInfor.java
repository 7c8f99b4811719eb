/*
 * Holds one history report row, filled field by field from the constructor arguments.
 */
package com.almenix.fund;

public class FundReportInfor 
{
	public String RID;
	public String Title;
	public String AddTime;
	public String Notes;

	public FundReportInfor(String rid, String title, String addTime, String notes)
	{
		RID = rid;
		Title = title;
		AddTime = addTime;
		Notes = notes;
	}
	
}
