package com.almenix.security;

import android.content.Intent;

import com.almenix.R;
import com.almenix.control.TabBaseActivity;

public class SecurityFrameActivity extends TabBaseActivity {

	public SecurityFrameActivity() {
		mLayoutId = R.layout.tabhost_clubmana;
	}

	@Override
	protected void CreateTabs() {
		Intent intent = null;
		// Initialize a TabSpec for each tab and add it to the TabHost
		intent = new Intent().setClass(this, MarketValListActivity.class);
		// Tabs are created in this order, each with its own tag.
		createTab("value", "市场估值", intent);

		intent = new Intent().setClass(this, SecTransListActivity.class);
		createTab("home", "市场行情", intent);

		intent = new Intent().setClass(this, InvestmentListActivity.class);
		createTab("user", "投资组合", intent);

	}

	@Override
	protected int GetDefSelected() {
		// Picks the second tab created, the market quotes list, if indices count from zero.
		return 1;
	}

	@Override
	protected String GetTitle() {
		return "市场/组合";
	}
}
