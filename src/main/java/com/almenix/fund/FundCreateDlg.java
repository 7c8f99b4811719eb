/*
 * Shows a form for creating a fund or editing the name and share level of an existing one; the
 * screen is in edit mode when the intent carries a non-empty "fid". Each spinner is backed by a
 * pair of parallel arrays: a display-name array feeds the adapter, and a value array at the same
 * positions supplies the code that gets sent. In edit mode the fund type and asset fields are
 * prefilled and disabled. DoAddEditItem validates the input, reads both spinner positions into
 * their codes, then calls AddFund or UpdateFund, and on success clears the user's fund list and
 * closes.
 */
package com.almenix.fund;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.NumUtil;
import com.almenix.util.StrUtil;
import com.almenix.util.UIUtil;

public class FundCreateDlg extends UFundActivity{
	
	/**
	 * The display names for the share-level spinner. Each index must line up with
	 * mShareLevelValues, because the chosen position indexes that array directly.
	 */
	private static final String [] mShareLevelNames =
		     { "不公开", "公开到排行榜" };

	/**
	 * The codes sent for share level, matched by position to the names above: position 1 sends
	 * "2", not "1".
	 */
	private static final String [] mShareLevelValues =
		     { "0", "2" };
	
	private static final String [] mFundTypeNames =
		     { "交易型", "统计型" };

	/**
	 * The codes sent for fund type, matched by position to mFundTypeNames.
	 */
	private static final String [] mFundTypeValues =
		     { "0", "1" };
	
	private Spinner spShareLevel;
	private Spinner spFundType;
	
	/**
	 * Starts at "0", the code at position 0, and is updated by the spinner listener and again,
	 * from the spinner position, just before saving.
	 */
	private String mShareLevel = "0";
	private String mFundType = "0";
	
	private String mItemId;
	
    Button btnOk;
    Button btnCancel;
    
    @Override
    protected void RegisterActivityOverride( ){
        RegisterActivity( R.layout.view_fund_newfund,
                FundCreateDlg.class.getSimpleName( ), this );
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        
        spShareLevel = (Spinner)this.findViewById( R.id.list_sharelevel );

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
        		android.R.layout.simple_spinner_item, mShareLevelNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spShareLevel.setAdapter( adapter );
        
        spShareLevel.setOnItemSelectedListener( new ShareLevelSelectedListener() );
        
        spFundType = (Spinner)this.findViewById( R.id.list_fundtype );

        adapter = new ArrayAdapter<String>(this,
        		android.R.layout.simple_spinner_item, mFundTypeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFundType.setAdapter( adapter );
        
        spFundType.setOnItemSelectedListener( new FundTypeSelectedListener() );
        
        mItemId = GetIntentValue( "fid" );
        if( !StrUtil.IsNullOrEmpty( mItemId ) ){
            // In edit mode this replaces the inherited mFundInfor with the record for the
            // requested id, so the rest of this screen works on that fund.
            mFundInfor = App.getFundInfor( mItemId );
            
            if( mFundInfor != null ){
            	TextView tx = (TextView)findViewById(R.id.edit_title);
            	tx.setText( mFundInfor.BaseInfor.Name );

            	EditText etAsset = (EditText)findViewById( R.id.edit_asset );
            	// The market value is shown with zero decimal places and only for display, because
            	// the field is disabled below and UpdateFund does not send it.
            	etAsset.setText( NumUtil.FormatDecimal( mFundInfor.BaseInfor.MarketVal, 0 ) );
            	
            	// The stored share level is passed as a string together with the value array, so
            	// the spinner selection is matched against the same codes that saving reads back
            	// by position.
            	UIUtil.setSelection( spShareLevel, 
            		Integer.toString( mFundInfor.BaseInfor.ShareLevel ), 
            			mShareLevelValues );
            	
            	UIUtil.setSelection( spFundType, 
                        Integer.toString( mFundInfor.BaseInfor.FundType ), 
                        mFundTypeValues );
            	
            	// Fund type and asset can be set only when the fund is created; UpdateFund sends
            	// just the id, the name and the share level.
            	spFundType.setEnabled( false );
            	etAsset.setEnabled( false );
            }
            SetTitle( "修改基金信息", null );
        }
        else{
        	// In add mode the asset row is passed to ShowHideView with true, and the field is
        	// prefilled with 10000, which passes the check that the asset is at least 1.
        	UIUtil.ShowHideView( this, R.id.ly_asset, true );
        	EditText etAsset = (EditText)findViewById( R.id.edit_asset );
        	etAsset.setText( "10000" );
        	
        	SetTitle( "创建新基金", null );
        }
        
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
    
    public void DoAddEditItem( ) {
    	  // The mode is taken again from mItemId rather than from a stored flag, so a missing
    	  // "fid" always means create.
    	  boolean isAdd =  StrUtil.IsNullOrEmpty( mItemId ); 
          EditText txTitle = (EditText)this.findViewById( R.id.edit_title );
          EditText txAsset = (EditText)this.findViewById( R.id.edit_asset );
          
          String title = txTitle.getText().toString().trim();
          if( StrUtil.IsNullOrEmpty( title ) ){
              ShowToastTip( "请输入基金名称！" );
          }
          else {
          	  String asset = txAsset.getText().toString().trim();
        	  // The asset is parsed in both modes, but it is only checked and sent when creating;
        	  // for example "0.5" is rejected on create, while "10000" passes.
        	  double dblAsset = NumUtil.ParseDecimal( asset );
        	  // Only a new fund sends its asset; on edit the locked field is not checked.
        	  if( isAdd && dblAsset<1 ){
                  ShowToastTip( "初始资产不能小于1！" );
        	  }
        	  else{
        		  // Both codes are read from the current spinner positions instead of relying only
        		  // on the listeners, so the values sent always match what the spinners show.
        		  mShareLevel = mShareLevelValues[spShareLevel.getSelectedItemPosition()];
        		  mFundType = mFundTypeValues[spFundType.getSelectedItemPosition()];
        		  
        		  if( isAdd )
        		  {
              		// On create, the parsed asset and the fund type code are sent together with
              		// the name and share level; "0" is passed as a fixed argument.
              		mDataRetriever.AddFund( new ICallBack( ) {
                          @Override
                          public void execute( String result, Boolean failed ){
                          	if( !failed ){
                          		SetDataEditStatus( );
                          		ShowToastTip( "创建成功！" );
                          		finish();
                          	}
                          	else{
                          		// Failures go through HandleFailedTip rather than a plain toast,
                          		// and the screen stays open so the user can retry.
                          		HandleFailedTip( failed, "创建失败！", null );
                          	}
                          }
                      }, title, dblAsset, mFundType, "0", mShareLevel );
        		  }
        		  else{
             		mDataRetriever.UpdateFund( new ICallBack( ) {
                          @Override
                          public void execute( String result, Boolean failed ){
                          	if( !failed ){
                          		SetDataEditStatus( );
                          		ShowToastTip( "修改成功！" );
                          		finish();
                          	}
                          	else{
                          		HandleFailedTip( failed, "修改失败！", null );
                          	}
                          }
                      }, mItemId, title, mShareLevel );
        		  }
        	  }
          }
    }
    
    /**
     * Clearing the user's fund list after a save means a list that has changed is not served from
     * the stale cache.
     */
    private void SetDataEditStatus( ){
    	mUserInfor.ClearFundList();
    }
    
    /**
     * Keeps mFundType in step with the spinner; position indexes mFundTypeValues, so the adapter
     * must be built from the matching names array.
     */
    class FundTypeSelectedListener implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected( AdapterView<?> parent, View view,
                int position, long id ){
        	
        	mFundType = mFundTypeValues[ position ];
        }

        @Override
        public void onNothingSelected( AdapterView<?> parent ){
        }
    }
    
    class ShareLevelSelectedListener implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected( AdapterView<?> parent, View view,
                int position, long id ){
        	
        	mShareLevel = mShareLevelValues[ position ];
        }

        @Override
        public void onNothingSelected( AdapterView<?> parent ){
        }
    }
}
