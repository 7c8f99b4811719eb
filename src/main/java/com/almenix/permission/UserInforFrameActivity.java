/*
 * Hosts the account settings as four tabs in this order: base information, login account, password
 * and share settings. The first two open local web screens. The last two open ReturnWebActivity
 * with server URLs from Env, built through UIUtil.
 */
package com.almenix.permission;

import android.content.Intent;

import com.almenix.R;
import com.almenix.ReturnWebActivity;
import com.almenix.control.TabBaseActivity;
import com.almenix.util.Env;
import com.almenix.util.UIUtil;

public class UserInforFrameActivity extends TabBaseActivity {
	/**
	 * The layout id is set in the constructor so the base class has it before any lifecycle method
	 * runs.
	 */
	public UserInforFrameActivity(){
		mLayoutId = R.layout.tabhost_clubmana;
	}
	
	@Override
	protected int GetDefSelected() {
		return 0;
	}

	@Override
	protected void CreateTabs() {
		Intent intent;
		
		intent = new Intent().setClass(this, UserInforWebActivity.class);
		createTab("base", "基本信息", intent);
		
		intent = new Intent().setClass(this, UserLoginWebActivity.class);
		createTab("acc", "登录帐号", intent);
		
		intent = UIUtil.CreateWebActivityIntent(UserInforFrameActivity.this
				, ReturnWebActivity.class
				, Env.ServerUrl(R.string.url_user_pass_edit)
			);
		createTab("pass", "登录密码", intent);
		
		intent = UIUtil.CreateWebActivityIntent(UserInforFrameActivity.this
				, ReturnWebActivity.class
				, Env.ServerUrl(R.string.url_user_sharesettings)
			);
		createTab("share", "分享设置", intent);
	}

	@Override
	protected String GetTitle() {
		return "登录帐号和设置";
	}
}
