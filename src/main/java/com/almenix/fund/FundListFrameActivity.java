/*
 * Builds the "my funds" tab frame. The first tab hosts the native FundListActivity, and the other
 * two tabs open server pages, from URLs built by Env.ServerUrl, inside ReturnWebActivity.
 */
package com.almenix.fund;

import android.content.Intent;

import com.almenix.R;
import com.almenix.ReturnWebActivity;
import com.almenix.control.TabBaseActivity;
import com.almenix.util.Env;
import com.almenix.util.UIUtil;

public class FundListFrameActivity extends TabBaseActivity 
{
	public FundListFrameActivity()
	{
		mLayoutId = R.layout.tabhost_clubmana;
	}
	 
	@Override
    protected void CreateTabs() 
    {
		createTab( "mine","管理的基金",  new Intent().setClass( this, FundListActivity.class) );
		createTab( "notice", "收藏的基金",  UIUtil.CreateWebActivityIntent( this, ReturnWebActivity.class, Env.ServerUrl( R.string.url_comm_funds_myfavor ) ) );
		createTab( "all",  "关注的基金",  UIUtil.CreateWebActivityIntent( this, ReturnWebActivity.class, Env.ServerUrl( R.string.url_comm_funds_mynoticed ) ) );
	}
	
	@Override
	protected String GetTitle()
	{
		return "我的基金";
	}
	
	@Override
	protected int GetDefSelected()
	{
		// Index 0 is the "mine" tab, the first one created in CreateTabs.
		return 0;
	}
	
}
