package com.almenix.permission;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.almenix.R;
import com.almenix.util.AppActivity;
import com.almenix.util.ICallBack2;

/**
 * Screen for editing basic user details. The text boxes are filled from member info fetched in
 * RetrieveAndRefreshData.
 */
public class UserBaseInforEditDlg extends AppActivity {
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_user_baseinfor_edit, UserBaseInforEditDlg.class.getSimpleName(), this);
	}

	EditText txTitle;
	EditText txPhone;
	EditText txMobile;
	EditText txQQ;
	EditText txMsn;
	EditText txEmail;
	EditText txAddress;

	Button btnOk;
	Button btnCancel;

	boolean mIsAdd = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		txTitle = (EditText) findViewById(R.id.edit_title);
		txPhone = (EditText) findViewById(R.id.edit_phone);
		txMobile = (EditText) findViewById(R.id.edit_mobile);
		txQQ = (EditText) findViewById(R.id.edit_qq);
		txMsn = (EditText) findViewById(R.id.edit_msn);
		txEmail = (EditText) findViewById(R.id.edit_email);
		txAddress = (EditText) findViewById(R.id.edit_address);

		SetTitle("修改我的基本信息", null);

		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(BtnOkListener);

		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(BtnCancelListener);

	}

	private void SetDataEditStatus() {
	}

	@Override
	protected Boolean NeedGetData() {
		return true;
	}
	
	@Override
	public void RetrieveAndRefreshData() {
		
		// The callback's object is cast to MemberInfor. A null result is ignored by
		// RefreshUserInfor.
		MemberUtil.GetMemberInfor(mUid, mUserAgent, mLoginUrl, mContext,
			new ICallBack2() {
				@Override
				public void execute(String uid, Object obj) {
					RefreshUserInfor((MemberInfor) obj);	
				}
			}
		);
	}

	protected void RefreshUserInfor(MemberInfor infor) {
		// If either is null, both the stored info and the text boxes are left unchanged.
		if (mUserInfor == null || infor == null)
			return;

		// Only Name, QQ, MSN and Address come from the fetched info. Email and Phone keep the
		// values already held in mUserInfor.
		mUserInfor.Name = infor.Name;
		mUserInfor.QQ = infor.QQ;
		mUserInfor.MSN = infor.MSN;
		mUserInfor.Address = infor.Address;
		
		txTitle.setText(mUserInfor.Name);
		txPhone.setText(mUserInfor.Email);
		txMobile.setText(mUserInfor.Phone);
		txQQ.setText(mUserInfor.QQ);
		txMsn.setText(mUserInfor.MSN);

		txAddress.setText(mUserInfor.Address);
	}
	
	View.OnClickListener BtnOkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DoAddEditItem();
		}
	};

	public void DoAddEditItem() {
	}

	View.OnClickListener BtnCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
