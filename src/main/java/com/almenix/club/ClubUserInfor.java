/*
 * Data holder for one club member: identity and role flags set once in the constructor, plus two
 * maps. One map holds article lists per page key and the other holds funds per fund id.
 */
package com.almenix.club;

import com.almenix.fund.UserFundInfor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClubUserInfor {

	public String 	UID;
	public String 	Name;
	public boolean  IsMale;
	public String   AttendDate;
	public String   Email;
	public boolean  IsAttending;
	public boolean  IsOwner;
	public boolean  IsManager;
	
	public final Map<String, List<ArticleInfor>> ArticleMap 
							= new HashMap<String, List<ArticleInfor>>();
	
	public ClubUserInfor(String uid, String name, boolean isMale, 
			String attendDate, String email, boolean isAttending, 
			boolean isOwner, boolean isManager) {
		this.UID  = uid;
		this.Name = name;
		this.IsMale = isMale;
		this.AttendDate = attendDate;
		this.Email  = email;
		this.IsAttending = isAttending;
		this.IsOwner = isOwner;
		this.IsManager = isManager;
	}

	
	/**
	 * Returns null when the page key is absent, so callers must check for null before using the
	 * list.
	 */
	public List<ArticleInfor> GetClubArticleList(String page){
		
		if(!ArticleMap.containsKey(page)){
			return null;
		}
		
		return ArticleMap.get(page);
	}
	
	
	/**
	 * Keyed by fundInfor.BaseInfor.FID, so each fund id holds at most one entry.
	 */
	private final Map<String, UserFundInfor> mFundList = new HashMap<String, UserFundInfor>();		
	
	/**
	 * Returns the map field itself, so changes made by callers alter this member's stored funds.
	 */
	public Map<String, UserFundInfor> getClubFundList() {
		return this.mFundList;
	}
	public UserFundInfor getClubFundInfor(String fid) {
		if(!mFundList.containsKey(fid)) {
			return null;
		}

		return mFundList.get(fid);
	}
	/**
	 * Replaces any entry with the same FID, so the last save wins. A null fundInfor throws a
	 * NullPointerException at the FID lookup.
	 */
	public void saveClubFundInfor(UserFundInfor fundInfor) {
		if(mFundList.containsKey(fundInfor.BaseInfor.FID)) {
			mFundList.remove(fundInfor.BaseInfor.FID);
		}
		
		mFundList.put(fundInfor.BaseInfor.FID, fundInfor);
	}
}
