/*
 * Base activity for fund screens. It sets the login flags, loads the current fund from App on
 * creation, and creates the UFundRetriever that subclasses use for requests.
 */
package com.almenix.fund;

import android.os.Bundle;

import com.almenix.util.AppActivity;
import com.almenix.util.Env;

public class UFundActivity extends AppActivity
{
	protected UFundRetriever mDataRetriever;
	protected UserFundInfor mFundInfor;
	protected String mFid;
	protected String mOwnerId;
	
	public UFundActivity(){
		mNeedLogin = true;
		mRedirectToLogin = true;
		
		mMainTitle = "基金管理";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// RefreshLocalFundInfor runs before the retriever exists, so on this first call it only
		// loads mFundInfor and mOwnerId; the retriever is then built with that object.
		mFid = App.getCurFundId();
		RefreshLocalFundInfor();
		mDataRetriever = new UFundRetriever(this, mFid, mFundInfor);
	}

	@Override
	protected void InitLocalConfig()
	{
	    super.InitLocalConfig();
	    
	    if (IsUserLogined() && mDataRetriever != null)
	        mDataRetriever.Init(this);
	}
	
	protected void RefreshLocalFundInfor()
	{
		mFundInfor = App.getFundInfor(mFid);
		if (mFundInfor != null){
			mOwnerId = mFundInfor.BaseInfor.UID;
			if (mDataRetriever != null)
			    mDataRetriever.UpdateFundInfor(mFundInfor);
		}
	}
	
	protected boolean IsTransFund()
	{
		return mFundInfor != null && mFundInfor.BaseInfor.IsTransFund();
	}
	
	protected boolean IsMultiHolder(){
		return mFundInfor != null && mFundInfor.BaseInfor.IsMultiHolder;
	}
	
	public String GetFundNavUrl(String url)
	{
	    return Env.ServerUrl(FormatFundNavUrl(url));
	}
	  
	/**
	 * Appends the ids without encoding; for example, "/nav" with uid u1 and fid f2 gives
	 * "/nav?uid=u1&fid=f2".
	 */
	protected String FormatFundNavUrl(String url)
	{
	    return url + "?uid=" + mUid + "&fid=" + mFid;
	}

}
