/*
 * Shows the app's site in a title-less web view, starting at a home URL built from the app host
 * plus a string resource. An option menu and an eight-cell grid menu both send their ids through
 * onMenuClicked. It loads a section URL or starts another activity, then passes the id to the base
 * class. The back key steps back through web history before asking to quit.
 */
package com.almenix;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

public class WebFrameActivity extends WebActivity {

	/**
	 * Grid menu ids. Each must match its cell's position in getGridMenuIds and stay clear of the
	 * option-menu ids 11 to 14 that onMenuClicked matches.
	 */
	protected final int ITEM_MOTION = 8;
	protected final int ITEM_CLUB = 5;
	protected final int ITEM_FUND = 3;
	protected final int ITEM_MARKET = 2;
	protected final int ITEM_HELP = 7;
	protected final int ITEM_RANK = 4;
	protected final int ITEM_PREFERENCE = 6;
	protected final int ITEM_CLOSE = 10;

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_webview_frame, WebFrameActivity.class
				.getSimpleName(), this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		LoadHomePage();
	}

	@Override
	public String GetHomePage() {
		return App.getHost() + getString(R.string.url_web_home);
	}

	/**
	 * Each Load*Page method puts the app host in front of a path from string resources and hands
	 * the full URL to Load.
	 */
	public void LoadFundPage() {
		String url = App.getHost() + getString(R.string.url_fund_home);
		Load(url);
	}

	public void LoadClubPage() {
		String url = App.getHost() + getString(R.string.url_club_home);
		Load(url);
	}

	public void LoadRankPage() {
		String url = App.getHost() + getString(R.string.url_rank_home);
		Load(url);
	}

	public void LoadMarketPage() {
		String url = App.getHost() + getString(R.string.url_market_home);
		Load(url);
	}

	public void LoadHelpPage() {
		String url = App.getHost() + getString(R.string.url_help_home);
		Load(url);
	}

	public void LoadMotionPage() {
		String url = App.getHost() + getString(R.string.url_motion_home);
		Load(url);
	}

	public void LoadMyInforPage() {
		String url = App.getHost() + getString(R.string.url_prefernce_home);
		Load(url);
	}

	public void onUserAgentSetting() {
		Intent intent = new Intent();
		intent.setClass(mContext, AppConfigActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcessed = false;

		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			isProcessed = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConfirmQuit();
		}

		if (!isProcessed) {
			isProcessed = super.onKeyDown(keyCode, event);
		}

		return isProcessed;
	}

	@Override
	protected List<MenuItemDefine> GetOptionMenus() {
		List<MenuItemDefine> items = new ArrayList<MenuItemDefine>();
		items.add(new MenuItemDefine(0, ITEM_FULLSCREEN, 0, "全屏",
				R.drawable.ic_fullscreen_48));
		items.add(new MenuItemDefine(0, ITEM_GOBACK, 1, "后退",
				R.drawable.ic_page_prev_48));
		items.add(new MenuItemDefine(0, ITEM_GOFORWARD, 2, "前进",
				R.drawable.ic_page_next_48));
		items.add(new MenuItemDefine(0, ITEM_REFRESH, 3, "刷新",
				R.drawable.ic_refresh_48));
		items.add(new MenuItemDefine(1, 11, 4, "转到", R.drawable.ic_nav_48));

		items.add(new MenuItemDefine(2, 12, 5, "设置", R.drawable.ic_setting_48));
		items.add(new MenuItemDefine(2, 13, 6, "关于...",
				R.drawable.ic_about_48));
		items.add(new MenuItemDefine(2, 14, 7, "退出", R.drawable.ic_exit_48));
		return items;
	}

	@Override
	protected boolean onMenuClicked(int menuId) {
		switch (menuId) {
		case ITEM_MARKET: {
			LoadMarketPage();
			break;
		}
		case ITEM_FUND: {
			LoadFundPage();
			break;
		}
		case ITEM_RANK: {
			LoadRankPage();
			break;
		}
		case ITEM_MOTION: {
			LoadMotionPage();
			break;
		}
		case ITEM_CLUB: {
			LoadClubPage();
			break;
		}
		case ITEM_PREFERENCE: {
			LoadMyInforPage();
			break;
		}
		case ITEM_HELP: {
			LoadHelpPage();
			break;
		}
		// Id 10 comes from the grid's last cell and closes the grid, while 11, the option entry,
		// opens it.
		case ITEM_CLOSE: {
			CloseGridMenu();
			break;
		}
		case 11: {
			openGridMenu();
			break;
		}
		case 12: {
			onUserAgentSetting();
			break;
		}
        case 13: {
            Intent intent = new Intent();
            intent.setClass(mContext, AboutAppActivity.class);
            startActivity(intent);
            break;
        }
		case 14: {
			finish();
			App.Quit();
			break;
		}
		default:
			break;
		}
		// Runs for every id, handled here or not, so the base class can act on its own ids such as
		// the inherited browser actions.
		return super.onMenuClicked(menuId);
	}

	@Override
	protected void onGridMenuClick(int menuId) {
		onMenuClicked(menuId);
	}

	@Override
	protected String[] getGridMenuNames() {
		String[] menu_name_array = { "投资俱乐部", "基金管理", "草基龙虎榜", "投资心情",
				"市场估值", "我的信息", "帮助", "关闭菜单" };
		return menu_name_array;
	}

	@Override
	protected int[] getGridMenuImages() {
		int[] menu_image_array = { R.drawable.ic_club_48,
				R.drawable.ic_fund_48, R.drawable.ic_rank_48,
				R.drawable.ic_motion_48, R.drawable.ic_market_48,
				R.drawable.ic_setting_48, R.drawable.ic_nav_48,
				R.drawable.ic_return_48 };
		return menu_image_array;
	}

	@Override
	protected int[] getGridMenuIds() {
		int[] menu_id_array = { ITEM_CLUB, ITEM_FUND, ITEM_RANK, ITEM_MOTION,
				ITEM_MARKET, ITEM_PREFERENCE, ITEM_HELP, ITEM_CLOSE };
		return menu_id_array;
	}
}
