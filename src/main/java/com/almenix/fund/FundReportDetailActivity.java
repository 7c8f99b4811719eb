/*
 * Shows a single fund report as a web page. The report URL is built from a string resource plus
 * the rid value of the launching intent.
 */
package com.almenix.fund;

import com.almenix.R;

public class FundReportDetailActivity extends UFundWebActivity {

	public FundReportDetailActivity() {
		mSubTitle = "查看基金报告";
	}

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_club_articlecontent,
				FundReportDetailActivity.class.getSimpleName(), this);
	}

	@Override
	public String GetPreloadUrl() {
		String url = GetFundHistoryUrl(getString(R.string.url_fund_report));
		// The report id comes from the intent's "rid" value and is appended as an rid parameter.
		return url + "&rid=" + GetIntentValue("rid");
	}
}
