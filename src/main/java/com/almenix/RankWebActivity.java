/*
 * Ranking-list web page: it registers under its simple class name, sets its title, and preloads
 * the app host followed by a string-resource path.
 */
package com.almenix;

import android.os.Bundle;

public class RankWebActivity extends ReturnWebActivity {

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(RankWebActivity.class.getSimpleName(), this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetTitle(null, "草基龙虎榜");
	}
	
	@Override
	public String GetPreloadUrl() {
		return App.getHost() + getString(R.string.url_rank_home);
	}		
}
