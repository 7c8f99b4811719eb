/*
 * Wires the panel's views in the constructor, which needs the activity's content view already set,
 * since it looks each view up by id and skips any that is missing. A press on login checks the
 * fields, shows a cancellable progress dialog and calls MemberUtil.MemberLogin. The reply comes
 * back to OnLoginReply, which updates the app and the panel. The screen must call onDestroy so
 * that a reply arriving after it closed is dropped.
 */
package com.almenix.permission;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almenix.AlmeNixApp;
import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.ICallBack2;
import com.almenix.util.RawActivity;
import com.almenix.util.StrUtil;

/**
 * The inline login panel (layout inc_login, id ly_login) of a screen that needs a login. It shows
 * the screen's tip, logs in with the typed e-mail and password, stores the member in the app and
 * swaps the panel for the logged-in view (ly_logined). The callback gets the login status and
 * whether the login failed.
 */
public class LoginHandler {

	private AlmeNixApp mApp;
	private RawActivity mActivity;
	private Context mContext;
	/**
	 * May be null; it is told the outcome of every reply that arrives before onDestroy.
	 */
	private ICallBack mCallBack;

	private EditText mEditEmail;
	private EditText mEditPass;

	private ProgressDialog mProgressDlg = null;
	/**
	 * Set once by onDestroy and never cleared.
	 */
	private boolean mDestroyed = false;

	public LoginHandler(AlmeNixApp app, RawActivity activity, Context context, int tipId, ICallBack callBack)
	{
		mApp = app;
		mActivity = activity;
		mContext = context;
		mCallBack = callBack;

		TextView tvTip = (TextView) mActivity.findViewById(R.id.login_tip);
		if (tvTip != null && tipId != 0)
		{
			tvTip.setText(tipId);
		}

		mEditEmail = (EditText) mActivity.findViewById(R.id.username_edit);
		mEditPass = (EditText) mActivity.findViewById(R.id.password_edit);
		LoadSavedAccount();

		View btnLogin = mActivity.findViewById(R.id.login);
		if (btnLogin != null)
		{
			btnLogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DoLogin();
				}
			});
		}

		View btnRegister = mActivity.findViewById(R.id.register);
		if (btnRegister != null)
		{
			btnRegister.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mActivity.GoToUserRegister();
				}
			});
		}

		// The panel starts in step with the login state; onResume hides it again after a logout.
		mActivity.ShowHideInlineLoginView(!StrUtil.IsNullOrEmpty(mApp.UserId()));
	}

	/**
	 * Fills in the e-mail and password that the login screen remembered, if any.
	 */
	private void LoadSavedAccount()
	{
		SharedPreferences settings = mContext.getSharedPreferences("LoginConfig", Context.MODE_PRIVATE);
		if (settings == null)
			return;
		// Only empty fields are filled, so text already in them, such as restored input, is kept.
		if (mEditEmail != null && mEditEmail.getText().length() == 0)
			mEditEmail.setText(settings.getString("LoginEmail", ""));
		if (mEditPass != null && mEditPass.getText().length() == 0)
			mEditPass.setText(settings.getString("LoginPass", ""));
	}

	private void DoLogin()
	{
		// The e-mail is trimmed but the password is not, so spaces in a password are sent as
		// typed.
		String inputEmail = mEditEmail == null ? "" : mEditEmail.getText().toString().trim();
		String inputPassword = mEditPass == null ? "" : mEditPass.getText().toString();

		if (StrUtil.IsNullOrEmpty(inputEmail))
		{
			Toast.makeText(mContext, "登录邮箱不能为空！", Toast.LENGTH_LONG).show();
			return;
		}
		if (StrUtil.IsNullOrEmpty(inputPassword))
		{
			Toast.makeText(mContext, "登录密码不能为空！", Toast.LENGTH_LONG).show();
			return;
		}

		// Cancelling this dialog with back only closes it; the request goes on and its reply is
		// still handled.
		mProgressDlg = ProgressDialog.show(mContext, "", "正在登录，请稍等 …", true, true);

		MemberUtil.MemberLogin(inputEmail, inputPassword, mApp.getUserAgentValue(),
				mApp.getHost() + mContext.getString(R.string.url_service_usermana), mContext,
				new ICallBack2() {
					public void execute(String status, Object memberInfor) {
						OnLoginReply(status, (MemberInfor) memberInfor);
					}
				});
	}

	private void OnLoginReply(String status, MemberInfor memberInfor)
	{
		// The screen may have closed while the request was running.
		if (mDestroyed)
			return;

		DismissProgressDlg();

		boolean failed = true;
		// Anything but "1" with a member counts as failed. "0" is the wrong-credentials reply;
		// anything else, including "" for a failed request, is shown as a network problem.
		if (status.equals("1") && memberInfor != null)
		{
			failed = false;
			mApp.setUserInfor(memberInfor);
			mApp.SaveAppConfig();
			// True shows the logged-in view, the same argument the constructor passes when a user
			// id is present.
			mActivity.ShowHideInlineLoginView(true);
		}
		else if (status.equals("0"))
		{
			Toast.makeText(mContext, "用户邮箱或者密码错误，请重新再试！", Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(mContext, "登录失败，请确认可以连接网络，并重新再试！", Toast.LENGTH_LONG).show();
		}

		if (mCallBack != null)
		{
			mCallBack.execute(status, failed);
		}
	}

	private void DismissProgressDlg()
	{
		if (mProgressDlg != null)
		{
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
	}

	/**
	 * Called by the screen's onDestroy: closes the progress dialog and ignores a late reply.
	 */
	public void onDestroy()
	{
		mDestroyed = true;
		DismissProgressDlg();
	}
}
