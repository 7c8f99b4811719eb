/*
 * Shows the page named by the intent extra "url" in a JavaScript-enabled WebView. A Handler shows
 * the spinner dialog whenever a load is posted and hides it once progress reaches 100. Links open
 * in the same view, and Back walks its history before leaving. The options menu offers one item
 * that closes the activity.
 */
package com.almenix.util;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.almenix.MenuItemDefine;
import com.almenix.R;

import java.util.ArrayList;
import java.util.List;

public class ArticleContentActivity extends AppActivity{
	
	private WebView wv;
	private Handler handler;
	private ProgressDialog pd;
	private String mUrl;

	@Override
	protected void InitActivity() {
		// The layout id is set before super.InitActivity runs, so the id is already in place when
		// the superclass code executes.
		mMainViewId = R.layout.view_club_articlecontent;
		RegisterActivity(ArticleContentActivity.class.getSimpleName(), this);
		super.InitActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mUrl = intent.getExtras().getString("url");
		
		init();
		// loadurl only posts to the view's queue, so the runnable runs after onCreate returns, by
		// which time handler below has been assigned.
		loadurl(wv, mUrl);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	public void init() {
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps every link inside this WebView and shows the spinner again
				// for each one.
				loadurl(view, url);
				return true;
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Only completion is signalled; intermediate progress leaves the spinner showing.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(this.getString(R.string.progresstip));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first and leaves the activity only when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			wv.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void loadurl(final WebView view, final String url) {
		view.post(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
				view.loadUrl(url);
			}
		});
	}

	@Override
	protected void onDestroy() {
		pd.dismiss();
		super.onDestroy();
	}

	@Override
	protected List<MenuItemDefine> GetOptionMenus() {
		List<MenuItemDefine> items = new ArrayList<MenuItemDefine>();
		// onMenuClicked finishes the activity for id 2, the value passed second here.
		items.add(new MenuItemDefine(0, 2, 0, "返回列表", android.R.drawable.ic_menu_revert));
		return items;
	}
	
	@Override
	protected boolean onMenuClicked(int id) {
		switch (id) {		
		case 2:
			this.finish();
			break;
		default:
			break;
		}
		return super.onMenuClicked(id);
	}
}
