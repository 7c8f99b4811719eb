/*
 * Base for data helpers: Init copies context, app, uid, host and user info from a RawActivity and
 * derives the data center URL from the host, so it must run first.
 */
package com.almenix.util;

import android.content.Context;

import com.almenix.AlmeNixApp;
import com.almenix.permission.MemberInfor;

public class DataRetriever {

	protected Context mContext = null;
	protected RawActivity mAct = null; 
	protected AlmeNixApp App = null;
	protected String mUid = "";
	protected String mHost = "";
	protected MemberInfor mUserInfor;
	protected String mDataCenterUrl = "";

	public void Init(RawActivity act) {
		mAct = act;
		mContext = mAct.mContext;
		App = mAct.App;
		mUid = mAct.mUid;
		mUserInfor = mAct.mUserInfor;
		mHost = mAct.mHost;
		mDataCenterUrl = mHost + "xmlpage/DataCenter.aspx";
 	}
}
