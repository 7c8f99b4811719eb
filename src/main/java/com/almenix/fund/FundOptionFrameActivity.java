/*
 * Sets up a tabbed settings frame with three tabs, for fund info, account settings and holding
 * trade settings. Each tab hosts its own activity.
 */
package com.almenix.fund;

import android.content.Intent;

import com.almenix.R;
import com.almenix.control.TabBaseActivity;

public class FundOptionFrameActivity extends TabBaseActivity {

	public FundOptionFrameActivity() {
		// Set in the constructor so the layout id is in place before the base class uses it.
		mLayoutId = R.layout.tabhost_clubmana;
	}

	@Override
	protected void CreateTabs() {
		Intent intent = new Intent().setClass(this,
				FAcc_Opt_FundInfor_Act.class);
		createTab("home", "基金信息", intent);

		intent = new Intent().setClass(this, FAcc_Opt_User_Act.class);
		createTab("user", "账户设置", intent);

		intent = new Intent().setClass(this,
				FAcc_Opt_HoldingTrans_Act.class);
		createTab("trans", "持仓交易设置", intent);
	}

	@Override
	protected String GetTitle() {
		return "基金信息和设置";
	}

	@Override
	protected int GetDefSelected() {
		// Index 0 selects the first tab created, "home".
		return 0;
	}
}
