/*
 * Registers a new account by reading an e-mail address and a password entered twice, checking them
 * locally, and then posting a register request to mLoginUrl through WebRequester. While the
 * request runs, a progress dialog is shown; it is kept in a field so the reply callback can
 * dismiss it. The JSON reply decides the outcome. On status "1" the returned account details are
 * stored on the application object and the main screen opens; every other status only shows a
 * toast and leaves this screen open.
 */
package com.almenix.permission;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.almenix.AlmeNixApp;
import com.almenix.NavMainActivity;
import com.almenix.R;
import com.almenix.util.AppActivity;
import com.almenix.util.StrUtil;
import com.almenix.util.WebRequester;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppActivity {
	@Override
	protected void RegisterActivityOverride() {
		// The default title id is set before the layout and screen name are handed to the base
		// class.
		mDefTitleId = R.string.title_register;
		RegisterActivity(R.layout.view_register, RegisterActivity.class.getSimpleName(), this);
	}

	ProgressDialog dialog = null;
	String inputPassword = "";
	String inputEmail = "";

	Button btnNetConfig;
	Button btnRgLogin;
	Button btnRgRegister;

	TextView regNameTextView;
	TextView passView;
	TextView nameView;
	View layoutLogin;

	View layoutRegister;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetTitle("注册新用户", null);
		
		regNameTextView = (TextView) findViewById(R.id.username_view);

		btnRgRegister = (Button) findViewById(R.id.register);
		btnRgRegister.setOnClickListener(RgRegisterListener);

		btnRgLogin = (Button) findViewById(R.id.login);
		btnRgLogin.setOnClickListener(RgLoginListener);
	}

	/**
	 * The login button does not open a login screen; it only leaves this one through QuitActivity.
	 */
	View.OnClickListener RgLoginListener = new View.OnClickListener() {
		public void onClick(View v) {
			QuitActivity();
		}
	};

	// 跳转到主页面
	private void StartMainActivity() {
		Intent intent = new Intent();
		intent.setClass(mContext, NavMainActivity.class);
		startActivity(intent);
	}

	/**
	 * The checks run in a fixed order: e-mail, then a non-empty password, then a matching
	 * confirmation. The first one that fails shows a toast and returns, so no request is sent.
	 */
	View.OnClickListener RgRegisterListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EditText account = (EditText) RegisterActivity.this
					.findViewById(R.id.username_edit);

			EditText password1 = (EditText) RegisterActivity.this
					.findViewById(R.id.password_edit);

			EditText password2 = (EditText) RegisterActivity.this
					.findViewById(R.id.password_edit2);

			inputEmail = account.getText().toString();
			inputPassword = password1.getText().toString();
			String pass2 = password2.getText().toString();

			if (StrUtil.IsNullOrEmpty(inputEmail)
					|| !EmailIsValid(inputEmail)) {
				ShowToastTip2("登录邮箱不能为空，且必须为Email格式！");
				return;
			}

			if (StrUtil.IsNullOrEmpty(inputPassword)) {
				ShowToastTip2("登录密码不能为空！");
				return;
			}

			if (!inputPassword.equals(pass2)) {
				ShowToastTip2("登录密码和确认密码不相等，请修改密码！");
				return;
			}
			
			// The password is HTML-encoded, so a quote becomes &quot; and cannot close the
			// attribute. The e-mail goes in as typed, but EmailIsValid has already limited it to
			// word characters, dots and one @.
			String strReq = "<req " + "action=\"register\" " + "email=\""
					+ inputEmail + "\" " + "pass=\"" + TextUtils.htmlEncode(inputPassword) + "\" />";
			
			// The dialog is indeterminate and can be cancelled. It is stored in the field so the
			// reply callback can dismiss it.
			dialog = ProgressDialog.show(RegisterActivity.this, ""
					, "正在注册，请稍等 …", true, true);
			
			// The Handler is bound to the looper of the thread running onClick, which is the UI
			// thread, and WebRequester is given this Handler.
			Handler handler = new Handler();
			WebRequester request = new WebRequester(handler, mUserAgent);
			request.PostRequest(mLoginUrl, strReq, new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					
					// These start empty. If the reply is not JSON, or a key is missing, getString
					// throws and the remaining values stay empty. Because status is read near the
					// end, a missing earlier key leaves it "" and the general failure toast is
					// shown.
					String uid = "", name = "", password = "", email = "";
					String sessionid = "", status = "", accCode = "";
					try {
						JSONObject jsonObject = new JSONObject(request.ResponseResult);
						uid = jsonObject.getString("uid");
						name = jsonObject.getString("name");
						password = jsonObject.getString("password");
						email = jsonObject.getString("email");
						sessionid = jsonObject.getString("sessionid");
						status = jsonObject.getString("status");
						accCode = jsonObject.getString("accesscode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// "1" means success and "0" means the e-mail is already registered. Anything
					// else, including "" after a parse failure, is treated as a general failure.
					if (status.equals("1")) {
						AlmeNixApp appState = ((AlmeNixApp) getApplicationContext());
						appState.setUserInfor(uid, name, password, email, sessionid, accCode);
						ShowToastTip("注册成功！");
						StartMainActivity();
					} else if (status.equals("0")) {
						ShowToastTip("用户邮箱已经被注册，请使用其他邮箱地址！");
					} else {
						ShowToastTip("注册失败，请确认输入正确的邮箱格式，网络可用，并重新再试！");
					}
				}
			});
		}
	};

	/**
	 * matches() must cover the whole string, so text before or after a valid address makes the
	 * check fail.
	 */
	private boolean EmailIsValid(String email) {
		String check = "\\w+(\\.\\w+)*@\\w+(\\.\\w+)+";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}
}
