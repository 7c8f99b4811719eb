/*
 * Shows the member information web page for the current user. The URL is the host, then a path
 * from string resources, then the mUid query.
 */
package com.almenix.permission;

import android.os.Bundle;

import com.almenix.R;
import com.almenix.ReturnWebActivity;

public class UserInforWebActivity extends ReturnWebActivity {
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_webview, UserInforWebActivity.class.getSimpleName(), this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetTitle("", "帐号和设置");
	}
	
	@Override
	public String GetPreloadUrl() {
		String url = App.getHost() + getString(R.string.url_user_infor)
			+"?uid="+ mUid;
		return url;
	}
}
