/*
 * A tab host titled for other help that creates three tabs in order: club, app and website. Each
 * tab starts one help activity through an explicit Intent. The layout id is set in the
 * constructor, so it is in place before any lifecycle callback runs.
 */
package com.almenix.help;

import android.content.Intent;

import com.almenix.R;
import com.almenix.control.TabBaseActivity;

public class HelpFrameActivity extends TabBaseActivity {

	
	public HelpFrameActivity()
	{
		mLayoutId = R.layout.tabhost_clubmana;
	}
	
	@Override
	protected String GetTitle()
	{
		return "其他帮助";
	}
	
	@Override
	protected void CreateTabs()
	{
		Intent intent;
		
		intent = new Intent().setClass(this, HelpClubActivity.class);
		createTab("club", "投资俱乐部", intent);

		intent = new Intent().setClass(this, HelpAppActivity.class);
		createTab("app", "应用操作技巧", intent);
		
		intent = new Intent().setClass(this, HelpWebsiteActivity.class);
		createTab("website", "了解官方网站", intent);		
	}

}
