/*
 * A help-index web tab whose type can come from the launching Intent. It registers the webview
 * layout under its class name and builds base?type=<mType> from the server help-index address.
 */
package com.almenix.help;

import android.os.Bundle;

import com.almenix.R;
import com.almenix.ReturnWebActivity;
import com.almenix.util.Env;
import com.almenix.util.StrUtil;

public class HelpIndexActivity extends ReturnWebActivity {

	private String mType = "2";
	
	@Override
	protected void RegisterActivityOverride()
	{
		RegisterActivity(
				R.layout.view_webview, 
				HelpIndexActivity.class.getSimpleName(), 
				this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void InitLocalConfig() 
	{
		super.InitLocalConfig();
		
		// This replaces the field default with the "type" extra. An absent or empty extra falls
		// back to "2", so a launch with type "5" yields base?type=5 and a bare launch yields
		// base?type=2.
		mType = GetIntentValue("type");
		if (StrUtil.IsNullOrEmpty(mType))
			mType = "2";
		
	}
	
	@Override
	public String GetPreloadUrl()
	{
		String url = Env.ServerUrl(getString(R.string.url_help_index));
		if (!StrUtil.IsNullOrEmpty(mType))
			 url += "?type=" + mType;
		return url;
	}
}
