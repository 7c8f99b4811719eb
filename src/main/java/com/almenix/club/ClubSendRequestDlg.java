/*
 * Screen for sending a club invitation: onCreate reads the club id from the launching intent and
 * wires the two buttons, and the OK button hands the typed text and that id to
 * SendingRequestEmail. The callback closes the screen only when sending succeeds.
 */
package com.almenix.club;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.almenix.R;
import com.almenix.util.ICallBack;

//添加成员
public class ClubSendRequestDlg extends ClubActivity {
	
	Button btnOk;
	Button btnCancel;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SetTitle("邀请好友加入俱乐部", null);
		
		// mCid must be set here, before any click, because DoRequest passes it to the request as
		// the club id.
		this.mCid = this.GetIntentValue("cid");
		
		btnOk = (Button)findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(BtnOkListener);
		
		btnCancel = (Button)findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(BtnCancelListener);
	}

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_club_sendingrequest, 
				ClubSendRequestDlg.class.getSimpleName(), this);
	}
	
	View.OnClickListener BtnOkListener = new View.OnClickListener() {			
		public void onClick(View v) {
			DoRequest();
		}
	};
	
	View.OnClickListener BtnCancelListener = new View.OnClickListener() {			
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Reads the edit_title text at click time, so the latest input is sent. A failure only shows a
	 * toast and leaves the dialog open, so the user can retry without retyping.
	 */
	public void DoRequest() {
		EditText txTitle = (EditText)findViewById(R.id.edit_title);
		
		this.SendingRequestEmail(new ICallBack(){
			public void execute(String response, Boolean failed) {
				if(!failed) {
					ShowToastTip("发送成功！");
					finish();
				}else {
					ShowToastTip("发送失败！");
				}
			}
			
		}, this.mCid, txTitle.getText().toString());
	}
}
