/*
 * Plain community web screen that registers the shared webview layout and sets only a subtitle
 * after the base onCreate runs.
 */
package com.almenix.community;

import android.os.Bundle;

import com.almenix.R;
import com.almenix.ReturnWebActivity;

public class CommunityWebActivity extends ReturnWebActivity
{
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_webview, 
				CommunityWebActivity.class.getSimpleName(), this);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        SetTitle("", "交流和分享");
    }
}
