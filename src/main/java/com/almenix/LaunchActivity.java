/*
 * Launch screen with an empty layout and no back button. It starts ads and fetches server
 * settings. When the settings callback runs, it opens NavMainActivity and finishes itself, so Back
 * does not return here. Ads are shut down in onDestroy.
 */
package com.almenix;

import android.content.Intent;
import android.os.Bundle;

import com.almenix.util.AppActivity;
import com.almenix.util.ICallBack2;

public class LaunchActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InitAds();
		RetrieveAndRefreshData();
	}

	@Override
	protected void onDestroy() {
		QuitAds();
		super.onDestroy();
	}

	@Override
	public boolean NeedBackButton() {
		return false;
	}

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_empty, LaunchActivity.class.getSimpleName(), this);
	}
	
	@Override
	protected Boolean NeedGetData() {
		return false;
	}

	@Override
	public void RetrieveAndRefreshData() {
		RetrieveServerSettings(new ICallBack2() {
			
			@Override
			public void execute(String result, final Object obj) {
				LoadMainActivity();
			}
		}, false);
	}
	
	/**
	 * loadMain activity
	 */
	private void LoadMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, NavMainActivity.class);

		startActivity(intent);
		finish();
	}
}
