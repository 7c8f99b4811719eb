/*
 * A tab host titled for the fund school that builds four tabs in order: faq, theo, prac and comm.
 * Each tab launches one fund help activity by explicit Intent. The constructor assigns the same
 * tab layout id that the other help frame uses.
 */
package com.almenix.help;

import android.content.Intent;

import com.almenix.R;
import com.almenix.control.TabBaseActivity;

public class HelpFundFrameActivity extends TabBaseActivity {

	
	public HelpFundFrameActivity()
	{
		mLayoutId = R.layout.tabhost_clubmana;
	}
	
	@Override
	protected String GetTitle()
	{
		return "平民基金学堂";
	}
	
	@Override
	protected void CreateTabs()
	{
		Intent intent;
		
		intent = new Intent().setClass(this, HelpFundFAQActivity.class);
		createTab("faq", "常见问题", intent);

		intent = new Intent().setClass(this, HelpFundBasicActivity.class);
		createTab("theo", "基础知识", intent);
		
		intent = new Intent().setClass(this, HelpFundManaActivity.class);
		createTab("prac", "实践案例", intent);
		
		intent = new Intent().setClass(this, HelpCommunityActivity.class);
		createTab("comm", "问答交流", intent);
	}

}
