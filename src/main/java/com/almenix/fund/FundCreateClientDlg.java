/*
 * Shows a form for adding a new fund holder or editing an existing one, depending on whether the
 * launching intent carries a "cid" value. onCreate fills the fields from the cached holder record
 * when editing. The OK button sends every field to mDataRetriever's add or update call, and the
 * callback closes the screen only on success. After a successful save, SetDataEditStatus empties
 * mFundInfor.ClientMap, and screens that test that map's size treat an empty map as a sign that
 * the holder list must be fetched again.
 */
package com.almenix.fund;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.StrUtil;

public class FundCreateClientDlg extends UFundActivity{
	
	/**
	 * Starts true and becomes false only when onCreate receives a non-empty "cid"; DoAddEditItem
	 * reads it to choose between the add call and the update call.
	 */
	boolean mIsAdd = true;
	private String mItemId;
	/**
	 * Holds the cached holder record, used only to prefill the fields; it stays null in add mode
	 * or when the id is not found in the cache.
	 */
	private FundClientInfor mClientInfor;
	
    EditText txPhone;
    EditText txMobile;
    EditText txQQ;
    EditText txMsn;
    EditText txEmail;
    EditText txAddress;
    Button btnOk;
    Button btnCancel;
    
    @Override
    protected void RegisterActivityOverride( ){
        RegisterActivity( R.layout.view_fund_newclient,
        		FundCreateClientDlg.class.getSimpleName( ), this );
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        
        // The title field is a local here and is looked up again in DoAddEditItem, because it is
        // not kept as a field like the others.
        EditText txTitle = (EditText)this.findViewById( R.id.edit_title );
        txPhone = (EditText)this.findViewById( R.id.edit_phone );
        txMobile = (EditText)this.findViewById( R.id.edit_mobile );
        txQQ = (EditText)this.findViewById( R.id.edit_qq );
        txMsn = (EditText)this.findViewById( R.id.edit_msn );
        txEmail = (EditText)this.findViewById( R.id.edit_email );
        txAddress = (EditText)this.findViewById( R.id.edit_address );
        
        mItemId = GetIntentValue( "cid" );
        // If the id is present but the lookup returns null, the screen stays in edit mode with
        // empty fields, and saving still sends an update for mItemId.
        if( !StrUtil.IsNullOrEmpty( mItemId ) ){
        	mIsAdd = false;
            mClientInfor = mFundInfor.GetClientInfor( mItemId );
            
            if( mClientInfor != null ){
            	txTitle.setText( mClientInfor.Name );
            	txPhone.setText( mClientInfor.Phone );
            	txMobile.setText( mClientInfor.Mobile );
            	txQQ.setText(  mClientInfor.QQ );
            	txMsn.setText(  mClientInfor.Msn );
            	txEmail.setText(  mClientInfor.Email );
            	txAddress.setText(  mClientInfor.Address );
            }
        }

        // The title bar text is chosen from mIsAdd, so it has to be set after the intent value has
        // been checked.
        SetTitle( mIsAdd ? "添加新持有人" : "修改持有人信息", null );
        
    	btnOk = (Button)this.findViewById(R.id.btn_ok );
    	btnOk.setOnClickListener( BtnOkListener );
    	
    	btnCancel = (Button)this.findViewById(R.id.btn_cancel );
    	btnCancel.setOnClickListener( BtnCancelListener );
	}
    
    View.OnClickListener BtnOkListener = new View.OnClickListener( ) {

        @Override
        public void onClick( View v ){
        	DoAddEditItem( );
        }
    };
    
    View.OnClickListener BtnCancelListener = new View.OnClickListener( ) {

        @Override
        public void onClick( View v ){
            finish();
        }
    };
    
    /**
     * Only the name is trimmed and required; the other six fields are sent exactly as typed,
     * including empty strings. The update call takes the same arguments as the add call, with
     * mItemId placed before them.
     */
    public void DoAddEditItem( ) {
        
        EditText txTitle = (EditText)this.findViewById( R.id.edit_title );
        
        String title = txTitle.getText().toString().trim();
        // An empty or all-blank name, such as "   ", trims to "" and only shows a toast; no
        // request is sent.
        if( StrUtil.IsNullOrEmpty( title ) ){
            ShowToastTip( "请输入持有人账户名称！" );
        }
        else if( mIsAdd ){
        	mDataRetriever.AddFundClientInfor( new ICallBack( ) {
                @Override
                public void execute( String result, Boolean failed ){
                	if( !failed ){
                    	// The holder cache is cleared before finish() so that the next screen that
                    	// checks it reloads the list with this change.
                    	SetDataEditStatus( );
                		ShowToastTip( "添加成功！" );
                		finish();
                	}
                	else{
                		ShowToastTip( "添加失败！" );
                	}
                }
            }, title, txPhone.getText().toString(), txMobile.getText().toString(),
            txQQ.getText().toString(), txMsn.getText().toString(), txEmail.getText().toString(), 
            txAddress.getText().toString() );
        }
        else{
        	mDataRetriever.UpdateFundClientInfor( new ICallBack( ) {
                @Override
                public void execute( String result, Boolean failed ){
                	if( !failed ){
                    	SetDataEditStatus( );
                		ShowToastTip( "修改成功！" );
                		finish();
                	}
                	else{
                		ShowToastTip( "修改失败！" );
                	}
                }
            }, mItemId, title, txPhone.getText().toString(), txMobile.getText().toString(),
            txQQ.getText().toString(), txMsn.getText().toString(), txEmail.getText().toString(), 
            txAddress.getText().toString() );
        }
    }
    
    /**
     * Clearing ClientMap makes FundHisClientAssetActivity.NeedGetData return true, because it
     * tests for a size of zero or less.
     */
    private void SetDataEditStatus( ){
    	mFundInfor.ClientMap.clear();
    }
}
