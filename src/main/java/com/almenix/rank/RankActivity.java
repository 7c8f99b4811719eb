/*
 * Base screen for the ranking pages: it requires login, sets the main title and creates a
 * RankRetriever in onCreate, which InitLocalConfig initialises again only while the user is logged
 * in.
 */
package com.almenix.rank;

import android.os.Bundle;

import com.almenix.util.AppActivity;

public class RankActivity extends AppActivity {	
	protected RankRetriever mDataRetriever;

	public RankActivity() {
		mNeedLogin = true;
		mMainTitle = "草基龙虎榜";
	}

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		mDataRetriever = new RankRetriever(this);
	}

	protected void InitLocalConfig(){
		super.InitLocalConfig();

		if (IsUserLogined()) {
			if (mDataRetriever != null)
				mDataRetriever.Init(this);
		}
	}
}
