/*
 * A WebActivity registered with the plain web view layout whose preload address is always the
 * bundled About_Website.html asset.
 */
package com.almenix;

import android.os.Bundle;

public class AboutWebsiteActivity extends WebActivity {
	
	@Override
	protected void RegisterActivityOverride()
	{
		RegisterActivity(
				R.layout.view_webview, 
				AboutWebsiteActivity.class.getSimpleName(),
				this);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public String GetPreloadUrl()
	{
		String nextUrl = App.getHost() + getString(R.string.url_about_website);
		return "file:///android_asset/About_Website.html";
	}
}
