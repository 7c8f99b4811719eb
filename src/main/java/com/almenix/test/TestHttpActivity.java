/*
 * Builds on AppActivity. The constructor sets the title, RegisterActivityOverride names the
 * layout, and onCreate fills the edit box and wires the send button to RetrieveAndRefreshData,
 * which posts the request with GetWebData to mDataCenterUrl.
 */
package com.almenix.test;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.almenix.R;
import com.almenix.util.AppActivity;
import com.almenix.util.ICallBack;
import com.almenix.util.StrUtil;

/**
 * HTTP test: posts the request typed in the edit box to the data center and shows the reply text
 * as it came. Nothing is sent until 发送 is pressed.
 */
public class TestHttpActivity extends AppActivity {
	
	private static final String DEF_REQUEST = "<req action=\"get\" type=\"6\" />";
	
	private EditText mEditRequest;
	private TextView mTvResult;
	
	public TestHttpActivity() {
		super();
		mMainTitle = "HTTP测试";
	}

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_test_http, TestHttpActivity.class.getSimpleName(), this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEditRequest = (EditText) findViewById(R.id.etEdit);
		mTvResult = (TextView) findViewById(R.id.TextView_HTTP);
		// The default request is put in only when the box is empty, so text already there is kept.
		if (StrUtil.IsNullOrEmpty(mEditRequest.getText().toString())) {
			mEditRequest.setText(DEF_REQUEST);
		}
		
		Button btnSend = (Button) findViewById(R.id.Button01);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RetrieveAndRefreshData();
			}
		});
	}
	
	@Override
	protected Boolean NeedGetData() {
		return false;
	}
	
	//	发送请求并显示返回内容
	@Override
	public void RetrieveAndRefreshData() {
		String post = mEditRequest.getText().toString().trim();
		if (StrUtil.IsNullOrEmpty(post)) {
			ShowToastTip("请输入请求内容！");
			return;
		}
		// Cleared first so the reply to an earlier request is not mistaken for this one while the
		// request runs.
		mTvResult.setText("");
		GetWebData(mDataCenterUrl, post, new ICallBack() {
			@Override
			public void execute(String data, Boolean isFail) {
				// A null isFail counts as success, and an empty reply shows a placeholder instead
				// of a blank view.
				if (isFail != null && isFail) {
					mTvResult.setText("请求失败：" + mDataCenterUrl);
				} else {
					mTvResult.setText(StrUtil.IsNullOrEmpty(data) ? "（无返回内容）" : data);
				}
			}
		});
	}
}
