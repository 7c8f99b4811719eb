/*
 * Shows the market valuation web page for one ticker. OnCreated reads "sid" from the intent and
 * falls back to "SH000300" when it is null or empty. GetPreloadUrl appends it as the sid query
 * parameter to the host plus the market path.
 */
package com.almenix.security;

import com.almenix.R;
import com.almenix.ReturnWebActivity;
import com.almenix.util.StrUtil;

public class MarketWebActivity extends ReturnWebActivity
{
	String mTicker = "";
	
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(MarketWebActivity.class.getSimpleName(), this);
	}
	
	@Override
	public void OnCreated() {
		SetTitle(null, "市场估值");
		mTicker = GetIntentValue("sid");
		if (StrUtil.IsNullOrEmpty(mTicker)) mTicker = "SH000300";
	}
	
	@Override
	public String GetPreloadUrl() {
		return App.getHost() + getString(R.string.url_market_home) + "?sid=" + mTicker;
	}
}
