/*
 * Builds a four-tab screen in which each tab runs its own web activity, started from an Intent.
 * All four tab indicators share one drawable. The first tab added, the MarketWebActivity page, is
 * selected when the screen is created.
 */
package com.almenix;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

import com.almenix.security.MarketWebActivity;

/*
 * 带导航条的自定义WebView窗口
 */
public class NavMainWebActivity extends TabActivity {

	/**
	 * One drawable, loaded in onCreate before any tab is added, serves as the icon for every tab
	 * indicator.
	 */
	Drawable mTabImage = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tabhost_fundmana);

		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Resusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab
		
		// Create an Intent to launch an Activity for the tab (to be reused)

		mTabImage = res.getDrawable(R.drawable.button_tab_48);
		
		// The tab content is an Intent naming an activity class, so the TabHost starts that
		// activity inside the tab. The tag ("home", "Asset", and so on) identifies the tab and is
		// separate from its visible label.
		intent = new Intent().setClass(this, MarketWebActivity.class);
		spec = tabHost.newTabSpec("home").setIndicator("市场估值",mTabImage).setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, FundWebActivity.class);
		spec = tabHost.newTabSpec("Asset").setIndicator("我的基金",mTabImage).setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, ClubWebActivity.class);
		spec = tabHost.newTabSpec("Trans").setIndicator("俱乐部",mTabImage).setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, RankWebActivity.class);
		spec = tabHost.newTabSpec("Client").setIndicator("排行榜",mTabImage).setContent(intent);
		tabHost.addTab(spec);
		
		// Index 0 refers to the first addTab call, so the order of the calls above fixes each
		// tab's index.
		tabHost.setCurrentTab(0); // Set initial tab (from 0)
		
	}
}
