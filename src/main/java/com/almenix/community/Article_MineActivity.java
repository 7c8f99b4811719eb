/*
 * Web page listing the user's own articles; GetPreloadUrl supplies its address with user and type
 * query parameters.
 */
package com.almenix.community;

import android.os.Bundle;

import com.almenix.R;
import com.almenix.ReturnWebActivity;
import com.almenix.util.Env;
import com.almenix.util.StrUtil;

//我的文章
public class Article_MineActivity extends ReturnWebActivity {
	
	/**
	 * Fixed at "6", so the non-empty check in GetPreloadUrl always passes and the query string is
	 * always appended.
	 */
	private String mType = "6";
	
	@Override
	protected void RegisterActivityOverride(){
		RegisterActivity(R.layout.view_webview, 
				Article_MineActivity.class.getSimpleName(), this);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Yields the mine-article server URL plus "?uid=", then the inherited mUid, then "&type=6".
     */
    @Override
    public String GetPreloadUrl() {
        String url = Env.ServerUrl(R.string.url_comm_article_mine);
        if(!StrUtil.IsNullOrEmpty(mType)){
        	url +=  "?uid=" + mUid + "&type=" + mType;
        }
        return url;
    }
    
}
