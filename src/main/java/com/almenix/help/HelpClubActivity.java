/*
 * A web help tab that registers the plain webview layout under its simple class name and supplies
 * its page through GetPreloadUrl. With mType fixed at "1", a server help-index base B becomes
 * B?type=1.
 */
package com.almenix.help;

import android.os.Bundle;

import com.almenix.R;
import com.almenix.ReturnWebActivity;
import com.almenix.util.Env;
import com.almenix.util.StrUtil;

public class HelpClubActivity extends ReturnWebActivity {

	private String mType = "1";
	
	
	@Override
	protected void RegisterActivityOverride()
	{
		RegisterActivity(
				R.layout.view_webview, 
				HelpClubActivity.class.getSimpleName(), 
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
		String url = Env.ServerUrl(getString(R.string.url_help_index));
		if (!StrUtil.IsNullOrEmpty(mType))
			 url += "?type=" + mType;
		return url;
	}
}
