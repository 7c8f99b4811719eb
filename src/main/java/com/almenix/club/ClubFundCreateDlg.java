/*
 * Runs the form that creates a club fund or edits one, choosing the mode by whether the "fid"
 * intent extra is empty. Two spinners pick share level and fund type from parallel name/value
 * arrays. When editing, onCreate fills the fields from App.getFundInfor and locks type and asset;
 * when creating, it shows the asset row with a default. OK runs DoAddEditItem, which validates
 * input and calls AddFund with name, asset, type and share level, or UpdateFund with only id, name
 * and share level. Success empties the club's cached fund list and closes the form.
 */
package com.almenix.club;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.almenix.R;
import com.almenix.fund.UserFundInfor;
import com.almenix.util.ICallBack;
import com.almenix.util.NumUtil;
import com.almenix.util.StrUtil;
import com.almenix.util.UIUtil;

public class ClubFundCreateDlg extends ClubActivity{
	
    /**
     * Names are what the spinner shows and values are what gets sent, matched by position: picking
     * "公开到排行榜" at position 1 sends "2".
     */
    private static final String[] mShareLevelNames = new String[] { "不公开", "公开到排行榜" };
    private static final String[] mShareLevelValues = new String[] { "0", "2" };
    private static final String[] mFundTypeNames = new String[] { "交易型", "统计型" };
    private static final String[] mFundTypeValues = new String[] { "0", "1" };
    
    private String mItemId;
    /**
     * Start values equal the first entry of each values array, which is what a fresh spinner
     * shows.
     */
    private String mShareLevel = "0";
    private String mFundType = "0";
    
    private Spinner spShareLevel;
    private Spinner spFundType;
    Button btnOk, btnCancel;
    
    protected UserFundInfor mFundInfor;
    
    @Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_club_newfund, ClubFundCreateDlg.class.getSimpleName(), this);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spShareLevel = (Spinner) findViewById(R.id.list_sharelevel);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mShareLevelNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spShareLevel.setAdapter(adapter);
        spShareLevel.setOnItemSelectedListener(new ShareLevelSelectedListener());
        
        spFundType = (Spinner) findViewById(R.id.list_fundtype);
        ArrayAdapter<String> fundTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mFundTypeNames);
        fundTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFundType.setAdapter(fundTypeAdapter);
        spFundType.setOnItemSelectedListener(new FundTypeSelectedListener());
        
        mItemId = GetIntentValue("fid");
        if (!StrUtil.IsNullOrEmpty(mItemId)) {
            mFundInfor = App.getFundInfor(mItemId);
            if(mFundInfor != null) {
            	TextView tx = (TextView) findViewById(R.id.edit_title);
            	tx.setText(mFundInfor.BaseInfor.Name);
            	
            	EditText etAsset = (EditText) findViewById(R.id.edit_asset);
            	// The stored market value is shown with zero decimal places; the field is disabled
            	// below, so the shown value is never sent on edit.
            	etAsset.setText(NumUtil.FormatDecimal(mFundInfor.BaseInfor.MarketVal, 0));
            	
                // The stored numeric level is turned into a string so it can be matched against
                // mShareLevelValues to choose a spinner position; fund type works the same way
                // below.
                UIUtil.setSelection(spShareLevel, Integer.toString(mFundInfor.BaseInfor.ShareLevel), mShareLevelValues);
                
                UIUtil.setSelection(spFundType, Integer.toString(mFundInfor.BaseInfor.FundType), mFundTypeValues);
                
                // Fund type and asset are locked when editing because UpdateFund takes only the
                // id, title and share level.
                spFundType.setEnabled(false);
                etAsset.setEnabled(false);
            }
            SetTitle("修改基金信息", null);
        } else {
        	// The asset row is shown only in create mode and defaults to 10000, which passes the
        	// minimum of 1 checked in DoAddEditItem.
        	UIUtil.ShowHideView(this, R.id.ly_asset, true);
        	((EditText)findViewById(R.id.edit_asset)).setText("10000");
        	
            SetTitle("创建新基金", null);
        }
        
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(BtnOkListener);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(BtnCancelListener);
    }
    
    View.OnClickListener BtnOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	DoAddEditItem();
        }
    };
    
    View.OnClickListener BtnCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
             finish();
        }
    };
    
    public void DoAddEditItem() {
    	final boolean isAdd = StrUtil.IsNullOrEmpty(mItemId);
    	
    	EditText txTitle = (EditText) findViewById(R.id.edit_title);
    	EditText txAsset = (EditText) findViewById(R.id.edit_asset);
    	
    	String title = txTitle.getText().toString().trim();
    	if(StrUtil.IsNullOrEmpty(title)) {
    		ShowToastTip("请输入基金名称！");
    		return;
    	}
    	
    	String asset = txAsset.getText().toString().trim();
    	// The parsed asset is checked only in create mode; for example an entry of "0.5" gives
    	// 0.5, which is below 1 and is rejected.
    	double dblAsset = NumUtil.ParseDecimal(asset);
    	// Only a new fund sends its asset; editing neither shows nor sends it.
    	if (isAdd && dblAsset < 1) {
    		ShowToastTip("初始资产不能小于1！");
    		return;
        }
    	
    	// Values are read straight from the spinner positions rather than trusted from the
    	// listener fields, so they are current even if no selection callback has run.
    	mShareLevel = mShareLevelValues[spShareLevel.getSelectedItemPosition()];
    	mFundType = mFundTypeValues[spFundType.getSelectedItemPosition()];
    	
    	if(isAdd) {
    		AddFund(new ICallBack() {
    			 @Override
 				 public void execute(String response, Boolean failed) {
    				if(!failed) {
    					SetDataEditStatus();
    					ShowToastTip("创建成功！");
    					finish();
    				} else {
    					// HandleFailedTip gets the failed flag and a fallback message; the form
    					// stays open so the user can retry.
    					HandleFailedTip(failed, "创建失败！", null);
    				}
    			}
    		
    		}, title, dblAsset, mFundType, "1", mShareLevel);
    	} else {
            UpdateFund(new ICallBack() {
            	 @Override
 				 public void execute(String response, Boolean failed) {
                    if(!failed) {
                        SetDataEditStatus();
                        ShowToastTip("修改成功！");
                        finish();
                    } else {
                    	HandleFailedTip(failed, "修改失败！", null);
                    }
                }
            
            }, mItemId, title, mShareLevel);
        }
    }

    /**
     * Empties the owning club's fund map; ClubFundListActivity.NeedGetData then returns true,
     * because the map is empty.
     */
    private void SetDataEditStatus() {
    	mClubInfor.ClearClubFundList();
    }
    
    /**
     * Keeps mFundType in step with the spinner; pos indexes mFundTypeValues, so the names and
     * values arrays must stay the same length and order.
     */
    class FundTypeSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            mFundType = mFundTypeValues[pos];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Same as the fund type listener, mapping the chosen position into mShareLevelValues.
     */
    class ShareLevelSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            mShareLevel = mShareLevelValues[pos];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
    
}
