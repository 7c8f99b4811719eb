/*
 * Edits the title and notes of one saved report. The list screen starts it with a "rid" extra, and
 * onCreate looks that report up in the shared fund cache and prefills two text fields. The OK
 * button sends the trimmed values through mDataRetriever.UpdateFundReport. On success the cached
 * report list is cleared and the screen closes; cancel closes it without sending a request.
 */
package com.almenix.fund;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.StrUtil;

public class FundReportEditDlg extends UFundActivity
{
	private FundReportInfor mInfor;
    private String mItemId;
    
    Button btnOk;
    Button btnCancel;

    @Override
    protected void RegisterActivityOverride()
    {
    	RegisterActivity(R.layout.view_fund_report_edit, FundReportEditDlg.class.getSimpleName(), this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SetTitle("修改历史报告信息", null);
        
		// When rid is empty or not in the cache, mInfor stays null and the fields keep their
		// layout text, yet OK still sends the update with that rid.
		mItemId = GetIntentValue("rid");

        if (!StrUtil.IsNullOrEmpty(mItemId)){
        	mInfor = mFundInfor.GetReportInfor(mItemId);

        	if (mInfor != null){
	    		TextView tx = (TextView) findViewById(R.id.edit_title);
	    		tx.setText(mInfor.Title);
	    		tx = (TextView) findViewById(R.id.edit_notes);
	    		tx.setText(mInfor.Notes);
        	}
        }
        
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(BtnOkListener);
		
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(BtnCancelListener);
    }

	public void DoAddEditItem() 
	{
		TextView txTitle = (TextView) findViewById(R.id.edit_title);
		TextView txValue = (TextView) findViewById(R.id.edit_notes);
		
		String title = txTitle.getText().toString().trim();
		
	    String notes = txValue.getText().toString().trim();
	    
	    // Only the title is required; notes may be empty after trimming.
	    if (StrUtil.IsNullOrEmpty(title)){
	    	ShowToastTip("请输入标题！");
	    	return;
	    }
	    
	    mDataRetriever.UpdateFundReport(new ICallBack(){
			public void execute(String response, Boolean failed) {
				if (failed == false){
	            	SetDataEditStatus();
	            	ShowToastTip("修改成功！");
	                finish();
	            }
				else {
					HandleFailedTip(failed, "修改失败", null);
	            }
			}}, mItemId, title, notes);
	}
	
	/**
	 * Emptying the cache makes FundReportListActivity.NeedGetData return true, so the list fetches
	 * the edited data instead of showing the old copy.
	 */
	private void SetDataEditStatus(){
		mFundInfor.ClearReportList();
	}

	View.OnClickListener BtnOkListener = new View.OnClickListener()
	{
        public void onClick(View v) {
        	DoAddEditItem();
        }
          
    };
    
    View.OnClickListener BtnCancelListener = new View.OnClickListener()
	{
        public void onClick(View v) {
        	finish();
        }
          
    };

}
