/*
 * Shows the about screen: onCreate reads the installed package's version name to build the window
 * title, loads a bundled HTML page into a WebView with JavaScript enabled, and wires two touch
 * handlers. The close image finishes the activity, while the website label opens mWebUrl in an
 * external viewer through an ACTION_VIEW intent.
 */
package com.almenix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.almenix.util.RawActivity;

public class AboutAppActivity extends RawActivity {

	private ImageView btnClose;
	private TextView txWebsite;

	final Activity activity = this;
	protected WebView mWebView;
	private String mWebUrl = "";

	/** 在Activity的生命周期的初始化，即onCreate() */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 将一个View资源文件在该Activity中显示
		setContentView(R.layout.view_about);
		// Read before the website label is filled and before its touch handler parses it.
		mWebUrl = getString(R.string.url_website);
		PackageManager pManager = getPackageManager();
		PackageInfo pInfo;
		try {
			pInfo = pManager.getPackageInfo(getPackageName(), 0);
			// 程序包名称
			String packageName = pInfo.packageName;
			// 程序版本号
			int verCode = pInfo.versionCode;
			// 程序版本名称
			String verName = pInfo.versionName;

			String name = getString(R.string.app_title);
			// If the package lookup throws, the catch below only prints the stack trace, so the
			// title is left as it was.
			setTitle("关于 " + name + " " + verName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mWebView = (WebView) findViewById(R.id.wv);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.loadUrl("file:///android_asset/About_App.html");

		btnClose = (ImageView) findViewById(R.id.Return);
		// Reacts to any touch action, including the first ACTION_DOWN, and returns true so the
		// event is consumed.
		btnClose.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				activity.finish();
				return true;
			}
		});

		txWebsite = (TextView) findViewById(R.id.version_main);
		txWebsite.setText("官方网站：" + mWebUrl);
		txWebsite.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move events are consumed without action, so the browser is started once
				// per tap, when the finger lifts, rather than several times per gesture.
				if (event.getAction() != MotionEvent.ACTION_UP)
					return true;
				Uri uri = Uri.parse(mWebUrl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				return true;
			}
		});

	}
}
