/*
 * Shows the login-account web page for the current user. The URL is the host, then a resource
 * path, then mUid as the uid query.
 */
package com.almenix.permission;

import android.os.Bundle;

import com.almenix.R;
import com.almenix.ReturnWebActivity;

public class UserLoginWebActivity extends ReturnWebActivity {
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_webview, UserLoginWebActivity.class.getSimpleName(), this);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetTitle(null, "管理我的信息");
	}
	
	public String GetPreloadUrl() {
		String url = App.getHost() + getString(R.string.url_user_login_account)
			+"?uid="+ mUid;
		return url;
	}
}
