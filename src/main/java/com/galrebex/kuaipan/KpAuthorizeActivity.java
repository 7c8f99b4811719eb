/*
 * Loads the Kuaipan authorization page from the url extra in a WebView and checks every navigation
 * for the callback address. The override hooks and onPageStarted all pass each URL to
 * HandleCallback. When a URL starts with MyKuaipanSync.CALLBACK_URL, HandleCallback broadcasts its
 * oauth_verifier query value under ACTION_GET_VERIFIER, limited to this package, and then finishes
 * the activity. The mDone flag makes that broadcast and finish happen at most once.
 */
package com.galrebex.kuaipan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.almenix.R;
import com.galrebex.kuaipan.api.MyKuaipanSync;

/**
 * 快盘授权页。extras 中的 url 为 MyKuaipanSync.getAuthorizeUrl()；
 * 授权页跳转到回调地址 (MyKuaipanSync.CALLBACK_URL) 时取出其中的 oauth_verifier，
 * 以广播 com.galrebex.kuaipan.getverifier (extra: veryfier) 交给账号列表，然后关闭。
 */
public class KpAuthorizeActivity extends Activity {
	public static final String ACTION_GET_VERIFIER = "com.galrebex.kuaipan.getverifier";

	private static final String TAG = "kuaipan";

	private WebView webview;
	private ProgressBar probar_webview;
	/**
	 * Set on the first callback seen. Both override hooks and onPageStarted can report the same
	 * callback URL, and without this flag the verifier would be broadcast more than once.
	 */
	private boolean mDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		webview = (WebView) findViewById(R.id.webview);
		probar_webview = (ProgressBar) findViewById(R.id.probar_webview);

		Bundle extras = getIntent().getExtras();
		String url = extras != null ? extras.getString("url") : null;
		if (url == null) {
			// 没有取到 request token (连不上快盘)
			Toast.makeText(this, "无法连接快盘，请稍后再试", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		webview.setWebViewClient(new WebViewClient() {
			// Two overloads of the same hook exist, one taking a String and one taking a
			// WebResourceRequest, and the WebView may call either one. Both route to
			// HandleCallback, and returning true stops the WebView from loading the custom-scheme
			// address itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return HandleCallback(url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return HandleCallback(request.getUrl().toString());
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A callback that reaches onPageStarted without passing through the override hooks
				// is caught here. Loading is stopped and the spinner is never shown.
				if (HandleCallback(url)) {
					view.stopLoading();
					return;
				}
				probar_webview.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				probar_webview.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});

		Log.e(TAG, "*********** KpAuthorizeActivity load---->" + url);
		webview.loadUrl(url);
	}

	/**
	 * 回调地址: 广播其中的 verifier 并关闭本页 (只做一次)；返回 true 表示已截获。
	 * 拒绝授权时回调里没有 verifier，只关闭本页。
	 */
	private boolean HandleCallback(String url) {
		if (url == null || !url.startsWith(MyKuaipanSync.CALLBACK_URL))
			return false;

		if (!mDone) {
			mDone = true;
			String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
			Log.e(TAG, "*********** KpAuthorizeActivity callback---->" + url);
			if (verifier != null) {
				Intent intent = new Intent(ACTION_GET_VERIFIER);
				// Restricts delivery to this app's own receivers, so the verifier is not broadcast
				// outside the package.
				intent.setPackage(getPackageName());
				intent.putExtra("veryfier", verifier);
				sendBroadcast(intent);
			}
			finish();
		}
		return true;
	}
}
