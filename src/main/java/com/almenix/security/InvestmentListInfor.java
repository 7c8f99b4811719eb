/*
 * Holds one portfolio's fields and its securities keyed by ticker. Items is final and created with
 * the object, so it is never null.
 */
package com.almenix.security;

import com.almenix.util.SecTransItem;

import java.util.HashMap;
import java.util.Map;

public class InvestmentListInfor {

	public InvestmentListInfor() {
		ItemNum = 0;
		ListType=0;
	}
	
	public InvestmentListInfor(String uid, String fid, int listType, String name, String create, int itemNum) {
		UID = uid;
		FID = fid;
		ListType = listType;
		Name = name;
		CreateDate = create;
		ItemNum = itemNum;
	}
	
	public String UID;
	public String FID;
	public String Name;
	public String CreateDate;
	public int ItemNum = 0;
	public int ListType = 0;
	
	public final Map<String, SecTransItem> Items = new HashMap<String, SecTransItem>();
	
	public void ClearInvestmentItems() {
		if (Items != null)
			Items.clear();
	}

	/**
	 * An existing entry with the same ticker is replaced, so each ticker appears at most once.
	 */
	public void saveInvestmentItem(SecTransItem infor) {
		String key = infor.getTicker();
		if (Items.containsKey(key))
			Items.remove(key);
		Items.put(key, infor);
	}
}
