/*
 * Shows a help screen in the about layout. It sets the window title from the app title and the
 * installed version name, and loads the bundled Help_App.html page into a WebView with JavaScript
 * enabled. Touching the return image closes the screen, and releasing a touch on the website line
 * opens mWebUrl in an external viewer. mWebUrl is filled in onCreate before either listener is
 * attached.
 */
package com.almenix.help;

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

import com.almenix.R;
import com.almenix.util.RawActivity;

public class HelpAppActivity extends RawActivity {

	protected WebView mWebView;
	private ImageView btnClose;
	private TextView txWebsite;
	
	private String mWebUrl = "";

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_about);
		
		mWebUrl = getString(R.string.url_website);
		
		// show version
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			String packageName = info.packageName;
			int verCode = info.versionCode;
			String verName = info.versionName;		

			String title = getString(R.string.app_title);
			// If the package lookup throws, the exception is only printed and the title is left as
			// it was.
			this.setTitle("关于 " + title + " " + verName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
        mWebView = (WebView)findViewById(R.id.wv);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("file:///android_asset/Help_App.html");
        
		btnClose = (ImageView)findViewById(R.id.Return);
		final Activity activity = this;
		btnClose.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This closes on the first touch event of any kind, so a press already finishes
				// the activity, unlike the website line, which waits for release.
				activity.finish();
				return true;
			}
		});
		
		txWebsite = (TextView)findViewById(R.id.version_main);
		txWebsite.setText("官方网站：" + mWebUrl);
		txWebsite.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Down and move events are consumed without action, so the viewer starts once per
				// tap, on ACTION_UP.
				if (event.getAction() != MotionEvent.ACTION_UP)
					return true;
				Uri uri = Uri.parse(mWebUrl);  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				
				return true;
			}
		});
		
	}
	
	
}
