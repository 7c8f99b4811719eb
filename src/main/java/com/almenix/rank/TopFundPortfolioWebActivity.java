/*
 * Shows the fund portfolio ranking page in the inherited fund web view. The constructor sets the
 * subtitle, and InitFundInfor reads only the fund id. The preload URL comes from a fixed page
 * path.
 */
package com.almenix.rank;

import com.almenix.fund.UFundWebActivity;

public class TopFundPortfolioWebActivity extends UFundWebActivity {
	
	public TopFundPortfolioWebActivity()
	{
		mSubTitle = "基金概况查询";
	}
	
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(TopFundPortfolioWebActivity.class.getSimpleName(), this);
	}
	
	@Override
	public void InitFundInfor() {
		InitFundId();
	}

	@Override
	public String GetPreloadUrl() {
		return GetFundHistoryUrl("FolioTop/fund_mb_portfolios.aspx");
	}
}
