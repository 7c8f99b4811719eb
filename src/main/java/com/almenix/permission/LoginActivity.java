/*
 * Login screen. On creation it wires the login, register and network-config buttons and fills the
 * account fields from the "LoginConfig" preferences. Login checks that both fields are filled,
 * shows a progress dialog and hands the credentials to MemberUtil.MemberLogin. Its callback acts
 * on the status: "1" stores the member info, saves the app config and the remembered fields, then
 * finishes; "0" reports bad credentials; anything else reports a network failure. The register
 * button opens registration and leaves this screen.
 */
package com.almenix.permission;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almenix.AppConfigActivity;
import com.almenix.R;
import com.almenix.util.AppActivity;
import com.almenix.util.ICallBack2;
import com.almenix.util.StrUtil;

public class LoginActivity extends AppActivity {
	View  layoutLogin,layoutRegister;
	// 用户登录进入App ,也可允许进入用户注册
	Button btnLgLogin, btnLgRegister,btnNetConfig;
	private ImageView btnOptionMenu, btnNavMenu;
	
	boolean view2Load=false;
	
	TextView passView,nameView,regNameTextView;
	CheckBox autoSaveEmail,autoSavePass;
	
	/**
	 * These hold what DoLogin last read from the fields, and SaveLoginAccount persists them. That
	 * is why saving is done only after a login attempt.
	 */
	String inputPassword="",inputEmail="";
	
	Boolean isFirst, istopFirst;
	
	@Override
	protected void RegisterActivityOverride() {
		mDefTitleId = R.string.title_login;
		RegisterActivity(R.layout.view_login,
				LoginActivity.class.getSimpleName(), this);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		SetTitle("用户登录", null);
		
		InitLoginView();
	}

	@Override
	public void onKeyBack() {
		//按Back键时不做处理
	}
	
	@Override
	protected void onActivated() {// 第一时间获取用户代理信息
		// DoLogin sends mUserAgent with every login request, so it is read here when the activity
		// is activated.
		mUserAgent=App.getUserAgentValue();
	}
	
	/**
	 * Each checkbox is ticked only when its stored value is non-empty. The checkbox fields are
	 * assigned here, and SaveLoginAccount needs them, so this must run first.
	 */
	private void LoadSavedAccount()
	{
		EditText ctlAccount,ctlPass;
		ctlAccount= (EditText) findViewById(R.id.username_edit);
		ctlPass = (EditText) findViewById(R.id.password_edit);
		
		autoSaveEmail=(CheckBox) findViewById(R.id.auto_save_email);
		autoSavePass=(CheckBox) findViewById(R.id.auto_save_pass);
		
		SharedPreferences settings = getSharedPreferences("LoginConfig", MODE_PRIVATE);
		if (settings != null) {
			String email = settings.getString("LoginEmail", "");
			String pass  = settings.getString("LoginPass", "");
			autoSaveEmail.setChecked(email.equals("")?false:true);
			ctlAccount.setText(email);
			autoSavePass.setChecked(pass.equals("")?false:true);
			ctlPass.setText(pass);
		} 
	}

	/**
	 * If both boxes are unticked, everything is cleared. Otherwise each key gets its input or "",
	 * and an unticked field is blanked. For example, ticking only email saves LoginEmail as the
	 * typed address, sets LoginPass to "" and empties the password box.
	 */
	private void SaveLoginAccount()
	{
		EditText ctlAccount,ctlPass;
		ctlAccount= (EditText) findViewById(R.id.username_edit);
		ctlPass = (EditText) findViewById(R.id.password_edit);
		
		SharedPreferences settings = getSharedPreferences("LoginConfig", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if(!autoSaveEmail.isChecked()&&!autoSavePass.isChecked())
		{
			ctlAccount.setText("");
			ctlPass.setText("");
			// clear removes every key in the LoginConfig store, not only the two login keys.
			editor.clear().commit();
		}
		else
		{
			if(autoSaveEmail.isChecked())
				editor.putString("LoginEmail",inputEmail);
			else
			{
				editor.putString("LoginEmail","");
				ctlAccount.setText("");
			}

			if(autoSavePass.isChecked())
				editor.putString("LoginPass",inputPassword);
			else
			{
				editor.putString("LoginPass","");
				ctlPass.setText("");
			}
			editor.commit(); // 保存信息
		}
	}
	
	private void InitLoginView() {
		passView = (TextView) findViewById(R.id.password_view);
		nameView = (TextView) findViewById(R.id.username_view);
		
		btnLgLogin = (Button) findViewById(R.id.login);
		btnLgLogin.setOnClickListener(LgLoginListener);
		btnLgRegister = (Button) findViewById(R.id.register);
		btnLgRegister.setOnClickListener(LgRegisterListener);
		btnNetConfig=(Button) findViewById(R.id.netconfig);
		btnNetConfig.setOnClickListener(NetConfigListener);
            
		LoadSavedAccount();
	}

	View.OnClickListener NetConfigListener =new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, AppConfigActivity.class);
			startActivity(intent);
		}
	};

	View.OnClickListener LgLoginListener = new View.OnClickListener() {
		public void onClick(View v) {
			DoLogin();
		}
	};
	
	/**
	 * Email is checked before password, so when both are empty only the email message appears. The
	 * progress dialog is indeterminate and can be cancelled.
	 */
	private void DoLogin()
	{
		
		EditText ctlPass, ctlAccount;
		ctlPass = (EditText) findViewById(R.id.password_edit);
		ctlAccount = (EditText) findViewById(R.id.username_edit);

		inputPassword = ctlPass.getText().toString();
		inputEmail = ctlAccount.getText().toString();

		if (StrUtil.IsNullOrEmpty(inputEmail)) {
			Toast.makeText(this, "登录邮箱不能为空！", Toast.LENGTH_LONG).show();
		} else if (StrUtil.IsNullOrEmpty(inputPassword)) {
			Toast.makeText(this, "登录密码不能为空！", Toast.LENGTH_LONG).show();
		} else {
			mProgressDlg=ProgressDialog.show(this, "", "正在登录，请稍等 …", true, true);
			MemberUtil.MemberLogin(inputEmail, inputPassword, mUserAgent, mLoginUrl,mContext,
					new ICallBack2() {
						public void execute(String status, Object memberInfor) {

							mProgressDlg.dismiss();

							if (status.equals("1")) {
								App
										.setUserInfor((MemberInfor) memberInfor);
								// 保存有效的用户登录信息
								App.SaveAppConfig();
								
								// Saving happens only on success, so a failed attempt leaves the
								// remembered fields unchanged.
								SaveLoginAccount();
								// 登录成功后关闭登录界面
								StartMainActivity();
								
							} else if (status.equals("0")) {
								Toast.makeText(LoginActivity.this,
										"用户邮箱或者密码错误，请重新再试！",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(LoginActivity.this,
										"登录失败，请确认可以连接网络，并重新再试！",
										Toast.LENGTH_LONG).show();
							}
						}
					});
		}
	}

	/**
	 * Registration is started before this activity quits.
	 */
	View.OnClickListener LgRegisterListener = new View.OnClickListener() {
		public void onClick(View v) {
			StartRegisterActivity();
			QuitActivity();
		}
	};

	private void StartRegisterActivity() {
		Intent intent = new Intent();
		intent.setClass(mContext, RegisterActivity.class);
		startActivity(intent);
	}

	private void StartMainActivity() {
		// Finishing this activity returns the user to whatever screen started the login.
		this.finish();
	}

	/**
	 * Inflates its own copy of view_login, so its fields are separate from the activity's fields.
	 * Both buttons only log, set the title or dismiss the dialog. The blur flag is set on the
	 * window before show.
	 */
	private void UserLogin() {
		System.out.println("-------------->3");
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.view_login, null);
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("User Login")
				.setView(textEntryView).setPositiveButton(
						"OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								System.out.println("-------------->6");

								EditText userNameCtrl = (EditText) textEntryView
										.findViewById(R.id.username_edit);
								String inputUserName = userNameCtrl.getText()
										.toString();
								setTitle(inputUserName);

								EditText pwdCtrl = (EditText) textEntryView
										.findViewById(R.id.password_edit);
								String inputPwd = pwdCtrl.getText().toString();
								setTitle(inputPwd);

								System.out.println("-------------->1");
							}
						}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								System.out.println("-------------->2");
								dialog.dismiss();
							}
						}).create();
		Window window = dlg.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		dlg.show();
	}

}
