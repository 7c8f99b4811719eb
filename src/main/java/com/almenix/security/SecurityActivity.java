/*
 * Marks the screen as needing login and creates a SecurityRetriever for mFid with no fund info. It
 * re-initializes that retriever during local config only for a logged-in user.
 */
package com.almenix.security;

import android.os.Bundle;

import com.almenix.util.AppActivity;

public class SecurityActivity extends AppActivity {
	protected SecurityRetriever mDataRetriever;
	protected String mFid;

	public SecurityActivity() {
		mNeedLogin = true;

		mMainTitle = "证券研究";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDataRetriever = new SecurityRetriever(this, mFid, null);
	}

	@Override
	protected void InitLocalConfig() {
		super.InitLocalConfig();
		if (IsUserLogined()) {
			// Re-initialization is skipped while mDataRetriever has not been assigned yet.
			if (mDataRetriever != null)
				mDataRetriever.Init(this);
		}
	}
}
