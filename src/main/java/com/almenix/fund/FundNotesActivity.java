/*
 * Shows a web page of the fund's notes and adds a menu item that loads the page for writing a new
 * note. Menu ids are handled first by LoadNavPage, and the base handler runs only for ids it does
 * not handle.
 */
package com.almenix.fund;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.util.StrUtil;

import java.util.List;

public class FundNotesActivity extends UFundWebActivity {
	boolean mAfterEdit = false;

	public FundNotesActivity() {
		mSubTitle = "基金投资日记";
	}

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_club_articlecontent,
				FundNotesActivity.class.getSimpleName(), this);
	}

	@Override
	protected void onNormalActivated() {
		// On activation the list is reloaded only when mAfterEdit is true; otherwise the current
		// page stays.
		if (mAfterEdit)
			Load(GetPreloadUrl());
	}

	@Override
	protected List<MenuItemDefine> GetOptionMenus() {
		List<MenuItemDefine> items = super.GetOptionMenus();
		items.add(new MenuItemDefine(0, ITEM_NEW, 2,
				"添加日记", R.drawable.ic_message_add_48));
		return items;
	}

	@Override
	protected boolean onMenuClicked(int menuId) {
		boolean bRes = LoadNavPage(menuId);
		// The || short-circuits, so super.onMenuClicked runs only for ids LoadNavPage does not
		// handle.
		return bRes || super.onMenuClicked(menuId);
	}

	public String GetPreloadUrl() {
		String url = GetFundHistoryUrl(getString(R.string.url_fund_noteslist))
				+ "#";
		// Appends an anchor: an empty or null mID gives "#top", and an mID of "42" gives "#42".
		return url + (StrUtil.IsNullOrEmpty(mID) ? "top" : mID);
	}

	public String GetNewUrl() {
		return GetFundHistoryUrl(getString(R.string.url_fund_addnote));
	}

	public boolean LoadNavPage(int id) {
		boolean bRes = true;
		switch (id) {
		case ITEM_RETURN:
			finish();
			break;
		case ITEM_NEW:
			this.Load(GetNewUrl());
			break;
		case ITEM_REFRESH:
			this.Load(GetPreloadUrl());
			break;
		default:
			// Returning false here lets onMenuClicked pass the id to the base class.
			bRes = false;
			break;
		}
		return bRes;
	}
}
