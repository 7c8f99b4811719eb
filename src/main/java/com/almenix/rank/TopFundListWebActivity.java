/*
 * Web screen that shows the fund ranking without login, preloading the ranking page resolved by
 * GetFundHistoryUrl.
 */
package com.almenix.rank;

import com.almenix.fund.UFundWebActivity;

public class TopFundListWebActivity  extends UFundWebActivity {

	public TopFundListWebActivity(){
		mNeedLogin = false;

		mSubTitle = "";
		mMainTitle = "草基龙虎榜";
	}

	protected void RegisterActivityOverride(){
		RegisterActivity(TopFundListWebActivity.class.getSimpleName(), this);
	}

	public String GetPreloadUrl(){
		return GetFundHistoryUrl("FolioTop/Rank_mb_FundList.aspx");
	}
}
