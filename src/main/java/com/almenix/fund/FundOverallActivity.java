/*
 * Loads the fund overview page by passing a fixed relative path to GetFundHistoryUrl.
 */
package com.almenix.fund;

public class FundOverallActivity extends UFundWebActivity {

	public FundOverallActivity() {
		mSubTitle = "基金概况";
	}

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(FundOverallActivity.class.getSimpleName(), this);
	}

	@Override
	public String GetPreloadUrl() {
		return GetFundHistoryUrl("portfolio/FDAcc_mb_home.aspx");
	}
}
