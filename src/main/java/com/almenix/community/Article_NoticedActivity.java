/*
 * Web page listing noticed articles, whose preload URL carries the user id and a type query
 * parameter.
 */
package com.almenix.community;

import android.os.Bundle;

import com.almenix.R;
import com.almenix.ReturnWebActivity;
import com.almenix.util.Env;
import com.almenix.util.StrUtil;

public class Article_NoticedActivity extends ReturnWebActivity {
	
	/**
	 * Fixed at "0", which is non-empty, so the uid and type query is always appended.
	 */
	private String mType = "0";
	
	@Override
	protected void RegisterActivityOverride(){
		RegisterActivity(R.layout.view_webview, Article_NoticedActivity.class.getSimpleName(), this);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * The base URL here comes from Env.ServerUrl given the resolved string, not the resource id.
     */
    @Override
    public String GetPreloadUrl() {
        String url = Env.ServerUrl(getString(R.string.url_comm_article_noticed));
        if(!StrUtil.IsNullOrEmpty(mType)){
        	url +=  "?uid=" + mUid + "&type=" + mType;
        }
        return url;
    }
    
}
