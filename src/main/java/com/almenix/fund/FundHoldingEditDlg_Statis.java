/*
 * Provides an add-or-edit screen for one fund holding that is given as a ticker and a share count.
 * The screen checks the ticker against market data and then saves the holding. The "mode" intent
 * value chooses the screen's subtitle, which of the add and edit buttons is shown, and which save
 * call runs. Typing or picking a ticker triggers a market lookup, and that lookup fills the
 * security name and price labels and turns the add button on or off. A successful save clears the
 * shared fund data's cached transaction item, signals an asset change and closes the screen.
 */
package com.almenix.fund;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almenix.R;
import com.almenix.security.AllSecurityAdapter;
import com.almenix.security.SecBaseInfor;
import com.almenix.util.ICallBack;
import com.almenix.util.ICallBack2;
import com.almenix.util.NumUtil;
import com.almenix.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

public class FundHoldingEditDlg_Statis extends UFundActivity  {
	private String mItemId;
	private Button btnAdd;
	private Button btnCancel;
	private Button btnEdit;
	private Button btnRefresh;
	
	/**
	 * Security type sent with lookups and saves; only DoAddEditItem changes it, so lookups made
	 * before a save use "0".
	 */
	private String mSecTypeId = "0";
	private FundTransInfor mTransInfor;
	/**
	 * "0" means add and "1" means edit; any other value hides both the add and the edit button.
	 */
	private String mMode = "0";  
	private SecBaseInfor mSecInfor = null;
	private SQLiteDatabase sqlite = null;
	
	View.OnClickListener BtnRefreshListener = new View.OnClickListener() {
		public void onClick(View v) {
			RefreshSecMarketInfor();
		}
	};
	
	View.OnClickListener BtnAddListener = new View.OnClickListener() {
		public void onClick(View v) {
			DoAddEditItem();
		}
	};
	
	View.OnClickListener BtnEditListener = new View.OnClickListener() {
		public void onClick(View v) {
			DoAddEditItem();
		}
		};
		
	View.OnClickListener BtnCancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	private boolean IsAddMode() {
		return mMode.equals("0");
	}
	
	private boolean IsEditMode() {
		return mMode.equals("1");
	}
		
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When an id is given, the keyboard stays hidden and the holding is loaded; with no
		// matching holding, the form starts as if new.
		mItemId = GetIntentValue("id");
		if(!StrUtil.IsNullOrEmpty(mItemId)) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			mTransInfor = mFundInfor.getTransInfor(mItemId);
		}
		
		AutoCompleteTextView atv = (AutoCompleteTextView)findViewById(R.id.edit_ticker);
		// This connection feeds the ticker suggestions and stays open until onDestroy.
		sqlite = openOrCreateDatabase(App.GetDBPath(), MODE_PRIVATE, null);
		AllSecurityAdapter adpter = new AllSecurityAdapter(this, null, 0, sqlite);
		atv.setAdapter(adpter);
		atv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				RefreshSecMarketInfor();
			}
		});
		
		if(mTransInfor != null) {
			EditText txTicker = (EditText)findViewById(R.id.edit_ticker);
			txTicker.setText(mTransInfor.Ticker);
			EditText txCurShare = (EditText)findViewById(R.id.edit_curshare);
			txCurShare.setText(NumUtil.FormatDecimal(mTransInfor.CurShare, 2));
			RefreshSecMarketInfor();
		}
		else {
			EditText txCurShare = (EditText)findViewById(R.id.edit_curshare);
			// New holdings start with a share count of 100.
			txCurShare.setText("100");
		}
		
		btnRefresh = (Button)findViewById(R.id.btn_secinfor);
		btnRefresh.setOnClickListener(BtnRefreshListener); 
		btnAdd = (Button)findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(BtnAddListener);
		btnEdit = (Button)findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(BtnEditListener);
		btnCancel = (Button)findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(BtnCancelListener);
		
		btnAdd.setVisibility((IsAddMode())?View.VISIBLE:View.GONE);
		btnEdit.setVisibility((IsEditMode())?View.VISIBLE:View.GONE);
		LinearLayout layoutTransInfor = (LinearLayout)findViewById(R.id.layout_transinfor);
		layoutTransInfor.setVisibility(View.VISIBLE);
	}
	 
	 
	@Override
	protected void onDestroy() {
		// The connection is closed before the base class finishes tearing the screen down.
		if (sqlite != null && sqlite.isOpen()) {
			sqlite.close();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void RegisterActivityOverride() {
		// The mode is read here, which is also where the subtitle and the layout are chosen.
		mMode = GetIntentValue("mode");
    	if(IsAddMode())
    		mSubTitle = "添加新持仓";
    	else if(IsEditMode())
    		mSubTitle = "修改持仓";
		RegisterActivity(R.layout.view_fund_holding_addedit_statis, FundHoldingEditDlg_Statis.class.getSimpleName(), this);
	}
	 
	
	public void RefreshSecMarketInfor() {
		TextView ticker = (TextView)findViewById(R.id.edit_ticker);
    	String strTicker = ticker.getText().toString(); 
    	// The lookup uses the current ticker text as typed, without trimming.
    	RetrieveSecMarketData(new ICallBack2() {
			@SuppressWarnings("unchecked")
			@Override
			public void execute(String response, Object secList) {
				// Any result that is not an ArrayList, null included, counts as a failed lookup
				// and leaves the labels unchanged.
				if(secList instanceof ArrayList) {  
					mSecInfor = null;
					List<SecBaseInfor> listData = (List<SecBaseInfor>) secList;
					// An empty list means the ticker is unknown, so mSecInfor stays null.
					if(listData != null && listData.size() > 0) {
						mSecInfor = listData.get(0);
					}
					RefreshSecMarketInfor(mSecInfor);
				} 
				else {
					ShowToastTip("获取证券市场信息失败！");
				}
			}
		}, strTicker, mSecTypeId);
	}
	
	public void RefreshSecMarketInfor(SecBaseInfor secInfor) {
		TextView label = (TextView)findViewById(R.id.label_secname); 
		// With no security, only the name label changes, so a price from an earlier lookup stays
		// on screen.
		if(secInfor != null) {
			label.setText(secInfor.Name);
			label = (TextView)findViewById(R.id.label_secprice);
			label.setText(NumUtil.FormatDecimal(secInfor.Price, 3));
		} 
		else {
			label.setText("不支持此证券:(");
		}
		
		// A holding can only be added after a ticker that resolves to a security.
		btnAdd.setEnabled(secInfor != null);
	}
	
	public void DoAddEditItem() {
		TextView txTicker = (TextView)findViewById(R.id.edit_ticker);
		TextView txShare = (TextView)findViewById(R.id.edit_curshare);
		String ticker = txTicker.getText().toString().trim();
		String share = txShare.getText().toString().trim();
		// The check runs on trimmed text, so an entry made only of spaces is rejected too.
		if(StrUtil.IsNullOrEmpty(ticker) || StrUtil.IsNullOrEmpty(share)) {
			ShowToastTip("请输入证券和持有份额！");
			return;
		}
		
		// Tickers that start with "OF" are treated as type "2" and all others as "0"; for example,
		// "OF000001" gives "2" and "600000" gives "0".
		mSecTypeId = (ticker.indexOf("OF") == 0)?"2":"0";
		if(IsAddMode()) {
			// Only the ticker, type and share count carry real values; the other arguments are
			// fixed placeholders.
			mDataRetriever.AddFundTransData(new ICallBack() {
				@Override
				public void execute(String response, Boolean failed) {
					if(!failed) {
						SetDataEditStatus();
						ShowToastTip(R.string.tip_fund_holding_after_add);
						finish();
					}
					else {
						ShowToastTip("添加失败！");
					}
				}
			}, "", ticker,  mSecTypeId, "1900-1-1", "0", "0", "0", "0", share, "0", "", "", "", "", "", 0); 
		}
		else if(IsEditMode()) {
			// Edit mode saves under the id the screen was opened with.
			mDataRetriever.UpdateFundTransData(new ICallBack() {
				@Override
				public void execute(String response, Boolean failed) {
					if(!failed) {
						SetDataEditStatus();
						ShowToastTip(R.string.tip_fund_holding_after_edit);
						finish();
					}
					else {
						ShowToastTip("修改失败！");
					}
				}
			}, mItemId, ticker, mSecTypeId, "1900-1-1", "0", "0", "0", "0", share, "0", "0", ""); 
		}
	}
	
	/**
	 * Clears the cached transaction item and sends the asset-change notice, so that other views
	 * pick up the saved holding.
	 */
	private void SetDataEditStatus() {
		mFundInfor.TransItemInfor = null;
		mFundInfor.OnOtherAssetChanged(true);
	}
}
