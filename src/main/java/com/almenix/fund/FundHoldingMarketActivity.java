/*
 * Web activity that sets its subtitle, registers itself with the base activity, and preloads the
 * holdings market page built by GetFundHistoryUrl.
 */
package com.almenix.fund;

public class FundHoldingMarketActivity extends UFundWebActivity {

    public FundHoldingMarketActivity() {
        mSubTitle = "持仓行情";
    }

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(FundHoldingMarketActivity.class.getSimpleName(), this);		
	}
 
    @Override
    public String GetPreloadUrl() {
        return GetFundHistoryUrl("portfolio/FDAcc_mb_HoldingMarketTrans.aspx");
    }
}
