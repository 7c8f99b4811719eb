/*
 * Holds one club's basic details and the data cached for it on the client. Members, article pages
 * and message pages live in public maps. Club funds and shared club funds live in two private maps
 * that are reached through getters and save methods keyed by fund id. The two fund maps are
 * separate, and ClearClubFundList empties only the club fund map.
 */
package com.almenix.club;

import com.almenix.fund.UserFundInfor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClubInfor {
	
    public String CID;
    
    public String OwnerId;
    public String Name;
    
    public boolean IsManager; //是否管理员
    public boolean IsMember; //是否成员
    public boolean CanAttend;
    public boolean CanAccess;
    
    public String CreatedDate;
    public int MemberNum;
    
    public String OwnerName;
    
    /**
     * Members keyed by UID; saveClubUserInfor replaces any existing entry for the same UID.
     */
    public final Map<String, ClubUserInfor> ClientMap = new HashMap<String, ClubUserInfor>();
    /**
     * The article, my-article and message maps each key a page identifier to the list cached for
     * that page.
     */
    public final Map<String, List<ArticleInfor>> ArticleMap = new HashMap<String, List<ArticleInfor>>(); 
    public final Map<String, List<ArticleInfor>> MyArticleMap = new HashMap<String, List<ArticleInfor>>(); 
    public final Map<String, List<ArticleInfor>> MessageMap = new HashMap<String, List<ArticleInfor>>();
    
    public ClubInfor(String cid, String ownerId, String name, String createdDate) {
        CID = cid;
        
        OwnerId = ownerId; 
        Name = name;
        
        CreatedDate = createdDate;
    }
    
    /**
     * Returns null for a UID that is not cached.
     */
    public ClubUserInfor GetClubUserInfor(String uid) {
        if(ClientMap.containsKey(uid)) {
            return ClientMap.get(uid);
        } else
            return null;
    }
    
    /**
     * Removing before put leaves the same result as a plain put: one entry per UID, holding the
     * newest object.
     */
    public void saveClubUserInfor(ClubUserInfor userInfor) {
        if (ClientMap.containsKey(userInfor.UID)) {
            ClientMap.remove(userInfor.UID);
        }
        ClientMap.put(userInfor.UID, userInfor);
    }
    
    /**
     * Null means this page is not cached, which is different from a cached empty list.
     */
    public List<ArticleInfor> GetClubArticleList(String page) {
    	return ArticleMap.containsKey(page) ? ArticleMap.get(page) : null;
    }
    
    public List<ArticleInfor> GetMyArticleList(String page) {
        return MyArticleMap.containsKey(page) ? MyArticleMap.get(page) : null;
    }
    
    public List<ArticleInfor> GetClubMessageList(String page) {
        return MessageMap.containsKey(page) ? MessageMap.get(page) : null;
    }
    
    private final Map<String, UserFundInfor> mFundList = new HashMap<String, UserFundInfor>();
    
    /**
     * Returns the live map, so callers that add or clear through it change this club's cache
     * directly.
     */
    public Map<String, UserFundInfor> getClubFundList() {
        return mFundList;
    }
    
    protected void ClearClubFundList() {
    	if(mFundList != null) {
			mFundList.clear();
		}
    }
    
    public UserFundInfor getClubFundInfor(String fid) {
    	if (!mFundList.containsKey(fid)) {
            return null;
        } else {
            return mFundList.get(fid);
        }
    }
    
    /**
     * Keyed by BaseInfor.FID, so BaseInfor must be set; saving a fund with an existing id replaces
     * the old entry.
     */
    public void saveClubFundInfor(UserFundInfor fundInfor) {
        if (mFundList.containsKey(fundInfor.BaseInfor.FID)) {
            mFundList.remove(fundInfor.BaseInfor.FID);
        }
        mFundList.put(fundInfor.BaseInfor.FID, fundInfor);
    }
    
    /**
     * Kept apart from mFundList, so clearing the club fund list leaves shared funds cached.
     */
    private final Map<String, UserFundInfor> mSharedFundList = new HashMap<String, UserFundInfor>();
    
    public Map<String, UserFundInfor> getSharedClubFundList() {
        return mSharedFundList;
    }
    
    public UserFundInfor getSharedClubFundInfor(String fid) {
        if (!mSharedFundList.containsKey(fid)) {
            return null;
        } else {
            return mSharedFundList.get(fid);
        }
    }

    /**
     * Same replace-by-FID rule as saveClubFundInfor, applied to the shared map.
     */
    public void saveSharedClubFundInfor(UserFundInfor fundInfor) {
    	if (mSharedFundList.containsKey(fundInfor.BaseInfor.FID)) {
    		mSharedFundList.remove(fundInfor.BaseInfor.FID);
        }
    	mSharedFundList.put(fundInfor.BaseInfor.FID, fundInfor);
    }
    
}
