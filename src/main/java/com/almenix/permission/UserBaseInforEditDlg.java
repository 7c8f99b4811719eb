/*
 * Edits the current member's profile. RetrieveAndRefreshData loads the member record for mUid
 * through MemberUtil, copies it into the shared mUserInfor and fills the text boxes. OK builds a
 * saveinfor request from the trimmed, HTML-encoded boxes and posts it through GetWebData. The
 * reply status either writes the saved values back into mUserInfor and closes the screen, or shows
 * a reason and keeps the screen open so the input can be corrected.
 */
package com.almenix.permission;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.almenix.R;
import com.almenix.util.AppActivity;
import com.almenix.util.ICallBack;
import com.almenix.util.ICallBack2;

import org.json.JSONException;
import org.json.JSONObject;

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
		
		// The status passed to the callback is ignored and obj is cast to MemberInfor. A null obj
		// reaches RefreshUserInfor, which then returns without changes.
		MemberUtil.GetMemberInfor(mUid, mUserAgent, mLoginUrl, mContext,
			new ICallBack2() {
				@Override
				public void execute(String status, Object obj) {
					RefreshUserInfor((MemberInfor) obj);	
				}
			}
		);
	}

	protected void RefreshUserInfor(MemberInfor infor) {
		// If either object is null, nothing is copied and the boxes keep what they already held.
		if (mUserInfor == null || infor == null)
			return;

		// mUserInfor is updated before the boxes, so the shared record and the screen show the
		// same values. The member's Name is shown in the title box.
		mUserInfor.Name = infor.Name;
		mUserInfor.Email = infor.Email;
		mUserInfor.Phone = infor.Phone;
		mUserInfor.QQ = infor.QQ;
		mUserInfor.MSN = infor.MSN;
		mUserInfor.Address = infor.Address;
		
		txTitle.setText(mUserInfor.Name);
		txPhone.setText(mUserInfor.Phone);
		txQQ.setText(mUserInfor.QQ);
		txMsn.setText(mUserInfor.MSN);
		txEmail.setText(mUserInfor.Email);

		txAddress.setText(mUserInfor.Address);
	}
	
	View.OnClickListener BtnOkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DoAddEditItem();
		}
	};

	/**
	 * Saves the boxes through the user service's saveinfor (the URL carries the access code). On
	 * status "1" the reply's details go into mUserInfor and the screen closes; "2" means the
	 * e-mail belongs to another member. The mobile box has no field of its own and is not sent.
	 */
	public void DoAddEditItem() {
		// Every value goes through encoding: uid directly, the boxes through Attr. For example, a
		// name typed as A "B" is sent as A &quot;B&quot;.
		String post = "<req action=\"saveinfor\" uid=\"" + TextUtils.htmlEncode(mUid)
				+ "\" name=\"" + Attr(txTitle) + "\" email=\"" + Attr(txEmail)
				+ "\" phone=\"" + Attr(txPhone) + "\" qq=\"" + Attr(txQQ)
				+ "\" msn=\"" + Attr(txMsn) + "\" address=\"" + Attr(txAddress) + "\" />";
		GetWebData(mLoginUrl, post, new ICallBack() {
			@Override
			public void execute(String data, Boolean isFail) {
				// reply stays null both when the transport reports a failure and when the data is
				// not valid JSON. The status then becomes "" and falls through to the generic
				// failure tip.
				JSONObject reply = null;
				try {
					reply = isFail ? null : new JSONObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String status = reply == null ? "" : reply.optString("status", "");
				if (status.equals("1")) {
					if (mUserInfor != null) {
						// optString with an empty default means a field missing from the reply
						// blanks that member of mUserInfor instead of keeping its old value.
						mUserInfor.Name = reply.optString("name", "");
						mUserInfor.Email = reply.optString("email", "");
						mUserInfor.Phone = reply.optString("phone", "");
						mUserInfor.QQ = reply.optString("qq", "");
						mUserInfor.MSN = reply.optString("msn", "");
						mUserInfor.Address = reply.optString("address", "");
					}
					ShowToastTip("保存成功！");
					// Only a successful save closes the screen; the other statuses leave the boxes
					// for correction.
					finish();
				} else if (status.equals("2")) {
					ShowToastTip("该邮箱已经被其他用户使用，请使用其他邮箱地址！");
				} else if (status.equals("-1")) {
					ShowToastTip("邮箱必须为Email格式！");
				} else {
					HandleFailedTip(false, "保存失败", null);
				}
			}
		});
	}

	/**
	 * Trims leading and trailing whitespace, then encodes the text, so "  x<y " becomes "x&lt;y".
	 */
	private static String Attr(EditText box) {
		return TextUtils.htmlEncode(box.getText().toString().trim());
	}

	/**
	 * Cancel closes the screen without sending anything.
	 */
	View.OnClickListener BtnCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
