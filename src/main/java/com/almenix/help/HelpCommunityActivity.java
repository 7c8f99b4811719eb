/*
 * A web help tab that registers the webview layout under its class name and builds a community
 * page address from the server config.
 */
package com.almenix.help;

import android.os.Bundle;

import com.almenix.R;
import com.almenix.ReturnWebActivity;
import com.almenix.util.Env;
import com.almenix.util.StrUtil;

public class HelpCommunityActivity extends ReturnWebActivity {

	private String mType  = "6";
	
	@Override
	protected void RegisterActivityOverride()
	{
		RegisterActivity(
				R.layout.view_webview, 
				HelpCommunityActivity.class.getSimpleName(), 
				this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public String GetPreloadUrl()
	{
		String url = Env.ServerUrl(getString(R.string.url_help_fund_community));
		if (!StrUtil.IsNullOrEmpty(mType))
			 url += "?uid=" + mUid + "&type=" + mType;
		return url;
	}
}
