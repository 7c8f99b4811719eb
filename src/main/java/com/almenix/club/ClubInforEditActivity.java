/*
 * Shows the club-information edit form as a web page, using the url_club_informana resource as its
 * home address. The only menu id handled here is return, which finishes the screen.
 * ClubInforActivity, which starts this screen, reloads its own page on its next normal activation.
 */
package com.almenix.club;

import android.os.Bundle;

import com.almenix.R;

public class ClubInforEditActivity extends ClubWebActivity {
	
	public ClubInforEditActivity() {
		mSubTitle = "修改信息";
		mHandleWebHistory = false;
	}

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_club_articlecontent, ClubInforEditActivity.class.getSimpleName(), this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected boolean onMenuClicked(int featureId) {
		// Return is handled locally, and the id is then still passed to the base class.
		LoadNavPage(featureId);
		return super.onMenuClicked(featureId);

	}

	@Override
	public String GetHomeUrl() {
		String url = App.getHost() + getString(R.string.url_club_informana);
		return GetClubNavUrl(url);
	}
	
	public void LoadNavPage(int id) {
		switch(id)
		{
		case ITEM_RETURN:
			finish();
			break;
		}
	}
}
