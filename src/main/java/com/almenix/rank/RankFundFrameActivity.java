/*
 * Tabbed detail screen for a ranked fund, with a returns tab and a holdings tab, each hosting its
 * own web activity.
 */
package com.almenix.rank;

import android.content.Intent;

import com.almenix.R;
import com.almenix.control.TabBaseActivity;

public class RankFundFrameActivity extends TabBaseActivity {

	public RankFundFrameActivity(){
		mLayoutId = R.layout.tabhost_clubmana;
	}

	protected String GetTitle(){
		return "查看龙虎榜基金";
	}

	protected void CreateTabs(){
		// Create each tab content and add into Tabhost
		
		Intent intent;

		intent = new Intent().setClass(this, TopFundReturnWebActivity.class);
		createTab("return", "历史收益", intent);

		intent = new Intent().setClass(this, TopFundPortfolioWebActivity.class);
		createTab("portfolio", "持仓情况", intent);
	}

	/**
	 * Index 0 opens the returns tab, since CreateTabs adds it first.
	 */
	protected int GetDefSelected(){
		return 0;
	}
}
