/*
 * Web-page screen: the constructor sets base-class fields with mHandleWebHistory cleared, the
 * instance registers under its simple class name, and GetPreloadUrl passes
 * portfolio/FDAcc_mb_FundOptions.aspx through GetFundHistoryUrl.
 */
package com.almenix.fund;

public class FAcc_Opt_User_Act extends UFundWebActivity {

	public FAcc_Opt_User_Act() {
		mHandleWebHistory = false;
		mSubTitle = "修改基金信息";
	}

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(FAcc_Opt_User_Act.class.getSimpleName(), this);
	}

	@Override
	public String GetPreloadUrl() {
		return GetFundHistoryUrl("portfolio/FDAcc_mb_FundOptions.aspx");
	}

}
