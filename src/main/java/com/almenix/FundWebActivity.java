/*
 * Fund section of the web frame. On creation it records the current fund id from App and loads a
 * home page made of the server host plus a resource path. Its option menu lists the app's
 * sections; the item with id 8 closes this activity. GetFundNavUrl adds the user and fund ids to a
 * view path as query parameters, then passes it to Env.ServerUrl.
 */
package com.almenix;

import android.os.Bundle;

import com.almenix.util.Env;

import java.util.ArrayList;
import java.util.List;

public class FundWebActivity extends WebFrameActivity {

	protected String mFid;

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(FundWebActivity.class.getSimpleName(), this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The id is read once here, so a later setCurFundId does not change this activity's mFid.
		mFid = App.getCurFundId();

		LoadHomePage();
	}

	@Override
	public String GetHomePage() {
		return App.getHost() + getString(R.string.url_fund_home);
	}

	@Override
	protected List<MenuItemDefine> GetOptionMenus() {
		List<MenuItemDefine> menus = new ArrayList<MenuItemDefine>();
		menus.add(new MenuItemDefine(0, ITEM_MARKET, 0, "市场估值",
				android.R.drawable.ic_menu_add));
		menus.add(new MenuItemDefine(0, ITEM_FUND, 1, "我的基金",
				android.R.drawable.ic_menu_add));
		menus.add(new MenuItemDefine(0, ITEM_RANK, 2, "基金龙虎榜",
				android.R.drawable.ic_menu_edit));
		menus.add(new MenuItemDefine(0, ITEM_CLUB, 3, "投资俱乐部",
				android.R.drawable.ic_menu_save));
		menus.add(new MenuItemDefine(1, ITEM_PREFERENCE, 4, "选项设置",
				android.R.drawable.ic_menu_delete));
		// Ids 7 and 8 are literals; onMenuClicked handles 8, and 7 goes only to the base class.
		menus.add(new MenuItemDefine(1, 7, 5, "关于...",
				R.drawable.ic_refresh_48));
		menus.add(new MenuItemDefine(1, 8, 6, "退出",
				R.drawable.ic_refresh_48));
		return menus;
	}

	@Override
	protected boolean onMenuClicked(int menuId) {
		switch (menuId) {
		case 8: // 退出
			finish();
			break;
		default:
			break;
		}
		// The base handler still runs after finish, for every id.
		return super.onMenuClicked(menuId);
	}

	public String GetFundNavUrl(String view) {
		return Env.ServerUrl(FormatFundNavUrl(view));
	}

	protected String FormatFundNavUrl(String view) {
		// String.valueOf turns a null view into "null". Example: view "nav", mUid "u1" and mFid
		// "f2" give "nav?uid=u1&fid=f2".
		StringBuilder sb = new StringBuilder(String.valueOf(view));
		sb.append("?uid=").append(mUid).append("&fid=").append(mFid);
		return sb.toString();
	}
}
