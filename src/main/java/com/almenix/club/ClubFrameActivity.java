/*
 * Hosts the club centre as two tabs, the user's own clubs and the club market, each backed by its
 * own activity. The market tab opens first when no user id is set.
 */
package com.almenix.club;

import android.content.Intent;

import com.almenix.AlmeNixApp;
import com.almenix.R;
import com.almenix.control.TabBaseActivity;
import com.almenix.util.StrUtil;

public class ClubFrameActivity extends TabBaseActivity{
	
	public ClubFrameActivity() {
		mLayoutId = R.layout.tabhost_clubmana;
    }
	
	@Override
	protected void CreateTabs() {
		Intent intent = new Intent().setClass(this, CB_MyListActivity.class);
		createTab("home", "我的俱乐部", intent);
        
        intent = new Intent().setClass(this, CB_ClubMarketActivity.class);
        createTab("market", "俱乐部广场", intent);
	}
	
	@Override
	protected int GetDefSelected() {
		AlmeNixApp App = (AlmeNixApp)getApplicationContext();
		// Index 1 is the second tab created, the market, so a user with an empty UserId starts
		// there; otherwise index 0, "my clubs".
		return StrUtil.IsNullOrEmpty(App.UserId()) ? 1 : 0;
	}
	
	@Override
    protected String GetTitle() {
        return "俱乐部中心";
    }
}
