/*
 * Base web screen for a club: it requires login and resolves the current club from App in onCreate
 * before loading GetHomeUrl. Here that URL is empty, for subclasses to override.
 */
package com.almenix.club;

import android.os.Bundle;

import com.almenix.R;
import com.almenix.ReturnWebActivity;
import com.almenix.util.StrUtil;

public class ClubWebActivity extends ReturnWebActivity {
	
	protected String  mCid;
	protected ClubInfor mClubInfor;
	
	public ClubWebActivity() {
		this.mNeedLogin = true;
		this.mMainTitle = "投资俱乐部";
	}
	
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_club_articlecontent,
				ClubWebActivity.class.getSimpleName(), this);
	}
	
	public String GetHomeUrl() {
		return "";
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The club id comes from App state, not from the intent, so it must be set before this
        // screen opens.
        this.mCid = App.getCurClubId();
        this.mClubInfor = App.getFromAllClubInfor(mCid);
        
        Load(GetHomeUrl());
    }
    
    
	/**
	 * An empty or null club id marks the screen as invalid.
	 */
	@Override
	protected boolean EnvIsInvalid(){
		return StrUtil.IsNullOrEmpty(mCid);
	}

    
    /**
     * Appends "?accid=" and the club id; for example "list" with id "12" gives "list?accid=12".
     */
    protected String GetClubNavUrl(String url){
    	return url + "?accid=" + mCid;
    }
}
