/*
 * Holds one fund holder's contact details and holding figures, plus a final list of that holder's
 * transactions that starts empty.
 */
package com.almenix.fund;

import java.util.ArrayList;
import java.util.List;

public class FundClientInfor
{
	public String CID;
	public String Name;
	public String Phone;
	public String Mobile;
	public String QQ;
	public String Msn;
	public String Email;
	public String Address;
	public String Desc;
	public double Share;
	public double BuyMoney;
	public double MarketValue;
	public double IncValue;
	public double IncRate;
	public String AddDate;
	
	boolean IsMainUser;
	public final List<FundClientTransInfor> TransList = new ArrayList<FundClientTransInfor>();
	
	/**
	 * The constructor leaves MarketValue, IncValue and IncRate at 0 and AddDate null until they
	 * are set directly.
	 */
	public FundClientInfor(String cid, String name, String phone, String mobile, String qq, String msn, String email, String addr, String desc, double share, double buy, boolean ismainuser)
	{
		CID = cid;
		Name = name;
		Phone = phone;
		Mobile = mobile;
		QQ = qq;
		Msn = msn;
		Email = email;
		Address = addr;
		Desc = desc;
		Share = share;
		BuyMoney = buy;
		IsMainUser = ismainuser;
	}
}
