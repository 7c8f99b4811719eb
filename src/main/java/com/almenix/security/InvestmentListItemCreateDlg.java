/*
 * Dialog activity that adds a security to the portfolio whose "fid" came in the intent. onCreate
 * opens the local data.db3 database and attaches an AllSecurityAdapter to the text field, so typed
 * text suggests matching security titles. onDestroy closes that database. OK sends the trimmed
 * text and the portfolio id through mDataRetriever; on success it empties that portfolio's cached
 * items and closes.
 */
package com.almenix.security;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.StrUtil;

public class InvestmentListItemCreateDlg extends SecurityActivity {

	Button btnOk;
	Button btnCancel;

	private String mItemId;

	AutoCompleteTextView txTitle;
	SQLiteDatabase sqlite = null;

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_sec_newinvestmentlistitem,
				InvestmentListItemCreateDlg.class.getSimpleName(), this);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.SetTitle("添加证券到组合", null);
		mItemId = GetIntentValue("fid");

		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(BtnOkListener);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(BtnCancelListener);

		txTitle = (AutoCompleteTextView) findViewById(R.id.edit_title);

		String path = getFilesDir().toString() + "/data.db3";
		// MODE_PRIVATE keeps the file private to this app, and the database is created if it does
		// not exist yet.
		sqlite = openOrCreateDatabase(path, MODE_PRIVATE, null);

		// The adapter starts with a null cursor and column 0, which is title in its query, so
		// suggestions appear only once filtering runs.
		AllSecurityAdapter adpter = new AllSecurityAdapter(this, null, 0,
				sqlite);// 新建适配器

		txTitle.setAdapter(adpter);

	}

	@Override
	protected void onDestroy() {
		// The database stays open for the adapter's background queries, so it is closed only here;
		// the isOpen check guards against closing it twice.
		if (sqlite != null && sqlite.isOpen()) {
			sqlite.close();
		}
		super.onDestroy();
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
		// The text sent is whatever the field holds, whether picked from the suggestions or typed
		// freely.
		final String title = txTitle.getText().toString().trim();

		if (StrUtil.IsNullOrEmpty(title)) {
			ShowToastTip("请输入证券，您可先输入名称、代码、或拼音首字母组合，再从提示列表中选择！");
			return;
		}

		mDataRetriever.AddInvestmentListItem(new ICallBack() {
			public void execute(String response, Boolean failed) {
				if (!failed) {
					SetDataEditStatus();
					ShowToastTip("添加成功！");
					finish();
				} else
					HandleFailedTip(failed, "添加失败！", null);
			}
		}, mItemId, title);
	}

	/**
	 * Only this portfolio's cached items are cleared; its list entry, including ItemNum, is left
	 * as it was.
	 */
	private void SetDataEditStatus() {
		InvestmentListInfor infor = mUserInfor.getInvestmentList(mItemId);
		if (infor != null) {
			infor.Items.clear();
		}
	}
}
