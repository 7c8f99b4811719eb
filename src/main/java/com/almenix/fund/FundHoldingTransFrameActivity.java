/*
 * Hosts three tabs that each launch FundHoldingTransActivity with a "termtype" extra: -1 for all
 * transactions, 0 for short term, 1 for long term. The first tab is selected by default.
 */
package com.almenix.fund;

import com.almenix.R;
import com.almenix.control.TabBaseActivity;
import com.almenix.util.UIUtil;

public class FundHoldingTransFrameActivity extends TabBaseActivity {
	public FundHoldingTransFrameActivity(){	  	  
	  	mLayoutId = R.layout.tabhost_clubmana;
	}	
	
	@Override
	protected void CreateTabs() {
		createTab("list","交易汇总",UIUtil.CreateIntent(this, FundHoldingTransActivity.class, "termtype", "-1"));
		createTab("short", "短线交易",UIUtil.CreateIntent(this, FundHoldingTransActivity.class, "termtype", "0"));
		createTab("long", "中长线交易",UIUtil.CreateIntent(this, FundHoldingTransActivity.class, "termtype", "1"));		
	}
	@Override
	protected int GetDefSelected() {
		return 0;
	}
	@Override
	protected String GetTitle() {
		return "持仓交易管理";
	}
}
