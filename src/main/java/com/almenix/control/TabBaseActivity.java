/*
 * Base tab screen: onCreate installs a custom title bar when the window allows it, otherwise plain
 * content, then sets the title from GetTitle. It then has subclasses add tabs through CreateTabs
 * and createTab, and finally selects the tab named by the launching intent's "sel" extra.
 * Subclasses set mLayoutId before onCreate runs and override the hook methods; mTabHost is usable
 * only from CreateTabs onward.
 */
package com.almenix.control;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.almenix.R;
import com.almenix.util.NumUtil;
import com.almenix.util.StrUtil;

public class TabBaseActivity extends TabActivity {
	TabHost mTabHost;
	Drawable mTabImage = null;

	// title controls
	private TextView mTitleText, mTitleTip;
	private ImageView mTitleImage;
	/**
	 * Layout resource passed to setContentView; it stays 0 unless a subclass assigns it before
	 * onCreate.
	 */
	protected int mLayoutId = 0;
	private Button mBtnBack;// back button

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// custom title bar
		if (!InitCustomTitle()) {
			setContentView(mLayoutId);
		}

		SetTitle(GetTitle());

		// Assigned before CreateTabs because createTab adds its specs to this host.
		mTabHost = getTabHost(); // The activity TabHost
		CreateTabs();

		// select one page by default
		mTabHost.setCurrentTab(GetDefSelected());
	}

	public void QuitActivity() {
		finish();
	}

	public boolean NeedBackButton() {
		return true;
	}

	public boolean InitCustomTitle() {
		// The feature request must come before setContentView, and setFeatureInt after it, or the
		// custom title cannot be applied.
		try {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		} catch (Exception ex) {
			return false;
		}

		setContentView(mLayoutId);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar);

		mTitleImage = (ImageView) findViewById(R.id.title_image_right);
		mTitleText = (TextView) findViewById(R.id.title_text_left);
		mTitleTip = (TextView) findViewById(R.id.title_text_right);

		mTitleTip.setText(""); // clear tip

		// back button
		if (NeedBackButton()) {
			// reserved back button
			mBtnBack = (Button) findViewById(R.id.title_btn_back);
			if (mBtnBack != null) {
				mBtnBack.setVisibility(View.VISIBLE);

				mBtnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}

		return true;
	}

	public void SetTitle(String title) {
		// mTitleText is null when the custom title was not installed, so the window's standard
		// title is used instead.
		if (mTitleText != null) {
			mTitleText.setText(title);
		} else {
			setTitle(title);
		}
	}

	protected void CreateTabs() {
		// implemented in sub classes
	}

	protected int GetDefSelected() {
		// GetIntentValue yields "" when there are no extras, and Bundle.getString yields null for
		// a missing key, so both cases fall through to tab 0; "2" selects the third tab.
		String sel = GetIntentValue("sel");
		if (!StrUtil.IsNullOrEmpty(sel)) {
			return NumUtil.ParseInt(sel);
		}
		return 0;
	}

	protected String GetTitle() {
		return "";
	}

	protected void createTab(String tabTag, String text, Intent intent) {
		mTabHost.addTab(mTabHost.newTabSpec(tabTag)
				.setIndicator(createTabView(text)).setContent(intent));
	}

	protected View createTabView(String text) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator,
				null);
		TextView tv = (TextView) view.findViewById(R.id.tv_tab);
		tv.setText(text);
		return view;
	}

	public String GetIntentValue(String name) {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle b = intent.getExtras();
			if (b != null) {
				return b.getString(name);
			}
		}
		return "";
	}

}
