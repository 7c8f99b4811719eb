/*
 * Shows the fund return ranking page in the inherited fund web view. It matches the portfolio page
 * except for the page path passed to GetFundHistoryUrl.
 */
package com.almenix.rank;

import com.almenix.fund.UFundWebActivity;

public class TopFundReturnWebActivity extends UFundWebActivity {

	public TopFundReturnWebActivity()
	{
		mSubTitle = "基金概况查询";
	}
	
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(TopFundReturnWebActivity.class.getSimpleName(), this);
	}

	@Override
	public void InitFundInfor() {
		InitFundId();
	}

	@Override
	public String GetPreloadUrl() {
		return GetFundHistoryUrl("FolioTop/fund_mb_returns.aspx");
	}
}
