/*
 * Builds a tabbed about screen: the constructor sets the inherited layout id, GetTitle supplies
 * the heading, and CreateTabs adds three tabs, each hosting ReturnWebActivity on a different
 * bundled HTML asset.
 */
package com.almenix;

import com.almenix.control.TabBaseActivity;
import com.almenix.util.UIUtil;

public class AboutFrameActivity extends TabBaseActivity 
{

	@Override
	protected String GetTitle() 
	{
		return "关于信息";
	}
	
	public AboutFrameActivity() 
	{
		// Set in the constructor so the value is already in place when the inherited setup runs.
		mLayoutId = R.layout.tabhost_clubmana;
	}
	
	@Override
	protected void CreateTabs() 
	{
		createTab("android", "安卓版应用",
				UIUtil.CreateWebActivityIntent(this,
						ReturnWebActivity.class,
						"file:///android_asset/About_App.html")); 
		createTab("website", "通用版应用",
				UIUtil.CreateWebActivityIntent(this,
						ReturnWebActivity.class,
						"file:///android_asset/About_Webapp.html")); 
		createTab("webapp", "官方网站",
				UIUtil.CreateWebActivityIntent(this,
						ReturnWebActivity.class,
						"file:///android_asset/About_Website.html")); 
	}

}
