/*
 * Community tab screen: it creates three web tabs, "mine", "notice" and "all", each opening
 * ReturnWebActivity on a server URL taken from a string resource. GetDefSelected returns 2 as the
 * default tab index.
 */
package com.almenix.community;

import android.content.Intent;

import com.almenix.R;
import com.almenix.ReturnWebActivity;
import com.almenix.control.TabBaseActivity;
import com.almenix.util.Env;
import com.almenix.util.UIUtil;

public class CommunityFrameActivity extends TabBaseActivity {

	public CommunityFrameActivity() {
		super();

		mLayoutId = R.layout.tabhost_clubmana;
	}
	
	@Override
	protected void CreateTabs() {
		Intent intentMine = UIUtil.CreateWebActivityIntent(this, ReturnWebActivity.class, 
				Env.ServerUrl(R.string.url_comm_users_home));
		createTab("mine", "我的关注", intentMine);

		Intent intentNoticed = UIUtil.CreateWebActivityIntent(this, ReturnWebActivity.class, 
				Env.ServerUrl(R.string.url_comm_article_noticed));
		createTab("notice", "我的粉丝", intentNoticed);

		Intent intentRecommend = UIUtil.CreateWebActivityIntent(this, ReturnWebActivity.class, 
				Env.ServerUrl(R.string.url_comm_article_all));
		createTab("all", "投资者广场", intentRecommend);
	}

	/**
	 * The index 2 is handed to the base class as the default selection; the tabs were created in
	 * the order mine, notice, all.
	 */
	@Override
	protected int GetDefSelected() {
		return 2;
	}
	
	@Override
	protected String GetTitle() {
		return "投资交流";
	}
}
