/*
 * Activity for recording a trade on a fund holding: it adds, copies, edits or closes a
 * transaction, or creates a new related transaction from an existing one. RegisterActivityOverride
 * reads the mode from the intent, and onCreate uses that mode to show the matching button and
 * layout sections. When an id is passed, onCreate loads that transaction and fills the fields from
 * it. A ticker lookup sets mSecInfor, and RefreshCharge needs mSecInfor before it can recompute
 * fees as prices, shares or spinners change. Every submit button goes through DoAddEditItem, which
 * picks an mDataRetriever call by mode and finishes the activity on success.
 */
package com.almenix.fund;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.almenix.R;
import com.almenix.security.AllSecurityAdapter;
import com.almenix.security.SecBaseInfor;
import com.almenix.util.ICallBack;
import com.almenix.util.ICallBack2;
import com.almenix.util.NumUtil;
import com.almenix.util.StrUtil;
import com.almenix.util.UIUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FundHoldingEditDlg_Trans extends UFundActivity {
	private Spinner spTransType, spNewTransType;
	private EditText etTransPrice, etNewTransPrice;
	private EditText etTransShare, etNewTransShare;
	private EditText etTransCharge;

	private Button btnAdd, btnEdit, btnCancel, btnClose, btnNewRel, btnRefresh;

	/**
	 * Id of the transaction being edited, copied, closed or extended, taken from the intent; when
	 * it is empty, no transaction is loaded and the form starts from defaults.
	 */
	private String mItemId;
	/**
	 * Passed to RetrieveSecMarketData and the save calls; DoAddEditItem resets it to "2" for
	 * tickers starting with "OF" and to "0" otherwise.
	 */
	private String mSecTypeId = "0";
	private String mTransTypeId = "0";
	/**
	 * "0" add, "1" edit, "2" copy, "3" new related transaction, "4" close only, as tested by the
	 * Is*Mode helpers below.
	 */
	private String mMode = "0"; // 0, 1, 2, 3, 4
	/**
	 * First result of the latest market lookup; while it is null, RefreshCharge does nothing and
	 * the Add button stays disabled.
	 */
	private SecBaseInfor mSecInfor = null;
	/**
	 * Opened in onCreate for the ticker autocomplete adapter and closed in onDestroy.
	 */
	private SQLiteDatabase sqlite = null;

	/**
	 * Parallel with mTransTypeValues: a spinner position indexes both arrays, so their order must
	 * match; value "0" is treated as a buy.
	 */
	private static final String[] mTransTypeNames = new String[] { "买入", "卖出" };
	private static final String[] mTransTypeValues = new String[] { "0", "1" };
	/**
	 * Parallel with mNewTransTypeValues; the numeric value 2 makes the new transaction reverse the
	 * original direction, and 3 keeps it.
	 */
	private static final String[] mNewTransTypeNames = new String[] { "关闭并产生新交易", "增持并产生新交易" };
	private static final String[] mNewTransTypeValues = new String[] { "2", "3" };

	private FundTransInfor mTransInfor;

	private boolean IsAddMode() {
		return mMode.equals("0");
	}

	private boolean IsEditMode() {
		return mMode.equals("1");
	}

	private boolean IsCopyMode() {
		return mMode.equals("2");
	}

	private boolean IsNewRelMode() {
		return mMode.equals("3");
	}

	private boolean IsCloseMode() {
		return mMode.equals("4");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With an id present, the soft keyboard starts hidden and the stored transaction is looked
		// up through the inherited mFundInfor.
		mItemId = GetIntentValue("id");
		if (!StrUtil.IsNullOrEmpty(mItemId)) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			mTransInfor = mFundInfor.getTransInfor(mItemId);
		}

		spTransType = (Spinner) findViewById(R.id.list_transtype);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				mTransTypeNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTransType.setAdapter(adapter);
		// Both spinners share the listener class, which recomputes charges on any selection
		// change.
		spTransType.setOnItemSelectedListener(new TransTypeSelectedListener());

		spNewTransType = (Spinner) findViewById(R.id.list_newtranstype);
		ArrayAdapter<String> newadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				mNewTransTypeNames);
		newadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spNewTransType.setAdapter(newadapter);
		spNewTransType.setOnItemSelectedListener(new TransTypeSelectedListener());

		AutoCompleteTextView atv = (AutoCompleteTextView) findViewById(R.id.edit_ticker);
		sqlite = openOrCreateDatabase(App.GetDBPath(), MODE_PRIVATE, null);
		AllSecurityAdapter adpter = new AllSecurityAdapter(this, null, 0, sqlite);
		atv.setAdapter(adpter);
		atv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				RefreshSecMarketInfor();
			}
		});

		CheckBox chkShortTrans = (CheckBox) findViewById(R.id.chk_shorttrans);
		// Prefills an existing transaction: prices to 3 decimals, shares and charges to 2, the
		// new-transaction share set to the current share, and new-transaction and close dates set
		// to today.
		if (mTransInfor != null) {
			atv.setText(mTransInfor.Ticker);

			EditText et = (EditText) findViewById(R.id.edit_transdate);
			et.setText(mTransInfor.TransDate);

			et = (EditText) findViewById(R.id.edit_transprice);
			et.setText(NumUtil.FormatDecimal(mTransInfor.TransPrice, 3));
			et = (EditText) findViewById(R.id.edit_transshare);
			et.setText(NumUtil.FormatDecimal(mTransInfor.TransShare, 2));

			et = (EditText) findViewById(R.id.edit_curshare);
			et.setText(NumUtil.FormatDecimal(mTransInfor.CurShare, 2));

			et = (EditText) findViewById(R.id.edit_totalcharge);
			et.setText(NumUtil.FormatDecimal(mTransInfor.TotalCharge, 2));

			UIUtil.setSelection(spTransType, String.valueOf(mTransInfor.TransType), mTransTypeValues);
			chkShortTrans.setChecked(mTransInfor.IsShortTrans());

			EditText newTransDateEdit = (EditText) findViewById(R.id.edit_newtransdate);
			newTransDateEdit.setText(StrUtil.FormatStdDate(new Date()));
			EditText newTransShareEdit = (EditText) findViewById(R.id.edit_newtransshare);
			newTransShareEdit.setText(NumUtil.FormatDecimal(mTransInfor.CurShare, 2));
			EditText newTransCharge = (EditText) findViewById(R.id.edit_newtranscharge);
			newTransCharge.setText("5");

			EditText closeDateEdit = (EditText) findViewById(R.id.edit_closedate);
			closeDateEdit.setText(StrUtil.FormatStdDate(new Date()));

			// Fetches the current quote so the price labels and both charge fields reflect the
			// market.
			RefreshSecMarketInfor();
		} else {
			// Defaults for a fresh entry: today's date, 100 shares traded and held, a charge of 5,
			// and the short-trans box checked.
			EditText et = (EditText) findViewById(R.id.edit_transdate);
			et.setText(StrUtil.FormatStdDate(new Date()));
			et = (EditText) findViewById(R.id.edit_transshare);
			et.setText("100");
			et = (EditText) findViewById(R.id.edit_curshare);
			et.setText("100");
			et = (EditText) findViewById(R.id.edit_totalcharge);
			et.setText("5");
			chkShortTrans.setChecked(true);
		}

		btnRefresh = (Button) findViewById(R.id.btn_secinfor);
		btnRefresh.setOnClickListener(BtnRefreshListener);
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(BtnAddListener);
		btnEdit = (Button) findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(BtnEditListener);
		btnNewRel = (Button) findViewById(R.id.btn_newrel);
		btnNewRel.setOnClickListener(BtnNewRelListener);
		btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(BtnCloseListener);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(BtnCancelListener);

		// Add serves both add and copy modes, while edit, new-related and close modes each get
		// their own button; Cancel is never hidden.
		btnAdd.setVisibility(IsAddMode() || IsCopyMode() ? View.VISIBLE : View.GONE);
		btnEdit.setVisibility(IsEditMode() ? View.VISIBLE : View.GONE);
		btnNewRel.setVisibility(IsNewRelMode() ? View.VISIBLE : View.GONE);
		btnClose.setVisibility(IsCloseMode() ? View.VISIBLE : View.GONE);

		LinearLayout layoutTransInfor = (LinearLayout) findViewById(R.id.layout_transinfor);
		LinearLayout layoutCloseInfor = (LinearLayout) findViewById(R.id.layout_closeinfor);
		LinearLayout layoutNewTransInfor = (LinearLayout) findViewById(R.id.layout_newtransinfor);

		// Close mode shows only the close section; new-related mode shows the original and
		// new-transaction sections together.
		layoutTransInfor.setVisibility(!IsCloseMode() ? View.VISIBLE : View.GONE);
		layoutNewTransInfor.setVisibility(IsNewRelMode() ? View.VISIBLE : View.GONE);
		layoutCloseInfor.setVisibility(IsCloseMode() ? View.VISIBLE : View.GONE);

		// Watchers are attached after the fields are filled, so the prefill setText calls above do
		// not trigger RefreshCharge.
		etTransPrice = (EditText) findViewById(R.id.edit_transprice);
		etTransPrice.addTextChangedListener(ChargeListener);
		etTransShare = (EditText) findViewById(R.id.edit_transshare);
		etTransShare.addTextChangedListener(ChargeListener);
		etNewTransPrice = (EditText) findViewById(R.id.edit_newtransprice);
		etNewTransPrice.addTextChangedListener(ChargeListener);
		etNewTransShare = (EditText) findViewById(R.id.edit_newtransshare);
		etNewTransShare.addTextChangedListener(ChargeListener);
	}

	@Override
	protected void onDestroy() {
		if (sqlite != null && sqlite.isOpen())
			sqlite.close();

		super.onDestroy();
	}

	@Override
	protected void RegisterActivityOverride() {

		// An unrecognised mode leaves the subtitle untouched and makes every submit button
		// invisible, leaving only Cancel.
		mMode = GetIntentValue("mode");

		if (IsAddMode())
			mSubTitle = "添加新交易";
		else if (IsCopyMode())
			mSubTitle = "复制为新交易";
		else if (IsEditMode())
			mSubTitle = "修改交易";
		else if (IsNewRelMode())
			mSubTitle = "产生新的关联交易";
		else if (IsCloseMode())
			mSubTitle = "仅关闭交易";

		RegisterActivity(R.layout.view_fund_holding_addedit_trans, FundHoldingEditDlg_Trans.class.getSimpleName(), this);
	}

    /**
     * Recomputes both charge fields after every edit to the four price and share fields it is
     * attached to.
     */
    TextWatcher ChargeListener = new TextWatcher(){  
		  @Override 
		  public void afterTextChanged(Editable s) { 
		    RefreshCharge();
		  }  
		  @Override 
		  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		     
		  }  
		  @Override 
		  public void onTextChanged(CharSequence s, int start, int before, int count) {
		     
		  }  
    }; 
    
    /**
     * Fills the original charge and the new-transaction charge from GetSecTransCharge, using the
     * security type and the IsSHSecurity flag of mSecInfor.
     */
    private void RefreshCharge() {
    	if (mSecInfor != null)
    	{
            EditText transprice = (EditText) findViewById(R.id.edit_transprice);
            EditText transshare = (EditText) findViewById(R.id.edit_transshare);
            EditText newtransprice = (EditText) findViewById(R.id.edit_newtransprice);
            EditText newtransshare = (EditText) findViewById(R.id.edit_newtransshare);
            EditText totalcharge = (EditText) findViewById(R.id.edit_totalcharge);
            EditText newTransCharge = (EditText) findViewById(R.id.edit_newtranscharge);
            
            // Reads the spinner directly, so the charge always follows the visible selection even
            // if mTransTypeId is stale.
            mTransTypeId = mTransTypeValues[spTransType.getSelectedItemPosition()];
            double price = NumUtil.ParseDecimal(transprice.getText().toString());
            double share = NumUtil.ParseDecimal(transshare.getText().toString());
            boolean isBuy = mTransTypeId.equals("0");
            
            TransCharge transCharge = mFundInfor.GetSecTransCharge(isBuy, mSecInfor.SecType, mSecInfor.IsSHSecurity(), price, share);
            totalcharge.setText(NumUtil.FormatDecimal(transCharge.TotalCharge, 3));
            
            // The new transaction's direction: closing reverses it, adding keeps it
            String newTransTypeId = mNewTransTypeValues[spNewTransType.getSelectedItemPosition()];
            int newTransType = NumUtil.ParseInt(newTransTypeId);
            if (isBuy) {
            	if (newTransType == 2)
            		isBuy = false;
            	else
            		isBuy = true;
            } else {
            	if (newTransType == 2)
            		isBuy = true;
            	else
            		isBuy = false;
            }
            
            // The second charge is computed from the new-transaction price and share fields, not
            // the original ones.
            price = NumUtil.ParseDecimal(newtransprice.getText().toString());
            share = NumUtil.ParseDecimal(newtransshare.getText().toString());

            transCharge = mFundInfor.GetSecTransCharge(isBuy, mSecInfor.SecType, mSecInfor.IsSHSecurity(), price, share);
            newTransCharge.setText(NumUtil.FormatDecimal(transCharge.TotalCharge, 3));
    	}
    }

    /**
     * Looks up the ticker text asynchronously; a list result replaces mSecInfor with its first
     * entry, or with null when the list is empty, while any other result only shows a failure
     * toast and keeps the old mSecInfor.
     */
    public void RefreshSecMarketInfor() {
    	AutoCompleteTextView ticker = (AutoCompleteTextView) findViewById(R.id.edit_ticker);
		final String strTicker = ticker.getText().toString();
		RetrieveSecMarketData(new ICallBack2() {
			@SuppressWarnings("unchecked")
			@Override
			public void execute(String response, Object obj) {
				if (obj instanceof ArrayList)
				{
					mSecInfor = null;
					List<SecBaseInfor> listData = (List<SecBaseInfor>)obj;
					if (listData != null && listData.size() > 0) {
						mSecInfor = listData.get(0);
					}
					RefreshSecMarketInfor(mSecInfor);
				}
				else
					ShowToastTip("获取证券信息失败！");
			}
		}, strTicker, mSecTypeId);
    }

    /**
     * Shows the quote for secInfor and copies its price into the new-transaction and close price
     * fields. The transaction price field is overwritten only in add mode, so edit and copy keep
     * the recorded price. Writing the new-transaction price fires ChargeListener, which recomputes
     * charges now that mSecInfor is set. A null secInfor only changes the name label and disables
     * Add.
     */
    public void RefreshSecMarketInfor(SecBaseInfor secInfor) {
        TextView label = (TextView) findViewById(R.id.label_secname);
 
		if (secInfor != null) {
			label.setText(secInfor.Name);
			label = (TextView) findViewById(R.id.label_secprice);            
			label.setText(NumUtil.FormatDecimal(secInfor.Price, 3));
            label = (EditText) findViewById(R.id.edit_newtransprice);
            label.setText(NumUtil.FormatDecimal(secInfor.Price, 3));
            label = (EditText) findViewById(R.id.edit_closeprice);
			label.setText(NumUtil.FormatDecimal(secInfor.Price, 3));
			if (IsAddMode()) {
				label = (EditText) findViewById(R.id.edit_transprice);
				label.setText(NumUtil.FormatDecimal(secInfor.Price, 3));
			}
		} else {
			label.setText("不支持此证券:(");
		}
		// Only Add depends on a known security; the edit, new-related and close buttons stay
		// enabled either way.
		btnAdd.setEnabled(secInfor != null);
    }

	/**
	 * Reads every form field as text and sends the branch matching the current mode; the callbacks
	 * run SetDataEditStatus and finish only when no error is reported.
	 */
	public void DoAddEditItem() {
		AutoCompleteTextView ticker = (AutoCompleteTextView) findViewById(R.id.edit_ticker);
		TextView transdate = (TextView) findViewById(R.id.edit_transdate);
    	TextView transprice = (TextView) findViewById(R.id.edit_transprice);
        TextView transshare = (TextView) findViewById(R.id.edit_transshare);
        TextView curshare = (TextView) findViewById(R.id.edit_curshare);
        TextView totalcharge = (TextView) findViewById(R.id.edit_totalcharge);

        TextView closedate = (TextView) findViewById(R.id.edit_closedate);
        TextView closeprice = (TextView) findViewById(R.id.edit_closeprice);
        
        CheckBox chk = (CheckBox) findViewById(R.id.chk_shorttrans);
        boolean isShortTrans = chk.isChecked();
        String shortTrans = isShortTrans ? "1" : "0";
        
        TextView newtransdate = (TextView) findViewById(R.id.edit_newtransdate);
        TextView newtransprice = (TextView) findViewById(R.id.edit_newtransprice);
        TextView newtransshare = (TextView) findViewById(R.id.edit_newtransshare);
        TextView newtranscharge = (TextView) findViewById(R.id.edit_newtranscharge);

        // Re-reads the spinner so the saved type matches what is shown.
        mTransTypeId = mTransTypeValues[spTransType.getSelectedItemPosition()];
        final String strTicker = ticker.getText().toString();
		mSecTypeId = strTicker.indexOf("OF") == 0 ? "2" : "0";

		// Add and copy both insert with an empty id, empty new-transaction fields and a trailing
		// 0.
		if (IsAddMode() || IsCopyMode()) {
			mDataRetriever.AddFundTransData(new ICallBack() {
				@Override
				public void execute(String response, Boolean error) {
					if (!error) {
						SetDataEditStatus();
						ShowToastTip(R.string.tip_fund_trans_after_add);
						finish();
					} else {
						ShowToastTip("添加失败！");
					}
				}
			},
            "",
            strTicker,
            mSecTypeId,
            transdate.getText().toString(),
            transprice.getText().toString(),
            totalcharge.getText().toString(),
            mTransTypeId,
            transshare.getText().toString(),
            curshare.getText().toString(),
            shortTrans,
            "",
            "",
            "",
            "",
            "",
            0);
            
		} else if (IsNewRelMode()) {
        	// Passes mItemId to tie the new transaction to the original, along with the
        	// new-transaction fields and the type 2 or 3 as an int.
        	String newTransTypeId = mNewTransTypeValues[spNewTransType.getSelectedItemPosition()];
        	mDataRetriever.AddFundTransData(new ICallBack() {
				@Override
				public void execute(String response, Boolean error) {
					if (!error) {
						SetDataEditStatus();
						ShowToastTip(R.string.tip_fund_trans_after_add);
						finish();
					} else {
						ShowToastTip("添加失败！");
					}
				}
			},
            mItemId,
            ticker.getText().toString(),
            mSecTypeId,
            transdate.getText().toString(),
            transprice.getText().toString(),
            totalcharge.getText().toString(),
            mTransTypeId,
            transshare.getText().toString(),
            curshare.getText().toString(),
            shortTrans,
            "",
            newtransdate.getText().toString(),         
            newtransprice.getText().toString(),         
            newtransshare.getText().toString(),         
            newtranscharge.getText().toString(),
            NumUtil.ParseInt(newTransTypeId));
        } else if (IsEditMode()) {
			// Rewrites the transaction identified by mItemId with the edited fields.
			mDataRetriever.UpdateFundTransData(new ICallBack() {
				@Override
				public void execute(String response, Boolean error) {
					if (!error) {
						SetDataEditStatus();
						ShowToastTip(R.string.tip_fund_trans_after_edit);
						finish();
					} else {
						ShowToastTip("修改失败！");
					}
				}
			}, mItemId,
            ticker.getText().toString(),
            mSecTypeId,
            transdate.getText().toString(),
            transprice.getText().toString(),
            totalcharge.getText().toString(),
            mTransTypeId,
            transshare.getText().toString(),
            curshare.getText().toString(),
            shortTrans,
            "0", 
            "");
        } else if (IsCloseMode()) {
			// Close sends only the id, close date and close price; the other fields are ignored.
			mDataRetriever.CloseFundTransData(new ICallBack() {
				@Override
				public void execute(String response, Boolean error) {
					if (!error) {
						SetDataEditStatus();
						ShowToastTip(R.string.tip_fund_trans_after_close);
						finish();
					} else {
						ShowToastTip("关闭失败！");
					}
				}
			}, mItemId,
					closedate.getText().toString(),
					closeprice.getText().toString());
        } 
	}

	/**
	 * Used by both spinners but always indexes mTransTypeValues; this stays in range because both
	 * value arrays have two entries.
	 */
	class TransTypeSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			mTransTypeId = mTransTypeValues[pos];
			RefreshCharge();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Run after every successful save to flag transaction and other asset data as changed on
	 * mFundInfor before the activity finishes.
	 */
	private void SetDataEditStatus() {
		mFundInfor.OnTransAssetChanged();
		mFundInfor.OnOtherAssetChanged(true);
	}
 
	View.OnClickListener BtnRefreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RefreshSecMarketInfor();
		}
	};
	
	/**
	 * Add, Edit, NewRel and Close all share DoAddEditItem, which branches on mMode, so each button
	 * only triggers the submit.
	 */
	View.OnClickListener BtnAddListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DoAddEditItem();
		}
	};

	View.OnClickListener BtnEditListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DoAddEditItem();
		}
	};

	View.OnClickListener BtnNewRelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DoAddEditItem();
		}
	};
	
	View.OnClickListener BtnCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DoAddEditItem();
		}
	};
	
	/**
	 * Leaves without saving anything.
	 */
	View.OnClickListener BtnCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
