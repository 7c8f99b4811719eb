/*
 * Holds one holder transaction: the holder CID, time, share, price, charge, a numeric TransType
 * and notes, all set by the constructor, which takes transType before notes.
 */
package com.almenix.fund;

public class FundClientTransInfor
{
	public String CID;
	public String Time;
	public double Share;
	public double Price;
	public double Charge;
	public String Notes;
	public int TransType;
	
	public FundClientTransInfor(String cid, String time, double share, double price, double charge, int transType, String notes)
	{
		CID = cid;
		Time = time;
		Share = share;
		Price = price;
		Charge = charge;
		Notes = notes;
		TransType = transType;
	}
}
