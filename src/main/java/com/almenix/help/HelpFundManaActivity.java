/*
 * A practice-case web tab that registers the webview layout under its class name. It points at the
 * same forum base as the FAQ and basics tabs, with the inherited uid and type "3":
 * base?uid=<mUid>&type=3.
 */
package com.almenix.help;

import android.os.Bundle;

import com.almenix.R;
import com.almenix.ReturnWebActivity;
import com.almenix.util.Env;
import com.almenix.util.StrUtil;

public class HelpFundManaActivity extends ReturnWebActivity {

	private String mType = "3";
	
	@Override
	protected void RegisterActivityOverride()
	{
		RegisterActivity(
				R.layout.view_webview, 
				HelpFundManaActivity.class.getSimpleName(), 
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
		String url = Env.ServerUrl(getString(R.string.url_help_fund_forum));
		if (!StrUtil.IsNullOrEmpty(mType))
			 url += "?uid=" + mUid + "&type=" + mType;
		return url;
	}
}
