/*
 * Web screen for the user's notes and articles. Its preload URL is App's host joined to a resource
 * path, with no query parameters.
 */
package com.almenix.community;

import android.os.Bundle;

import com.almenix.R;
import com.almenix.ReturnWebActivity;

public class MyArticleListWebActivity extends ReturnWebActivity
{
	
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_webview, 
				MyArticleListWebActivity.class.getSimpleName(), this);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        SetTitle("", "笔记和文章");
    }
    
    /**
     * Joins the host and the path directly, so any separator must already be part of one of them.
     */
    @Override
    public String GetPreloadUrl() {
        String url = App.getHost() + getString(R.string.url_comm_article_noticed);
        return url;
    }
}
