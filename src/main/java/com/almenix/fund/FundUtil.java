/*
 * Static helpers that turn JSON objects into fund model objects and turn a map of funds into rows
 * for list adapters. Each parse method returns null when given a null object, and otherwise copies
 * string fields through JUtil.GetString. The two row builders walk the map's keys and format
 * numbers with NumUtil, differing only in which columns they include.
 */
package com.almenix.fund;

import com.almenix.R;
import com.almenix.rank.FundTrailingReturn;
import com.almenix.rank.RankFundInfor;
import com.almenix.util.JUtil;
import com.almenix.util.NumUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FundUtil
{
	public static RankFundInfor ParseRankFundInfor(JSONObject jObject)
	{
		RankFundInfor fundInfor = null;
		if (jObject != null){
			fundInfor = new RankFundInfor();
			// Each field is read from the JSON key of the same name.
			fundInfor.FID = JUtil.GetString(jObject, "FID");
			fundInfor.Name = JUtil.GetString(jObject, "Name");
			fundInfor.OwnerName = JUtil.GetString(jObject, "OwnerName");
			fundInfor.InceptionDate = JUtil.GetString(jObject, "InceptionDate");
		}
		return fundInfor;
	}
	
	public static FundTrailingReturn ParseFundTrailingReturn(JSONObject jObject)
	{
		FundTrailingReturn fundReturns = null;
		if (jObject != null){
			fundReturns = new FundTrailingReturn();
			fundReturns.YTDReturn = JUtil.GetString(jObject, "YTDReturn");
			fundReturns.TotalReturn = JUtil.GetString(jObject, "TotalReturn");
			fundReturns.YearReturn1 = JUtil.GetString(jObject, "YearReturn1");
			fundReturns.YearReturn2 = JUtil.GetString(jObject, "YearReturn2");	
		}
		return fundReturns;
	}
	
	/**
	 * Parsing itself is left to UserFundInfor.ParseFundBaseInfor; this method only guards against
	 * null.
	 */
	public static UserFundInfor ParseFundInforData(JSONObject joFund){
		UserFundInfor fundInfor = null;
		if (joFund != null){
			fundInfor = new UserFundInfor();
			fundInfor.ParseFundBaseInfor(joFund);
		}
		
		return fundInfor;
	}
	
	/**
	 * Returns an empty list for a null or empty map; otherwise there is one row per fund, in the
	 * map's key iteration order.
	 */
	public static List<Map<String, Object>> GetFundBindData(Map<String, UserFundInfor> fundList){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
    	if (fundList != null && fundList.size() > 0){
    		for (Object o : fundList.keySet()){
	            Map<String, Object> map = new HashMap<String, Object>();
	            UserFundInfor fundInfor = fundList.get(o);
	            String fid = fundInfor.BaseInfor.FID;
	            map.put("title", fundInfor.BaseInfor.Name);
	            map.put("fid", fid);
	            map.put("uid", fundInfor.BaseInfor.UID);
	            // Market value is share times nav before formatting; for example, 1000 shares at
	            // 1.2345 give 1234.5, which is then passed to FormatDecimal with 2 places.
	            map.put("marketval", NumUtil.FormatDecimal(fundInfor.BaseInfor.Share * fundInfor.BaseInfor.Nav, 2));
	            map.put("share", NumUtil.FormatDecimal(fundInfor.BaseInfor.Share, 3));
	            // The place counts passed differ by column: 5 for nav values, 3 for share, and 2
	            // for money and benchmark values.
	            map.put("nav", NumUtil.FormatDecimal(fundInfor.BaseInfor.Nav, 5));
	            map.put("prevnav", NumUtil.FormatDecimal(fundInfor.BaseInfor.PrevNav, 5));
	            map.put("navincrate", NumUtil.FormatPercentScaled(fundInfor.BaseInfor.IncRate, 2));
	            // The benchmark name gets a trailing ": " so it reads as a label before the value.
	            map.put("bmkname", fundInfor.BaseInfor.BmkName + ": ");
	            map.put("bmkvalue", NumUtil.FormatDecimal(fundInfor.BaseInfor.BmkValue, 2));
	            map.put("bmkprevalue", NumUtil.FormatDecimal(fundInfor.BaseInfor.BmkPrevValue, 2));
	            map.put("bmkincrate", NumUtil.FormatPercentScaled(fundInfor.BaseInfor.BmkIncRate, 2));
	            map.put("createdate", fundInfor.BaseInfor.InceptionDate);
	            // The icon depends on IsTransFund, choosing between two drawables.
	            map.put("img", fundInfor.BaseInfor.IsTransFund() ? R.drawable.ic_fund_24 : R.drawable.ic_fund2_24);
	            list.add(map);
    		}
    	}
    	
    	return list;
	}
	
	/**
	 * Builds the same rows as GetFundBindData, but without marketval and share, and adds img2,
	 * whose icon depends only on isManager and is therefore the same on every row.
	 */
	public static List<Map<String, Object>> GetClubFundBindData(Map<String, UserFundInfor> fundList, boolean isManager){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
    	if (fundList != null && fundList.size() > 0){
    		for (Object o : fundList.keySet()){
	            Map<String, Object> map = new HashMap<String, Object>();
	            UserFundInfor fundInfor = fundList.get(o);
	            String fid = fundInfor.BaseInfor.FID;
	            map.put("title", fundInfor.BaseInfor.Name);
	            map.put("fid", fid);
	            map.put("uid", fundInfor.BaseInfor.UID);
	            map.put("nav", NumUtil.FormatDecimal(fundInfor.BaseInfor.Nav, 5));
	            map.put("prevnav", NumUtil.FormatDecimal(fundInfor.BaseInfor.PrevNav, 5));
	            map.put("navincrate", NumUtil.FormatPercentScaled(fundInfor.BaseInfor.IncRate, 2));
	            map.put("bmkname", fundInfor.BaseInfor.BmkName + ": ");	            
	            map.put("bmkvalue", NumUtil.FormatDecimal(fundInfor.BaseInfor.BmkValue, 2));
	            map.put("bmkprevalue", NumUtil.FormatDecimal(fundInfor.BaseInfor.BmkPrevValue, 2));
	            map.put("bmkincrate", NumUtil.FormatPercentScaled(fundInfor.BaseInfor.BmkIncRate, 2));	            
	            map.put("createdate", fundInfor.BaseInfor.InceptionDate);

	            map.put("img", fundInfor.BaseInfor.IsTransFund() ? R.drawable.ic_fund_24 : R.drawable.ic_fund2_24);
	            map.put("img2", isManager ? R.drawable.ic_manager_16 : R.drawable.ic_empty_16);
	            
	            list.add(map);
    		}
    	}
    	
    	return list;
	}
}
