/*
 * Holds the member as plain public fields that callers read and write directly, filled from the
 * MemberUtil replies. Only the fund and portfolio lists are private. Their getters return the live
 * maps, so changes made through them change the member, while getInvList hands out a copy.
 */
package com.almenix.permission;

import com.almenix.fund.UserFundInfor;
import com.almenix.security.InvestmentListInfor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in member: the account returned by login or register, the details of the member
 * information request, the preference of type 300, and the member's own fund and portfolio lists.
 */
public class MemberInfor {

	public MemberInfor(String uid, String name, String password, String email, String sessionid, String accesscode)
	{
		UID = uid;
		Name = name;
		Password = password;
		Email = email;
		SessionId = sessionid;
		AccessCode = accesscode;
	}

	/**
	 * Field initialisers run before the constructor body, so these hold whatever was passed,
	 * including null.
	 */
	public String UID = "";
	public String Name = "";
	public String Password = "";
	public String Email = "";
	public String SessionId = "";
	/** Sent as the acccode parameter of the data center and web page URLs. */
	public String AccessCode = "";

	public String Phone = "";
	public String QQ = "";
	public String MSN = "";
	public String Address = "";

	public int NewMsgNum = 0;
	public String LastLoginTime = "";

	/**
	 * Final, so ParseUserPreference updates its lists in place rather than replacing the object.
	 */
	public final MemberPreference Preference = new MemberPreference();
	public UserShareSettings Share = new UserShareSettings();

	// The lists keep the order the server sent them in; saving an existing id keeps its place.
	private final Map<String, UserFundInfor> mFundList = new LinkedHashMap<String, UserFundInfor>();
	private final Map<String, InvestmentListInfor> mInvestmentList = new LinkedHashMap<String, InvestmentListInfor>();

	////////////////////  fund  /////////////////////////////

	public Map<String, UserFundInfor> getFundList()
	{
		return mFundList;
	}

	public void saveFundInfor(UserFundInfor fund)
	{
		// Keyed by BaseInfor.FID: a second fund with the same id replaces the first and keeps its
		// position.
		mFundList.put(fund.BaseInfor.FID, fund);
	}

	public void ClearFundList()
	{
		mFundList.clear();
	}

	////////////////////  investment list  /////////////////////////////

	public Map<String, InvestmentListInfor> getInvestmentList()
	{
		return mInvestmentList;
	}

	/**
	 * Null when the portfolio is not in the cached list.
	 */
	public InvestmentListInfor getInvestmentList(String fid)
	{
		return mInvestmentList.get(fid);
	}

	/**
	 * The portfolios in the same order as getInvestmentList's keys.
	 */
	public List<InvestmentListInfor> getInvList()
	{
		// A new list on each call, so sorting or removing from it leaves the cached map untouched.
		return new ArrayList<InvestmentListInfor>(mInvestmentList.values());
	}

	public void saveInvestmentListInfor(InvestmentListInfor infor)
	{
		// Same rule as saveFundInfor, keyed by the portfolio's FID.
		mInvestmentList.put(infor.FID, infor);
	}

	public void ClearInvestmentList()
	{
		mInvestmentList.clear();
	}
}
