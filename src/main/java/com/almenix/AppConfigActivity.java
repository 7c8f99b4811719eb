/*
 * Preferences screen for the browser user agent and, in manager mode, a local-server switch.
 * onCreate binds the spinner to agentNames, fills AgentMap with a header string for each display
 * name, and calls onActivated to select the stored key; each selection stores the chosen name in
 * mAgentKey. Save runs DoBeforeQuit, which hands the checkbox state and the mapped agent string to
 * App and persists the config, then quits; Cancel quits without writing anything.
 */
package com.almenix;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.almenix.util.AppActivity;
import com.almenix.util.UIUtil;

import java.util.HashMap;
import java.util.Map;

public class AppConfigActivity extends AppActivity {
	private Spinner spinner;
	private Button btnSave;
	private Button btnCancel;
	private ArrayAdapter<String> adapter; 
	private Spinner uiModeList;
	private ArrayAdapter<String> uiModeAdapter; 

	
	//配置：定制UA
	private static final String[] agentNames = {
		"不设置", "谷歌Nexus One", "苹果iPhone", "苹果iPad", "UC浏览器" ,"QQ浏览器" , "J2me/MIDP2.0"};
	/**
	 * Names reported by UiModeSelectedListener, indexed by list position.
	 */
	private static final String[] mUiModes = {
		"Web", "App"};

	
	/**
	 * Display name of the selected agent; stays null until the spinner reports a selection, and
	 * since no null key is put in AgentMap, the save step then leaves the agent unchanged.
	 */
	protected String mAgentKey;
	protected String mUiMode;
	/**
	 * Keys must match agentNames exactly, because the save step looks up the spinner's display
	 * text here.
	 */
	private final Map<String, String> AgentMap = new HashMap<String, String>();
	
	@Override
	protected void RegisterActivityOverride()
	{
		RegisterActivity(
				R.layout.view_app_config,
				AppConfigActivity.class.getSimpleName(), 
				this);
	}

	public AppConfigActivity() {
		super();
		// Assigned in the constructor so the title is ready before onCreate runs.
		mMainTitle = "首选项设置";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// spinner下拉List为用户代理（UA）列表。
		spinner = (Spinner) findViewById(R.id.list_useragent);
		// 将可选内容与ArrayAdapter连接
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, agentNames);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter添加到spinner中
		spinner.setAdapter(adapter);
		// 添加事件监听
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		// 显示下拉列表
		spinner.setVisibility(View.VISIBLE);
		
		// 保存按钮添加响应事件
		btnSave = (Button) findViewById(R.id.btnSave);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSave.setOnClickListener(SaveListener);
		btnCancel.setOnClickListener(CancelListener);

		//配置各项对应的 UA
		AgentMap.put("不设置", "");
		// Filled in onCreate; it only has to be complete by the time Save is pressed.
		AgentMap.put("谷歌Nexus One",
						 "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		AgentMap.put("苹果iPhone",
						 "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16");
		AgentMap.put("苹果iPad",
						 "Mozilla/5.0 (iPad; U; CPU OS 3_2_2 like Mac OS X; en-us) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B500 Safari/531.21.10");
		AgentMap.put("UC浏览器",
						 "NOKIA5700/UCWEB7.0.2.37/28/999");
		AgentMap.put("QQ浏览器", 
						 "Nokia5700AP23.01/SymbianOS/9.1 Series60/3.0");
		AgentMap.put("J2me/MIDP2.0", 
				        "J2me/MIDP2.0");
		
		// 从配置取本地服务机设置。
		if (App.IsManagerMode())
		{
			// These views are shown only in manager mode, and DoBeforeQuit reads the checkbox
			// under the same condition.
			LinearLayout lyLocalMode = (LinearLayout) findViewById(R.id.ly_local);
			lyLocalMode.setVisibility(View.VISIBLE);
			CheckBox localMode = (CheckBox) findViewById(R.id.chk_local);
			localMode.setChecked(App.IsLocalServer());
		}
		
		// 页面激活事件
		onActivated();
	}

	// 页面激活事件：更新显示的界面
	@Override
	protected void onActivated() {
		
		// 从配置文件取UA值，
		final String userAgentKey = App.getUserAgentKey();
		// Runs from onCreate and again on each later activation, so the spinner follows the stored
		// agent key.
		UIUtil.setSelection(spinner, userAgentKey, agentNames);
	}
	


	// 保存事件处理函数
	View.OnClickListener SaveListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Settings are written first, then the activity closes.
			DoBeforeQuit();
			QuitActivity();
		}
	};
	
	
	@Override
	protected void DoBeforeQuit() {
        // 将配置修改保存。
		if (App.IsManagerMode())
		{
			CheckBox localMode = (CheckBox) findViewById(R.id.chk_local);
			// The checkbox state is passed straight to App.LoadServerHost.
			App.LoadServerHost(localMode.isChecked());
		}
		
		// 设置：UA用户代理
		if (AgentMap.containsKey(mAgentKey)) {
			String agentValue = AgentMap.get(mAgentKey);
			App.setUserAgent(mAgentKey, agentValue);
		}

		// 保存本地
		App.SaveAppConfig();
	}
	
	// 取消事件处理函数
	View.OnClickListener CancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			// DoBeforeQuit is skipped here, so changes on the screen are dropped.
			QuitActivity();
		}
	};

	// 选择UA类型事件处理
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// pos indexes agentNames directly because the adapter was built from the same array.
			mAgentKey = agentNames[pos];
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	// 选择UI模式事件处理
	class UiModeSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			mUiMode = mUiModes[pos];
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}


	// UA选择事件处理
	private AdapterView.OnItemSelectedListener mSpinnerListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			mAgentKey = agentNames[position];
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
}
