/*
 * Shows the club's introduction page as a web page whose address is the host plus the
 * url_club_infor resource, passed through GetClubNavUrl. Managers get an extra menu item that
 * opens ClubInforEditActivity and sets mAfterEdit. When the activity is next normally activated,
 * that flag makes it load its home URL again. The return item closes the screen.
 */
package com.almenix.club;

import android.content.Intent;
import android.os.Bundle;

import com.almenix.MenuItemDefine;
import com.almenix.R;

import java.util.List;

public class ClubInforActivity extends ClubWebActivity {

	/**
	 * Set only when the edit screen is started, and never cleared in this class, so every later
	 * normal activation reloads the page.
	 */
	boolean mAfterEdit = false;
	
	public ClubInforActivity() {
		mSubTitle = "介绍资料";
		mHandleWebHistory = false;
	}

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_club_articlecontent, ClubInforActivity.class.getSimpleName(), this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onNormalActivated() {
		// Without an edit the page shown before is kept as it is, with no extra request.
		if(mAfterEdit){
			Load(GetHomeUrl());
		}
	}

	@Override
	protected List<MenuItemDefine> GetOptionMenus() {
		List<MenuItemDefine> menuList = super.GetOptionMenus();
		// Only managers see the edit entry, so LoadNavPage's ITEM_EDIT branch is reachable from
		// the menu only for them.
		if (mClubInfor.IsManager) {
			menuList.add(new MenuItemDefine(2,
					ITEM_EDIT, 1, "修改介绍信息",
					R.drawable.ic_edit_48));
		}
		return menuList;
	}

	@Override
	protected boolean onMenuClicked(int featureId) {
		// Local handling of return and edit runs first, then the base class still gets the same
		// id.
		LoadNavPage(featureId);
		return super.onMenuClicked(featureId);

	}

	@Override
	public String GetHomeUrl() {
		String url = App.getHost() + getString(R.string.url_club_infor);
		return GetClubNavUrl(url);
	}

	/**
	 * Builds the same address that ClubInforEditActivity uses as its home URL.
	 */
	public String GetEditUrl() {
		String url = App.getHost() + getString(R.string.url_club_informana);
		return GetClubNavUrl(url);
	}

	public void LoadNavPage(int id) {
		switch (id) {
		case ITEM_RETURN:
			finish();
			break;
		case ITEM_EDIT:
		{
			Intent intent = new Intent();
			intent.setClass(mContext, ClubInforEditActivity.class);
			startActivity(intent);	
			mAfterEdit = true;
		}
			break;
		}
	}
}
