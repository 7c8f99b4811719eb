/*
 * Provides the screen for adding or editing one cash entry or one other-asset entry. onCreate
 * reads the "iscash" and "id" intent values, fills the name, amount, currency and asset-type
 * inputs, and wires the buttons. Pressing OK runs DoAddEditItem, which checks the text, maps
 * spinner positions to codes and sends an add or update request through mDataRetriever. A
 * successful reply tells mFundInfor that the asset list changed and closes the screen; a failure
 * leaves it open.
 */
package com.almenix.fund;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.NumUtil;
import com.almenix.util.StrUtil;
import com.almenix.util.UIUtil;

public class FundCashAssetEditDlg extends UFundActivity
{
	Button btnOk;
	Button btnCancel;
	
	private Spinner spCurrency;
	private Spinner spAssetType;

	private FundOtherAssetInfor mAssetInfor;
	
	/**
	 * An empty or null id means add mode, and DoAddEditItem uses the same test to choose between
	 * the add and update requests.
	 */
	private String mItemId;
	private String mCurId = "0";
	private String mSecTypeId = "0";
	
	private boolean mIsCash = true;

	/**
	 * Each name array runs parallel to its value array: the spinner shows the name at a position
	 * and the code at the same position is sent, e.g. position 2 of the currency spinner yields
	 * "2". Reordering one array without the other changes what is saved.
	 */
	private final static String[] mCurNames =
	new String[]{"人民币", "港币", "美元"};

	private final static String[] mCurValues =
	new String[]{"0", "1", "2"};

	private final static String[] mAssetTypeNames =
	new String[]{"股票", "封闭式股基", "开放式股基", "债券/债基", "其他"};

	/**
	 * These codes are not in display order: picking the third entry (index 2) sends "2", while the
	 * second entry (index 1) sends "3".
	 */
	private final static String[] mAssetTypeValues =
	new String[]{"1", "3", "2", "4", "10"};
	
	@Override
	protected void RegisterActivityOverride()
	{
		RegisterActivity(R.layout.view_fund_cash_addedit, FundCashAssetEditDlg.class.getSimpleName(), this);
	}

    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	mIsCash = GetIntentValue("iscash").equals("1");
    	
		mItemId = GetIntentValue("id");
		if(!StrUtil.IsNullOrEmpty(mItemId))
		{
			// If this lookup returns null the inputs stay blank, yet the non-empty mItemId still
			// routes the save to the update request.
			mAssetInfor = mFundInfor.getOtherAssetItem(mItemId, mIsCash);
			SetTitle(mIsCash ? "修改现金资产" : "修改其他资产", null);
		}
		else
		{
			SetTitle(mIsCash ? "添加现金资产" : "添加其他资产", null);
		}

		spCurrency = (Spinner)findViewById(R.id.list_currency);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mCurNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCurrency.setAdapter(adapter);
        spCurrency.setOnItemSelectedListener(new CurrencySelectedListener());
        
		spAssetType = (Spinner)findViewById(R.id.list_assettype);
        ArrayAdapter<String> assetTypeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mAssetTypeNames);
        assetTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAssetType.setAdapter(assetTypeAdapter);
        spAssetType.setOnItemSelectedListener(new SecTypeSelectedListener());
    	
    	// This runs after both adapters are set, so the stored currency and type codes can be
    	// matched against the same value tables DoAddEditItem uses to position the spinners.
    	if(mAssetInfor != null)
    	{
    		TextView tx = (TextView)findViewById(R.id.edit_title);
    		tx.setText(mAssetInfor.Name);
    		
    		tx = (TextView)findViewById(R.id.edit_value);
    		// The stored market value is shown with two decimal places.
    		tx.setText(NumUtil.FormatDecimal(mAssetInfor.MarketVal, 2));
    		
    		UIUtil.setSelection(spCurrency, mAssetInfor.Currency, mCurValues);
    		UIUtil.setSelection(spAssetType, mAssetInfor.SecType, mAssetTypeValues);
    	}
    	
    	btnOk = (Button)findViewById(R.id.btn_ok);
    	btnOk.setOnClickListener(BtnOkListener);
    	
    	btnCancel = (Button)findViewById(R.id.btn_cancel);
    	btnCancel.setOnClickListener(BtnCancelListener);
    	
    	// Cash entries have no asset type, so the row is hidden and DoAddEditItem sends "0" as the
    	// type instead.
    	if(mIsCash)
    	{
    		View v = findViewById(R.id.layout_assettype);
    		v.setVisibility(View.GONE);
    	}
    }
    
    View.OnClickListener BtnOkListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	DoAddEditItem();
        }
    };
    
    View.OnClickListener BtnCancelListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	finish();
        }
    };
    
    public void DoAddEditItem()
    {
    	boolean isAdd = StrUtil.IsNullOrEmpty(mItemId);
    	
		TextView txTitle = (TextView)findViewById(R.id.edit_title);
		TextView txValue = (TextView)findViewById(R.id.edit_value);
		
		String title = txTitle.getText().toString().trim();
		String value = txValue.getText().toString().trim();
		// Both inputs are trimmed first, so whitespace-only input counts as missing and nothing is
		// sent.
		if(StrUtil.IsNullOrEmpty(title) || StrUtil.IsNullOrEmpty(value))
		{
    		ShowToastTip("请输入资产名称和金额！");
    		return;
		}
		
    	// The codes are read from the current spinner positions here, so the submitted values do
    	// not depend on the selection listeners having fired.
    	mCurId = mCurValues[spCurrency.getSelectedItemPosition()];
    	mSecTypeId = mIsCash ? "0" : mAssetTypeValues[spAssetType.getSelectedItemPosition()];
		
		if(isAdd)
		{
			mDataRetriever.AddFundCashAssetData(new ICallBack()
			{
				@Override
				public void execute(String response, Boolean isWebFailed)
				{
					if(isWebFailed)
					{
						HandleFailedTip(isWebFailed, "添加失败", null);
					}
					else
					{
						// mFundInfor is told that the cash or other-asset list changed before the
						// screen closes; on failure the dialog stays open with the user's input.
						SetDataEditStatus();
						ShowToastTip("添加成功！");
						finish();
					}
				}
			}, title, NumUtil.ParseDecimal(value), mCurId, mSecTypeId, "");
		}
		else
		{
			mDataRetriever.UpdateFundCashAssetData(new ICallBack()
			{
				@Override
				public void execute(String response, Boolean isWebFailed)
				{
					if(isWebFailed)
					{
						HandleFailedTip(isWebFailed, "修改失败", null);
					}
					else
					{
						SetDataEditStatus();
						ShowToastTip("修改成功！");
						finish();
					}
				}
			}, mItemId, title, NumUtil.ParseDecimal(value), mCurId, mSecTypeId, "");
		}
    }
    
    private void SetDataEditStatus()
    {
    	mFundInfor.OnOtherAssetChanged(mIsCash);
    }
    
    /**
     * Keeps mCurId in step with the spinner; pos indexes mCurValues directly, so the spinner must
     * never hold more entries than that array.
     */
    class CurrencySelectedListener implements AdapterView.OnItemSelectedListener
    {
        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id)
        {
        	mCurId = mCurValues[pos];
        }
        public void onNothingSelected(AdapterView<?> parent)
        {

        }
    }
    
    class SecTypeSelectedListener implements AdapterView.OnItemSelectedListener
    {
        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id)
        {
        	mSecTypeId = mAssetTypeValues[pos];
        }
        public void onNothingSelected(AdapterView<?> parent)
        {

        }
    }
}
