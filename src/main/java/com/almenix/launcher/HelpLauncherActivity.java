/*
 * Shows the same paged help screen under its own registration name. It picks the picture set by
 * comparing the raw "iid" string instead of parsing it as a number.
 */
package com.almenix.launcher;

import com.almenix.R;
import com.almenix.util.StrUtil;

import java.util.ArrayList;

public class HelpLauncherActivity extends D_multiScreenActivity {

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_launcher,
				HelpLauncherActivity.class.getSimpleName(), this);
	}
	
	@Override
	protected void InitImageList()
	{
		// A new list on each call keeps pictures from an earlier call from carrying over.
		images = new ArrayList<Integer>();
		
		String type = GetIntentValue("iid");
		// A missing or empty value falls back to the fund set. Only the exact strings "0" to "3"
		// match a set, so "4" or " 1" leaves the list empty.
		if(StrUtil.IsNullOrEmpty(type)||type.equals("0"))
		{
			images.add(R.drawable.help_fund_nav1);
			images.add(R.drawable.help_fund_nav2);
			images.add(R.drawable.help_fund_nav3);
			images.add(R.drawable.help_fund_nav4);
			images.add(R.drawable.help_fund_nav5);
		}
		else if(type.equals("1"))
		{
			images.add(R.drawable.help_basic_nav1);
			images.add(R.drawable.help_basic_nav2);
			images.add(R.drawable.help_basic_nav3);
			images.add(R.drawable.help_basic_nav4);
			images.add(R.drawable.help_basic_nav5);
		}
		else if(type.equals("2"))
		{
			images.add(R.drawable.help_app_nav1);
			images.add(R.drawable.help_app_nav2);
			images.add(R.drawable.help_app_nav3);
			images.add(R.drawable.help_app_nav4);
			images.add(R.drawable.help_app_nav5);
			images.add(R.drawable.help_app_nav6);
			images.add(R.drawable.help_app_nav7);
		}
		else if(type.equals("3"))
		{
			images.add(R.drawable.help_method_nav1);
			images.add(R.drawable.help_method_nav2);
			images.add(R.drawable.help_method_nav3);
			images.add(R.drawable.help_method_nav4);
			images.add(R.drawable.help_method_nav5);
		}
		
	}
}
