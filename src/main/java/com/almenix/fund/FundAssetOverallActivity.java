/*
 * Web-page screen that keeps the base-class mHandleWebHistory value, sets its subtitle, registers
 * under its simple class name, and preloads portfolio/FDAcc_mb_HoldingList.aspx through
 * GetFundHistoryUrl.
 */
package com.almenix.fund;

public class FundAssetOverallActivity extends UFundWebActivity {

    public FundAssetOverallActivity() {
        mSubTitle = "资产概况";
    }

    @Override
    protected void RegisterActivityOverride() {
        RegisterActivity(FundAssetOverallActivity.class.getSimpleName(), this);
    }

    @Override
    public String GetPreloadUrl() {
        return GetFundHistoryUrl("portfolio/FDAcc_mb_HoldingList.aspx");
    }

}
