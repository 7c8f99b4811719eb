/*
 * Dialog activity that creates a portfolio, or renames one when a "fid" extra was passed. onCreate
 * reads that id, pre-fills the name from the cached portfolio when one is found, and sets the
 * title. OK runs DoAddEditItem, which validates the trimmed name and sends an add or update
 * request through mDataRetriever. On success it clears the cached portfolio list, shows a toast
 * and closes.
 */
package com.almenix.security;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.StrUtil;

public class InvestmentListCreateDlg extends SecurityActivity {

	Button btnOk;
	Button btnCancel;

	private String mItemId;

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_sec_newinvestmentlist,
				InvestmentListCreateDlg.class.getSimpleName(), this);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Null or empty when opened by LoadAddDlg; set to the portfolio's fid when opened by
		// LoadEditDlg.
		mItemId = GetIntentValue("fid");

		if (!StrUtil.IsNullOrEmpty(mItemId)) {
			InvestmentListInfor infor = mUserInfor.getInvestmentList(
					mItemId);
			// If the id is not in the cache, the field stays blank but the dialog is still in edit
			// mode.
			if (infor != null) {
				TextView tx = (TextView) findViewById(R.id.edit_title);
				tx.setText(infor.Name);
			}

			this.SetTitle("修改投资组合信息", null);
		} else
			this.SetTitle("创建投资组合", null);

		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(BtnOkListener);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(BtnCancelListener);
	}

	View.OnClickListener BtnOkListener = new View.OnClickListener() {
		public void onClick(View v) {
			DoAddEditItem();
		}
	};

	View.OnClickListener BtnCancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	public void DoAddEditItem() {
		// The mode is re-derived from mItemId on each click: null or empty means create, anything
		// else means update that id.
		final Boolean isAdd = StrUtil.IsNullOrEmpty(mItemId);
		EditText txTitle = (EditText) findViewById(R.id.edit_title);
		String title = txTitle.getText().toString().trim();

		// A name of only spaces trims to empty and is rejected with a toast before any request.
		if (StrUtil.IsNullOrEmpty(title)) {
			ShowToastTip("请输入投资组合名称！");
			return;
		}

		if (isAdd) {
			mDataRetriever.AddInvestmentList(new ICallBack() {
				public void execute(String response, Boolean failed) {
					if (!failed) {
						SetDataEditStatus();
						ShowToastTip("创建成功！");
						finish();
					} else
						HandleFailedTip(failed, "创建失败！", null);
				}
			}, title);
		} else {
			mDataRetriever.UpdateInvestmentList(new ICallBack() {
				public void execute(String response, Boolean failed) {
					if (!failed) {
						SetDataEditStatus();
						ShowToastTip("修改成功！");
						finish();
					} else
						HandleFailedTip(failed, "修改失败！", null);
				}
			}, mItemId, title);
		}
	}

	/**
	 * The cache is cleared rather than patched, so the new or changed name appears only after the
	 * list is fetched again.
	 */
	private void SetDataEditStatus() {
		mUserInfor.ClearInvestmentList();
	}
}
