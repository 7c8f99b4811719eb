/*
 * Shows the quote detail web page for one security. OnCreated reads "sid" from the intent with no
 * fallback value. GetPreloadUrl appends it as the sid query parameter to the host plus the detail
 * path.
 */
package com.almenix.security;

import com.almenix.R;
import com.almenix.ReturnWebActivity;

public class SecTransDetailWebActivity extends ReturnWebActivity
{
	String mSid = "";
	
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(SecTransDetailWebActivity.class.getSimpleName(), this);
	}
	
	@Override
	public void OnCreated() {
		SetTitle(null, "证券行情");
		mSid = GetIntentValue("sid");
	}
	
	@Override
	public String GetPreloadUrl() {
		return App.getHost() + getString(R.string.url_sec_trans_detail) + "?sid=" + mSid;
	}
}
