/*
 * Tab screen for article pages: it creates two web tabs, "mine" and "notice". Each tab opens
 * ReturnWebActivity on a server URL built by Env.ServerUrl from a string resource.
 */
package com.almenix.community;

import android.content.Intent;

import com.almenix.R;
import com.almenix.ReturnWebActivity;
import com.almenix.control.TabBaseActivity;
import com.almenix.util.Env;
import com.almenix.util.UIUtil;

/**
 * 投资文章相关集合，mine-我的文章，notice-我关注的文章
 *
 */
public class ArticleFrameActivity extends TabBaseActivity {

	public ArticleFrameActivity() {
		super();

		mLayoutId = R.layout.tabhost_clubmana;
	}
	
	@Override
	protected void CreateTabs() {
		Intent intentMine = UIUtil.CreateWebActivityIntent(this, ReturnWebActivity.class,
				Env.ServerUrl(R.string.url_comm_article_mine));
		createTab("mine", "我发表的文章", intentMine);

		Intent intentNoticed = UIUtil.CreateWebActivityIntent(this, ReturnWebActivity.class,
				Env.ServerUrl(R.string.url_comm_article_noticed));
		createTab("notice", "我关注的文章", intentNoticed);
	}

	/**
	 * Default tab index handed to the base class; the tabs were created in the order mine, then
	 * notice.
	 */
	@Override
	protected int GetDefSelected() {
		return 1;
	}
	
	@Override
	protected String GetTitle() {
		return "投资文章中心";
	}
}
