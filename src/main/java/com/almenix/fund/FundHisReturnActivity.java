/*
 * Web page showing historical return statistics: the constructor sets the subtitle and
 * GetPreloadUrl supplies the first address.
 */
package com.almenix.fund;

import com.almenix.R;

public class FundHisReturnActivity extends UFundWebActivity {

	//-------------------------------------------------
	// Constructor
	//-------------------------------------------------
	public FundHisReturnActivity(){
		this.mSubTitle = "历史收益统计";
	}
	
	//-------------------------------------------------
	// OnContructing Interface Methods and Method
	//-------------------------------------------------
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(FundHisReturnActivity.class.getSimpleName(), this);
	}
	
	//-------------------------------------------------
	// Interface Methods
	//-------------------------------------------------
	@Override
	public String GetPreloadUrl()
	{
		// Only the URL resource is passed, with no date range, type code or client id, unlike the
		// other history pages.
		String url = GetFundHistoryUrl(getString(R.string.url_fund_history_return));
		return url;
	}
}
