/*
 * Base activity for the club screens. It turns each club operation (clubs, joining, managers,
 * members, articles, shared articles, messages and funds) into an XML request string and sends it
 * to mDataCenterUrl through GetWebData. Each callback parses the JSON response only when the call
 * did not fail and the result is non-empty, then hands the raw result to the caller's callback.
 * Parsed data goes into shared maps reached through App, or into the current club's ClubInfor,
 * which onCreate loads from mCid. The list helpers then turn those cached records into display
 * maps for adapters.
 */
package com.almenix.club;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.almenix.R;
import com.almenix.fund.FundUtil;
import com.almenix.fund.UserFundInfor;
import com.almenix.util.AppActivity;
import com.almenix.util.ArticleContentActivity;
import com.almenix.util.Env;
import com.almenix.util.ICallBack;
import com.almenix.util.JUtil;
import com.almenix.util.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses inherit the request builders and caches. Methods that touch members, articles,
 * messages or funds use mClubInfor without a null check, so they need onCreate to have run first.
 */
public class ClubActivity extends AppActivity {

	/**
	 * Holds the club found in onCreate. The ClientMap, ArticleMap, MyArticleMap and MessageMap
	 * caches and the fund stores below are all read and written through this one object.
	 */
	protected ClubInfor mClubInfor;
	/**
	 * This id serves as the cid of the club whose data is shown, as the uid attribute of the fund
	 * requests, and as accid in the URLs built near the end of the class.
	 */
	protected String mCid;
	
	protected String mNoticeClass = "76";
	List<String> ArticleClassList = null;
	List<String> ArticleClassNameList = null;

	/**
	 * The flags are set in the constructor so they are already in place when AppActivity.onCreate
	 * runs.
	 */
	public ClubActivity() {
		super();
		mNeedLogin = true;
		mRedirectToLogin = true;
		mMainTitle = "投资俱乐部";
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass runs first. The club id is then read before the lookup, because the
        // lookup is keyed by that id.
        super.onCreate(savedInstanceState);
        
        mCid = App.getCurClubId();
        mClubInfor = App.getFromAllClubInfor(mCid);
	}

	// Escapes free text placed inside a request XML attribute
	private static String escapeXml(String value) {
		// htmlEncode replaces the characters that would break a quoted attribute, so a name such
		// as A&"B" becomes A&amp;&quot;B". A null value stays null, and string concatenation then
		// writes it as the text null.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	/**
	 * With mUid "7", name "Club A" and flags "1"/"0", the request is <req action="add" type="201"
	 * uid="7" ><dat><r name="Club A" canattend="1" canaccess="0" /></dat></req>. Only the name is
	 * escaped. The flags go in exactly as the caller passes them.
	 */
	public void AddClub(final ICallBack callBack, String name, String canAttend, String canAccess) {
		String reqXml = "<req action=\"add\" type=\"201\" uid=\"" + mUid + "\" >";
		reqXml += "<dat><r name=\"" + escapeXml(name) + "\" canattend=\"" + canAttend + "\" canaccess=\"" + canAccess + "\" /></dat>";
		reqXml += "</req>";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	// In every callback here, only failed == false with a non-empty result is treated as
            	// success: only then are responses parsed or a success toast shown. failed == true is
            	// always passed on to the caller unparsed.
            	if (!failed && !StrUtil.IsNullOrEmpty(result)) {
            	}
                callBack.execute(result, failed);
            }
        });		
	}
	
	/**
	 * This uses the same type 201 as add, delete and get. The action attribute tells them apart,
	 * and the i attribute names the club to change.
	 */
	public void UpdateClub(final ICallBack callBack, String cid, String name, String canAttend, String canAccess) {
		String reqXml = "<req action=\"update\" type=\"201\" uid=\"" + mUid + "\" >";
		reqXml += "<dat><r i=\"" + cid + "\" name=\"" + escapeXml(name) + "\" canattend=\"" + canAttend + "\" canaccess=\"" + canAccess + "\" /></dat>";
		reqXml += "</req>";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	if (!failed && !StrUtil.IsNullOrEmpty(result)) {
            	}
                callBack.execute(result, failed);
            }
        });		
	}
	
	/**
	 * The request carries only the club id inside the dat element. No local club list is changed
	 * here.
	 */
	public void DeleteClub(final ICallBack callBack, String cid) {
		String reqXml = "<req action=\"delete\" type=\"201\" uid=\"" + mUid + "\" >";
		reqXml += "<dat><r i=\"" + cid + "\" /></dat>";
		reqXml += "</req>";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	if (!failed && !StrUtil.IsNullOrEmpty(result)) {
            	}
                callBack.execute(result, failed);
            }
        });		
	}
	
	/**
	 * The request is posted through PostSilentData with no callback, so the caller gets no result
	 * or failure signal.
	 */
	public void UpdateLatestAccessClub(String cid) {
		String reqXml = "<req action=\"update\" type=\"214\" uid=\"" + mUid + "\" cid=\"" + cid + "\" />";
		PostSilentData(mDataCenterUrl, reqXml);
	}
	
	/**
	 * On success the response replaces the user's club list held in App.
	 */
	public void RetrieveMyClubListData(final ICallBack callBack) {
		String reqXml = "<req action=\"get\" type=\"201\" uid=\"" + mUid + "\" />";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	if (!failed) {
            		if (result != null && !result.equals("")) {
                    	parseMyClubList(result);
            		}
            	}
                callBack.execute(result, failed);
            }
        });
	}

	/**
	 * This is the type 209 list. On success its response replaces App's new-club map.
	 */
	public void RetrieveNewClubListData(final ICallBack callBack) {
		String reqXml = "<req action=\"get\" type=\"209\" uid=\"" + mUid + "\" />";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	if (!failed) {
            		if (result != null && !result.equals("")) {
                    	parseNewClubList(result);
            		}
            	}
                callBack.execute(result, failed);
            }
        });
	}

	/**
	 * This is the type 208 list. On success its response replaces App's hot-club map.
	 */
	public void RetrieveHotClubListData(final ICallBack callBack) {
		String reqXml = "<req action=\"get\" type=\"208\" uid=\"" + mUid + "\" />";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	if (!failed) {
            		if (result != null && !result.equals("")) {
                    	parseHotClubList(result);
            		}
            	}
                callBack.execute(result, failed);
            }
        });
	}

	/**
	 * curPage is final because the callback uses it as the cache key. Page 2 with 20 per page is
	 * stored under "2". numPerPage only goes into the request.
	 */
	public void RetrieveAllClubListData(final ICallBack callBack, final int curPage, int numPerPage) {
		String reqXml = "<req action=\"get\" type=\"200\" page=\"" + curPage + "\" perpage=\"" + numPerPage + "\" uid=\"" + mUid + "\" />";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	if (!failed) {
            		if (result != null && !result.equals("")) {
                    	// The page's list is parsed first. The same response is then handed to
                    	// parsePageNum.
                    	parseAllPagedClubList(result, Integer.toString(curPage));
                    	parsePageNum(result);
            		}
            	}
                callBack.execute(result, failed);
            }
        });
	}
	
	/**
	 * A single club is requested by cid. Unlike the other club lists, its result is merged into
	 * the map without clearing it first.
	 */
	public void RetrieveClubListData(final ICallBack callBack, String cid) {
		String reqXml = "<req action=\"get\" type=\"200\" uid=\"" + mUid + "\" cid=\"" + cid + "\" />";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	// Both failed == true and an empty result show the failure toast. The caller still
            	// receives the callback in either case.
            	if (!failed && result != null && !result.equals("")) {
                    parseAllClubList(result);
            	} else 
            		ShowToastTip("获取俱乐部列表数据失败！");
                callBack.execute(result, failed);
            }
        });
	}
	
	/**
	 * Clearing before parsing means a response that cannot be parsed leaves this list empty rather
	 * than holding the previous entries.
	 */
	private Boolean parseMyClubList(String data) {
		Map<String, ClubInfor> map = App.GetMyClubList();
		map.clear();
		return parseClubList(map, data);
	}	

	private Boolean parseNewClubList(String data) {
		Map<String, ClubInfor> map = App.GetNewClubList();
		map.clear();
		return parseClubList(map, data);
	}
	
	private Boolean parseHotClubList(String data) {
		Map<String, ClubInfor> map = App.GetHotClubList();
		map.clear();
		return parseClubList(map, data);
	}
	
	/**
	 * There is no clear here, so entries from earlier calls stay and records with the same ClubId
	 * are replaced.
	 */
	private Boolean parseAllClubList(String data) {
		Map<String, ClubInfor> map = App.GetAllClubList2();
		return parseClubList(map, data);
	}

	/**
	 * The paged response is an object whose array sits under ItemList, while the other club lists
	 * are bare arrays. Only this page's map is cleared. A missing ItemList throws, and the
	 * exception is caught, which leaves the page empty.
	 */
	private Boolean parseAllPagedClubList(String data, String page) {
		JSONArray jArray;
		Map<String, ClubInfor> map = App.GetAllPagedClubList(page);
		map.clear();
		boolean bRes = false;
		try {
			JSONObject jObj = new JSONObject(data);
			jArray = jObj.getJSONArray("ItemList");
			bRes = parseClubList(map, jArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bRes;
	}

	/**
	 * A null map or an empty string returns false before any parsing. A JSON syntax error is
	 * printed and swallowed.
	 */
	private Boolean parseClubList(Map<String, ClubInfor> map, String jarrStr) {
		Boolean bRes = false;
		if (map == null)
			return bRes;
		if (StrUtil.IsNullOrEmpty(jarrStr))
			return bRes;
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(jarrStr);
			bRes = parseClubList(map, jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bRes;
	}

	/**
	 * Each array element becomes one ClubInfor, and the map ends up with one entry per club id. A
	 * JSONException partway through stops the loop, and clubs parsed before it stay in the map.
	 */
	private Boolean parseClubList(Map<String, ClubInfor> map, JSONArray jarr) {
		boolean bRes = false;
		try {
			JSONObject jsonObject;
			int count = jarr.length();
			if (count > 0) {
				for (int i=0, len=count; i<len; i++) {
					jsonObject = jarr.getJSONObject(i);
					String cid = JUtil.GetString(jsonObject, "ClubId");
					ClubInfor clubInfor = new ClubInfor(cid, JUtil.GetString(jsonObject, "OwnerId"),
							JUtil.GetString(jsonObject, "ClubName"), JUtil.GetString(jsonObject, "CreatedDate"));
					clubInfor.OwnerName = JUtil.GetString(jsonObject, "OwnerName");
					clubInfor.MemberNum = JUtil.GetInt(jsonObject, "MemberNum");
					clubInfor.CanAttend = JUtil.GetBool(jsonObject, "CanAttend");
					clubInfor.CanAccess = JUtil.GetBool(jsonObject, "GuestCanAccess");
					clubInfor.IsManager = JUtil.GetBool(jsonObject, "IsAManager");
					clubInfor.IsMember = JUtil.GetBool(jsonObject, "IsAMember");
					if (map.containsKey(clubInfor.CID))
						map.remove(clubInfor.CID);
					map.put(cid, clubInfor);
					// Every club parsed into any of the lists is also passed to
					// App.saveToAllClubInfor.
					App.saveToAllClubInfor(clubInfor);
				}
        	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bRes;
	}

	/**
	 * Builds one adapter row. For name "Alpha" with 12 members the title is "Alpha (12)". The two
	 * flags become 是 or 否.
	 */
	public Map<String, Object> GetClubAdapterItem(ClubInfor club) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cid", club.CID);
		map.put("title", club.Name + " (" + club.MemberNum + ")");
		map.put("owner", club.OwnerName);
		map.put("createdate", club.CreatedDate);
		map.put("canattend", club.CanAttend ? "是" : "否");
		map.put("canaccess", club.CanAccess ? "是" : "否");
		// The icon follows a set precedence: manager first, then member, then the two access
		// flags. A non-member with CanAttend true and CanAccess false gets ic_club_black_24.
		if (club.IsManager)
			map.put("img", R.drawable.ic_club_manage_24);
		else if (club.IsMember)
			map.put("img", R.drawable.ic_club_attent_24);
		else {
			if (club.CanAttend && club.CanAccess)
				map.put("img", R.drawable.ic_club_24);
			else if (club.CanAttend) 
				map.put("img", R.drawable.ic_club_black_24);
			else if (club.CanAccess) 
				map.put("img", R.drawable.ic_club_gray_24);
			else
				map.put("img", R.drawable.ic_club_light_24);
		}
		return map;
	}

	/**
	 * Only the email is escaped. The result is passed straight through without parsing.
	 */
	public void SendingRequestEmail(final ICallBack callBack, String cid, String email) {
		String reqXml = "<req action=\"add\" type=\"213\" cid=\"" + cid + "\" email=\"" + escapeXml(email) + "\" />";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	callBack.execute(result, failed);
            }
        });		
	}
	
	/**
	 * Joining and leaving (ExitClub) share type 211 and differ only by action. Neither changes the
	 * local member cache.
	 */
	public void RequestAttendClub(final ICallBack callBack, String cid, String uid) {
		String reqXml = "<req action=\"add\" type=\"211\" cid=\"" + cid + "\" uid=\"" + uid + "\" />";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	if (!failed) {
            		if (result != null && !result.equals("")) {
            		}
            	}
                callBack.execute(result, failed);
            }
        });		
	}
	
	/**
	 * A successful admit response is parsed as a member list into ClientMap without clearing it,
	 * so the returned members are added or replace entries with the same UID.
	 */
	public void AdmitClubRequest(final ICallBack callBack, String cid, String uid) {
		String reqXml = "<req action=\"add\" type=\"210\" cid=\"" + cid + "\" uid=\"" + uid + "\" />";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	if (!failed) {
            		if (result != null && !result.equals("")) {
            			parseMemberList(result);
            		}
            	}
                callBack.execute(result, failed);
            }
        });		
	}
	
	/**
	 * Refusing uses type 210 with the delete action, while admitting uses add. Nothing is parsed.
	 */
	public void RefuseClubRequest(final ICallBack callBack, String cid, String uid) {
		String reqXml = "<req action=\"delete\" type=\"210\" cid=\"" + cid + "\" uid=\"" + uid + "\" />";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	if (!failed) {
            		if (result != null && !result.equals("")) {
            		}
            	}
                callBack.execute(result, failed);
            }
        });		
	}
	
	public void ExitClub(final ICallBack callBack, String cid, String uid) {
		String reqXml = "<req action=\"delete\" type=\"211\" cid=\"" + cid + "\" uid=\"" + uid + "\" />";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	if (!failed) {
            		if (result != null && !result.equals("")) {
            		}
            	}
                callBack.execute(result, failed);
            }
        });		
	}

	/**
	 * mContext is copied into a final local so the anonymous callback can show toasts. asManager
	 * true sends action add; false sends delete.
	 */
	public void SetMemberAsManager(final ICallBack callBack, String cid, String uid, boolean asManager) {
		final Context thisContext = mContext; 
		String strDo = asManager ? "add" : "delete";
		String reqXml = "<req action=\""+strDo+"\" type=\"212\" cid=\"" + cid + "\" uid=\"" + uid + "\" />";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	if (!failed) {
            		if (result != null && !result.equals("")) {
            			// The success toast needs both a non-failed call and a non-empty result.
            			// Both failure paths show the same failure text.
            			Toast.makeText(thisContext, "设置管理员成功！",
                                Toast.LENGTH_LONG).show();
            		} else {
            			Toast.makeText(thisContext, "设置管理员失败！",
                        Toast.LENGTH_LONG).show();
            		}
            	} else {
            		Toast.makeText(thisContext, "设置管理员失败！",
                    Toast.LENGTH_LONG).show();
            	}
                callBack.execute(result, failed);
            }
        });		
	}

	/**
	 * Only the request is sent. ClientMap keeps the removed member until the next
	 * RetrieveClubMemberList.
	 */
	public void RemoveClubMemberList(final ICallBack callBack, String cid, String uid) {
		String reqXml = "<req action=\"delete\" type=\"202\" cid=\"" + cid + "\" uid=\"" + uid + "\" />";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	if (!failed) {
            		if (result != null && !result.equals("")) {
            		}
            	}
                callBack.execute(result, failed);
            }
        });		
	}
	
	public void RetrieveClubMemberList(final ICallBack callBack, String cid) {
		// The map is cleared before the request is sent, so it stays empty while the request is
		// pending and after a failed call.
		Map<String, ClubUserInfor> map = mClubInfor.ClientMap;
		map.clear();
		String reqXml = "<req action=\"get\" type=\"202\" cid=\"" + cid + "\" />";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	if (!failed) {
            		if (result != null && !result.equals("")) {
                    	parseMemberList(result);
            		}
            	}
                callBack.execute(result, failed);
            }
        });		
	}
	
	/**
	 * The response is a bare JSON array. Members are keyed by UID, so a repeated UID keeps the
	 * last one. The method returns true even when parsing fails.
	 */
	private Boolean parseMemberList(String data) {
		Map<String, ClubUserInfor> map = mClubInfor.ClientMap;
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(data);
			JSONObject jsonObject;
			int count = jsonArray.length();
			if (count > 0) {
				for (int i=0, len=count; i<len; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					ClubUserInfor m = parseMember(jsonObject);
					map.put(m.UID, m);
				}
        	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	private ClubUserInfor parseMember(JSONObject jsonObject) {
		// Arguments are passed in this order: id, name, gender flag, join date, email, attending,
		// owner and manager flags.
		ClubUserInfor m = new ClubUserInfor(JUtil.GetString(jsonObject, "UID"),
				JUtil.GetString(jsonObject, "Name"), JUtil.GetBool(jsonObject, "IsMale"), 
				JUtil.GetString(jsonObject, "AttentDate"), JUtil.GetString(jsonObject, "Email"),
				JUtil.GetBool(jsonObject, "IsAttending"), JUtil.GetBool(jsonObject, "IsOwner"),
				JUtil.GetBool(jsonObject, "IsManager"));
		return m;
	}
	
	/**
	 * This list and GetArticleClassNameList walk the same map's keySet. Index i of both lists
	 * refers to the same class when both are built from the same unchanged map.
	 */
	public List<String> GetArticleClassList() {
		List<String> list = new ArrayList<String>();
		Map<String, String> map = App.getClubArticleClassList();
		if (map.size() > 0) {
			for (Object key : map.keySet())
				list.add(key.toString());
		};
    	return list;
	}

	/**
	 * Each entry is the value stored under a class key, in the same order as GetArticleClassList.
	 */
	public List<String> GetArticleClassNameList() {
		List<String> list = new ArrayList<String>();
		Map<String, String> map = App.getClubArticleClassList();
		if (map.size() > 0) {
			for(Object key: map.keySet()){   
				list.add(map.get(key));
		    }	
		};
    	return list;
	}

	public void DeleteClubArticle(final ICallBack callBack, String cid, String uid, String aid) {
		// Every cached page for that uid's map is dropped before the request, whatever its
		// outcome, so the next listing has to be fetched again.
		clearArticleList(uid);
		String reqXml = "<req action=\"delete\" type=\"205\" cid=\"" + cid + "\" aid=\"" + aid + "\" />";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	callBack.execute(result, failed);
            }
        });		
	}

	/**
	 * An empty uid selects the club-wide ArticleMap; a non-empty uid selects MyArticleMap. For uid
	 * "" and page 3, the result lands in ArticleMap under "3".
	 */
	public void RetrieveClubArticleList(final ICallBack callBack, String cid, final String uid, final String clsId, final int curPage, final int numPerPage) {
		// Only this page's cached entry is removed before the request.
		clearArticleList(curPage, uid);
		String reqXml = "<req action=\"get\" type=\"205\" uid=\"" + uid + "\" cid=\"" + cid + "\" classid=\"" + clsId + "\" page=\"" + curPage + "\" perpage=\"" + numPerPage + "\" />";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	if (!failed) {
            		if (result != null && !result.equals("")) {
                    	parseArticleList(result, curPage, uid);
                    	parsePageNum(result);
            		}
            	}
                callBack.execute(result, failed);
            }
        });		
	}
	
	/**
	 * The page is stored only when ItemList has at least one item. An empty page or a parse error
	 * therefore leaves its key absent, because the key was removed before the request.
	 */
	private Boolean parseArticleList(String data, int curPage, String uid) {
		Map<String, List<ArticleInfor>> lists;
		if (StrUtil.IsNullOrEmpty(uid)) {
			lists = mClubInfor.ArticleMap;
		} else {
			lists = mClubInfor.MyArticleMap;
		}
		List<ArticleInfor> articleList = new ArrayList<ArticleInfor>();
		JSONArray jsonArray;
		try {
			JSONObject jObj = new JSONObject(data);
			jsonArray = jObj.getJSONArray("ItemList");
			JSONObject jsonObject;
			int count = jsonArray.length();
			if (count > 0) {
				for (int i=0, len=count; i<len; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					ArticleInfor a = parseArticle(jsonObject);
					articleList.add(a);
				}
				lists.put(Integer.toString(curPage), articleList);
        	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * The uid chooses the map in the same way parseArticleList does, so the page removed is the
	 * one about to be filled.
	 */
	private void clearArticleList(int curPage, String uid) {
		String key = Integer.toString(curPage);
		Map<String, List<ArticleInfor>> lists;
		if (StrUtil.IsNullOrEmpty(uid)) {
			lists = mClubInfor.ArticleMap;
		} else {
			lists = mClubInfor.MyArticleMap;
		}
		if (lists != null) {
			if  (lists.containsKey(key)) {
				lists.remove(key);
			}
		}
	}
	
	/**
	 * This removes every page of the chosen map, not just one.
	 */
	private void clearArticleList(String uid) {
		Map<String, List<ArticleInfor>> lists;
		if (StrUtil.IsNullOrEmpty(uid)) {
			lists = mClubInfor.ArticleMap;
		} else {
			lists = mClubInfor.MyArticleMap;
		}
		if (lists != null) {
			lists.clear();
		}
	}
	
	/**
	 * Shared articles are cached in App by page number alone. The request carries no club id, so
	 * the cache is not tied to one club.
	 */
	public void RetrieveClubShareArticleList(final ICallBack callBack, final String clsId, final int curPage, final int numPerPage) {
		App.clearClubShareArticles(Integer.toString(curPage));
		String reqXml = "<req action=\"get\" type=\"206\" classid=\"" + clsId + "\" page=\"" + curPage + "\" perpage=\"" + numPerPage + "\" />";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	if (!failed) {
            		if (result != null && !result.equals("")) {
                    	parseShareArticleList(result, curPage);
                    	parsePageNum(result);
            		}
            	}
                callBack.execute(result, failed);
            }
        });		
	}

	/**
	 * Like parseArticleList, this stores the page only when there are items, here through
	 * App.saveClubShareArticles.
	 */
	private Boolean parseShareArticleList(String data, int curPage) {
		List<ArticleInfor> articleList = new ArrayList<ArticleInfor>();
		JSONArray jsonArray;
		try {
			JSONObject jObj = new JSONObject(data);
			jsonArray = jObj.getJSONArray("ItemList");
			JSONObject jsonObject;
			int count = jsonArray.length();
			if (count > 0) {
				for (int i=0, len=count; i<len; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					ArticleInfor a = parseArticle(jsonObject);
					articleList.add(a);
				}
				App.saveClubShareArticles(Integer.toString(curPage), articleList);
        	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public void RetrieveClubMessageList(final ICallBack callBack, String cid, final int curPage, final int numPerPage) {
		Map<String, List<ArticleInfor>> map = mClubInfor.MessageMap;
		// All message pages are cleared, not just curPage. After this call only the page being
		// fetched can be cached.
		map.clear();
		String reqXml = "<req action=\"get\" type=\"207\" cid=\"" + cid + "\" page=\"" + curPage + "\" perpage=\"" + numPerPage + "\" />";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	if (!failed) {
            		if (result != null && !result.equals("")) {
                    	parseMessageList(result, curPage);
            		}
            	}
                callBack.execute(result, failed);
            }
        });		
	}
	
	/**
	 * Messages use the same ItemList shape and ArticleInfor records as articles, keyed by page
	 * number.
	 */
	private Boolean parseMessageList(String data, int curPage) {
		Map<String, List<ArticleInfor>> lists = mClubInfor.MessageMap;
		List<ArticleInfor> articleList = new ArrayList<ArticleInfor>();
		JSONArray jsonArray;
		try {
			JSONObject jObj = new JSONObject(data);
			jsonArray = jObj.getJSONArray("ItemList");
			JSONObject jsonObject;
			int count = jsonArray.length();
			if (count > 0) {
				for (int i=0, len=count; i<len; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					ArticleInfor a = parseArticle(jsonObject);
					articleList.add(a);
				}
				lists.put(Integer.toString(curPage), articleList);
        	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	private ArticleInfor parseArticle(JSONObject jsonObject) {
		// This one mapping is shared by club articles, shared articles and messages, so a field
		// renamed in the JSON affects all three.
		ArticleInfor a = new ArticleInfor(
			JUtil.GetString(jsonObject, "ID"), JUtil.GetString(jsonObject, "Title"),
			JUtil.GetString(jsonObject, "ClassName"), JUtil.GetString(jsonObject, "AddUserName"),
			JUtil.GetString(jsonObject, "AddTime"), JUtil.GetString(jsonObject, "SourceName"));
		return a;
	}

	/**
	 * Numbering continues across pages. With curPage 3 and perPageNum 10, n starts at 21, so the
	 * first title reads "21. " plus the title. If nothing is cached for the page, an empty list is
	 * returned.
	 */
	protected List<Map<String, Object>> getArticleList(int curPage, int perPageNum) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<ArticleInfor> articleList = mClubInfor.GetClubArticleList(Integer.toString(curPage));
		if (articleList != null) {
			int num = articleList.size();
			int n = (curPage-1)*perPageNum + 1;
			for (int k=0; k<num; k++) {
				ArticleInfor a = articleList.get(k);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", a.ID);
				map.put("title", Integer.toString(n++) + ". " + a.Title);
				map.put("username", a.UserName);
				map.put("classname", "[" + a.ClassName + "]");
				map.put("addtime", a.AddTime);
				map.put("srcname", a.SrcName);
				map.put("img", R.drawable.ic_article_24);
				list.add(map);	
			}
		}
		return list;
	}

	/**
	 * This matches getArticleList but leaves out the source name and uses the 16-pixel icon.
	 */
	protected List<Map<String, Object>> getArticleSimpleList(int curPage, int perPageNum) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<ArticleInfor> articleList = mClubInfor.GetClubArticleList(Integer.toString(curPage));
		if (articleList != null) {
			int num = articleList.size();
			int n = (curPage-1)*perPageNum + 1;
			for (int k=0; k<num; k++) {
				ArticleInfor a = articleList.get(k);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", a.ID);
				map.put("title", Integer.toString(n++) + ". " + a.Title);
				map.put("username", a.UserName);
				map.put("classname", "[" + a.ClassName + "]");
				map.put("addtime", a.AddTime);
				map.put("img", R.drawable.ic_article_16);
				list.add(map);	
			}
		}
		return list;
	}

	/**
	 * The URL is built from App.getHost with accid set to mCid and id set to the article, and it
	 * is passed under the "url" extra.
	 */
	protected void LoadArticleContentActivity(String aid){
		String url = App.getHost() + "/Club/Club_ArticleContentMini.aspx?accid=" + mCid + "&id=" 
				+ aid;
		Intent intent = new Intent();
        intent.setClass(mContext, ArticleContentActivity.class);
        Bundle b = new Bundle();
        b.putString("url", url);
        intent.putExtras(b);
		startActivity(intent);
	}
	
	/**
	 * Rows carry no class name, and the add time gets a leading space. Numbering follows the same
	 * per-page offset as the article lists.
	 */
	protected List<Map<String, Object>> getMessageSimpleList(int curPage, int perPageNum) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<ArticleInfor> articleList = mClubInfor.GetClubMessageList(Integer.toString(curPage));
		if (articleList != null) {
			int num = articleList.size();
			int n = (curPage-1)*perPageNum + 1;
			for (int k=0; k<num; k++) {
				ArticleInfor a = articleList.get(k);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", a.ID);
				map.put("title", Integer.toString(n++) + ". " + a.Title);
				map.put("username", a.UserName);
				map.put("addtime", " " + a.AddTime);
				map.put("img", R.drawable.ic_article_16);
				list.add(map);	
			}
		}
		return list;
	}

	/**
	 * The message id travels under the "ID" extra key.
	 */
	protected void LoadMessageContentActivity(String aid){
		Intent intent = new Intent();
        intent.setClass(mContext, ClubNotesActivity.class);
        Bundle b = new Bundle();
        b.putString("ID", aid);
        intent.putExtras(b);
		startActivity(intent);
	}
	
	/**
	 * The uid attribute carries mCid, not mUid, so the fund is filed under the club. asset is
	 * appended through Java's double formatting, so 1000 becomes "1000.0". Only the name is
	 * escaped.
	 */
	public void AddFund(final ICallBack callBack, String name, double asset, String fundtype, String ownertype, String sharelevel) {	
		String reqXml = "<req action=\"add\" type=\"20\" uid=\"" + mCid + "\" >";
		reqXml += "<dat><r name=\"" + escapeXml(name) + "\" asset=\"" + asset + "\" fundtype=\"" + fundtype + "\" "
				+ "ownertype=\"" + ownertype + "\" sharelevel=\"" + sharelevel + "\" />" + "</dat>";
    	reqXml += "</req>";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
                callBack.execute(result, failed);
            }
        });
	}
	
	/**
	 * The fund is named by i. Only the name and share level are sent.
	 */
	public void UpdateFund(final ICallBack callBack, String id, String name, String sharelevel) {	
		String reqXml = "<req action=\"update\" type=\"20\" uid=\"" + mCid + "\" >";
		reqXml += "<dat><r i=\"" + id + "\" name=\"" + escapeXml(name) + "\" sharelevel=\"" + sharelevel + "\" />" + "</dat>";
    	reqXml += "</req>";
		GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
                callBack.execute(result, failed);
            }
        });
	}

	/**
	 * The success toast needs both a non-failed call and a non-empty result; any other outcome
	 * shows the failure toast. The caller's callback runs after the toast either way.
	 */
	public void DeleteFund(final ICallBack callBack, String id) {
		final Context thisContext = mContext; 
    	
        String reqXml = "<req action=\"delete\" type=\"20\" uid=\"" + mCid + "\" >"; 
        reqXml += "<dat><r i=\"" + id + "\" /></dat>";
        reqXml += "</req>";
        GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
            public void execute(String result, Boolean failed) {
            	// The success toast needs both failed == false and a non-empty result. Every other
            	// outcome shows the failure toast.
            	if (!failed && !StrUtil.IsNullOrEmpty(result)) {
	            	Toast.makeText(thisContext, "删除数据成功！",
                            Toast.LENGTH_LONG).show();
            	} else {
            		Toast.makeText(thisContext, "删除数据失败！",
                            Toast.LENGTH_LONG).show();
            	}
            	callBack.execute(result, failed);
            }
        });		
	}
	
	public void RetrieveFundListData(final ICallBack callBack, String fid) {		
    	String reqXml = "<req action=\"get\" type=\"20\" uid=\"" + mCid + "\" />";
    	// With a non-empty fid the request asks for that fund only. Otherwise it asks for all of
    	// the club's funds.
    	if (!StrUtil.IsNullOrEmpty(fid)) {
    		reqXml = "<req action=\"get\" type=\"20\" uid=\"" + mCid + "\" fid=\"" + fid + "\" />";
    	}
    	GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
    		public void execute(String result, Boolean failed) {
    			if (!failed) {
                	if (!StrUtil.IsNullOrEmpty(result)) {
                		// Parsed funds are added to existing stores without clearing them first.
                		parseFundListData(result);
                	}
                }
                callBack.execute(result, failed);
            }
        });
	}
	
	public void RetrieveSharedFundListData(final ICallBack callBack, String fid) {
    	// The shared-fund request is keyed only by the club id.
    	String reqXml = "<req action=\"get\" type=\"203\" cid=\"" + mCid + "\" />";
    	GetWebData(mDataCenterUrl, reqXml, new ICallBack() {
    		public void execute(String result, Boolean failed) {
    			if (!failed) {
                	if (!StrUtil.IsNullOrEmpty(result)) {
                		parseSharedFundListData(result);
                	}
                }
                callBack.execute(result, failed);
            }
        });
	}
	
	/**
	 * Entries that FundUtil returns as null are skipped. Each parsed fund is stored both on the
	 * club and in App. A JSON error shows a toast, and funds stored before the error remain.
	 */
	private void parseFundListData(String data) {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(data);
			int count = jsonArray.length();
			if (count > 0) {
				JSONObject jsonObject;
				for (int i=0, n=count; i<n; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					UserFundInfor fund = FundUtil.ParseFundInforData(jsonObject);
					if (fund != null) {
						mClubInfor.saveClubFundInfor(fund);
				        App.saveFundInfor(fund);
					}
				}
        	}
        } catch (JSONException e) {
        	Toast.makeText(mContext, "解析基金Json数据异常！", Toast.LENGTH_LONG).show();
		    e.printStackTrace();
		}
	}

	/**
	 * This mirrors parseFundListData but stores into the club's shared-fund store.
	 */
	private void parseSharedFundListData(String data) {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(data);
			int count = jsonArray.length();
			if (count > 0) {
				JSONObject jsonObject;
				for (int i=0, n=count; i<n; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					UserFundInfor fund = FundUtil.ParseFundInforData(jsonObject);
					if (fund != null) {
						mClubInfor.saveSharedClubFundInfor(fund);
				        App.saveFundInfor(fund);
					}
				}
        	}
        } catch (JSONException e) {
        	Toast.makeText(mContext, "解析基金Json数据异常！", Toast.LENGTH_LONG).show();
		    e.printStackTrace();
		}
	}
	
	public String GetClubNavUrl(String url) {
		// For "/Club/X.aspx" and mCid "5", Env.ServerUrl receives "/Club/X.aspx?accid=5".
		url = Env.ServerUrl(FormatClubNavUrl(url));
		return url;
	}

	/**
	 * Protected so subclasses can change how the club id is attached. The suffix always starts
	 * with "?".
	 */
	protected String FormatClubNavUrl(String url) {
		return url + "?accid=" + mCid;
	}

}
