/*
 * Runs the form that either creates a new club or edits an existing one, choosing the mode by
 * whether the "cid" intent extra is empty. onCreate fills the name and two checkboxes from the
 * club cached in App when editing, then wires the OK and Cancel buttons. OK runs DoAddEditItem,
 * which checks the name and calls AddClub or UpdateClub with the checkbox states. On success it
 * empties the cached "my clubs" list and closes; on failure it shows a toast and stays open.
 */
package com.almenix.club;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.StrUtil;

public class ClubCreateDlg extends ClubActivity {
	
	Button btnOk, btnCancel;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // 先执行父类Activity的onCreate()
        
        // mCid is not declared here; an empty value means create mode, and DoAddEditItem repeats
        // the same test to pick AddClub or UpdateClub.
        mCid = GetIntentValue("cid");
        if (!StrUtil.IsNullOrEmpty(mCid)) {
            mClubInfor = App.getFromAllClubInfor(mCid);
            // If the club is not in the cache, the form stays blank but the title still reads as
            // editing, and saving still calls UpdateClub with this cid.
            if(mClubInfor != null) {
            	TextView tx = (TextView) findViewById(R.id.edit_title);
            	tx.setText(mClubInfor.Name);
            	
            	CheckBox chkCanAttend = (CheckBox) findViewById(R.id.chk_canattend);
            	chkCanAttend.setChecked(mClubInfor.CanAttend);
            	
            	CheckBox chkCanAllAccess = (CheckBox) findViewById(R.id.chk_canallaccess);
            	chkCanAllAccess.setChecked(mClubInfor.CanAccess);
            }
            
            SetTitle("修改俱乐部信息", null);
        } else {
            SetTitle("创建新俱乐部", null);
        }

        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(BtnOkListener);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(BtnCancelListener);
    }
    
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_club_newclub, ClubSendRequestDlg.class.getSimpleName(), this);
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
    	final boolean isAdd = StrUtil.IsNullOrEmpty(mCid);
    	
    	EditText txTitle = (EditText) findViewById(R.id.edit_title);
    	
    	// Trimmed first, so a name of only spaces fails the empty check below and nothing is sent.
    	String title = txTitle.getText().toString().trim();
    	if(StrUtil.IsNullOrEmpty(title)) {
    		ShowToastTip("请输入俱乐部名称！");
    		return;
    	}
    	
    	CheckBox chkCanAttend = (CheckBox) findViewById(R.id.chk_canattend); 
    	CheckBox chkCanAllAccess = (CheckBox) findViewById(R.id.chk_canallaccess); 
    	
    	// Each checkbox state goes to the request as the string "1" when checked and "0" when not.
    	if(isAdd) {
    		AddClub(new ICallBack() {
    			@Override
    			public void execute(String response, Boolean failed) {
    				if(!failed) {
    					SetDataEditStatus();
    					ShowToastTip("创建成功！");
    					finish();
    				} else {
    					ShowToastTip("创建失败！");
    				}
    			}
    		
    		}, title,
    		   chkCanAttend.isChecked() ? "1" : "0", 
               chkCanAllAccess.isChecked() ? "1" : "0");
    	} else {
            UpdateClub(new ICallBack() {
                @Override
                public void execute(String response, Boolean failed) {
                    if(!failed) {
                        SetDataEditStatus();
                        ShowToastTip("修改成功！");
                        finish();
                    } else {
                    	ShowToastTip("修改失败！");
                    }
                }
            
            }, mCid, title, 
               chkCanAttend.isChecked() ? "1" : "0", 
               chkCanAllAccess.isChecked() ? "1" : "0");
        }
    }

    /**
     * After a successful create or edit, the list returned by App.GetMyClubList is emptied, so
     * anything reading it afterwards sees no clubs until it is filled again.
     */
    private void SetDataEditStatus() {
    	App.GetMyClubList().clear();
    }
}
