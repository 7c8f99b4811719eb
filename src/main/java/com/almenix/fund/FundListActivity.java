/*
 * Shows the signed-in user's funds as a list and lets them open, add, edit or delete a fund. The
 * base class asks NeedGetData whether to fetch. RetrieveAndRefreshData clears the cached fund
 * lists, asks mDataRetriever for new data, and on success FillFundList turns mUserInfor's fund map
 * into adapter rows through FundUtil. Those rows are kept in mCurListData. Item clicks, the
 * context menu and the tip title all index that list by adapter position, so it must always match
 * what the ListView shows.
 */
package com.almenix.fund;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.permission.LoginHandler;
import com.almenix.util.ICallBack;
import com.almenix.util.NumUtil;
import com.almenix.util.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FundListActivity extends UFundActivity
{
	/**
	 * Rows last handed to the ListView adapter, or null before the first fill. Handlers read it by
	 * position, so it is replaced together with the adapter.
	 */
	private List<Map<String, Object>> mCurListData;
	
	public FundListActivity()
	{
		mSubTitle = "";
		mMainTitle = "我的基金";
	}
	
	@Override
	public void  onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// User login handler
		mLoginHandler = new LoginHandler( App , this, mContext, R.string.need_login_fund, new ICallBack() 
		{
			@Override
			public void execute(String msg, Boolean failed) 
			{
				if ( !failed )
					ReInitAfterLogin();
			}
		} );

		RegisterListViewContextMenu( R.id.listview);

		// Event handler for button: add 
		UIUtil.BindBtnListener( (Button )findViewById( R.id.btn_add ), new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				LoadAddDlg();
			}
		});

		// Event handler for helptip
		TextView tvHelpTip = (TextView)findViewById(R.id.helptip);
		tvHelpTip.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View v) 
			{
				LoadHelpActiviry("0");
			}
		});

	}

	@Override	
	protected void RegisterActivityOverride()
	{
		RegisterActivity( R.layout.view_fund_fundlist, FundListActivity.class.getSimpleName(), this );
	}
	
	@Override
	protected Boolean NeedGetData() 
	{
		// A fetch is requested only when the user is logged in and the cached fund map is null or
		// empty; a map holding 3 funds gives false.
		Boolean dogetdata = false;
		if ( IsUserLogined() )
		{
			// User is logined
			Map<String, UserFundInfor> funds = mUserInfor.getFundList();
			 
			if ( null == funds || funds.size() <= 0 )
				dogetdata = true;
		}
		
		return dogetdata;
	}
	
	@Override
	public void RetrieveAndRefreshData() 
	{
		GetAndFillFundList();
	}

	@Override
	public void RefreshData() 
	{
		if ( IsUserLogined() )
			FillFundList();
	}

	protected void ClearFundList()
	{		
		mUserInfor.ClearFundList();
		
		App.clearFundList();
	}
	
	private void GetAndFillFundList()
	{
		// Both the user's and the app-wide fund lists are emptied before the request; FillFundList
		// runs only if the request succeeds.
		ClearFundList();
		
		mDataRetriever.RetrieveFundListData( new ICallBack() 
		{
			@Override
			public void execute(String response, Boolean failed) 
			{
				if ( !failed )
				{
					FillFundList();
				}
				else
				{
					// On failure the list is not refilled; only the alert is shown.
					HandleFailedRetrievingAlert( failed, "获取基金列表数据失败", null );
				}
			}
		} );		 
	}
	
    private void FillFundList()
    {
	    ListView lv = (ListView)findViewById( R.id.listview );
	    
		List<Map<String, Object>> listData = getData();
		// Assigned even when null or empty, so GetTipTitle and the handlers always see the rows
		// currently bound.
		mCurListData = listData;
		Boolean bDataIsValid = listData != null && listData.size() > 0;
		
		// With no rows the adapter is left unchanged, and the empty view is shown through the last
		// argument of HanldeEmptyListView.
		if ( bDataIsValid ) 
		{
			// Keys and view ids are parallel arrays: the i-th key fills the i-th view, so a new
			// column must be added to both at the same index.
			SimpleAdapter adapter = new SimpleAdapter( this, listData, R.layout.item_fund_fundlist,
				      new String[] { "img", "title", "fid", "createdate", "marketval", "share", "nav", "prevnav", "navincrate", "bmkname", "bmkvalue", "bmkprevalue", "bmkincrate"}, 
				      new int[] { R.id.img, R.id.title, R.id.fid, R.id.createdate, R.id.mktval, R.id.share, R.id.nav, R.id.prevnav, R.id.navincrate,R.id.bmk_name, R.id.bmk_value, R.id.bmk_prevalue, R.id.bmk_incrate});
	        
	        lv.setTextFilterEnabled(true);
	        
	        lv.setAdapter(adapter);
	        
	        lv.setOnItemClickListener( new AdapterView.OnItemClickListener()
	        {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// The position indexes mCurListData, which is the same list the adapter was
					// built from.
					String selItemId = mCurListData.get(position).get( "fid" ).toString();
					
					LoadFundActivity( selItemId ); 
				}
	        	
	        });
		}

		// Runs after mCurListData is assigned, because GetTipTitle reads that field.
		SetTipTitle();
		
		// Empty view
		HanldeEmptyListView( lv, R.id.ly_empty, null, !bDataIsValid );	
    }

	private List<Map<String, Object>> getData() 
	{
		List<Map<String, Object>> fundList = FundUtil.GetFundBindData( mUserInfor.getFundList() );

		return fundList;
	}
	
	@Override
	protected String GetTipTitle() 
	{
		String title = "共 0 条，总市值：0";
		
		// Sums the parsed "marketval" of every row. For example, "1000.5" and "200" give 1200.5,
		// which is shown as 2 rows and formatted to 2 decimals.
		if ( null != mCurListData && mCurListData.size() > 0 )
		{
			double markVal = 0.0;

			int nItemCount = mCurListData.size();
			for ( int i=0; i<nItemCount; i++ )
			{
				markVal += NumUtil.ParseDecimal( mCurListData.get(i).get( "marketval" ).toString() );
			}

			title = "共 " + nItemCount + " 条，总市值：" + NumUtil.FormatDecimal( markVal, 2 );
		}
		
		return title; 
	}	
		
	@Override
	protected List<MenuItemDefine> GetOptionMenus()
	{
		List<MenuItemDefine> menus = new ArrayList<MenuItemDefine>();
		
		menus.add( new MenuItemDefine( 0, ITEM_REFRESH, 0, "刷新", R.drawable.ic_refresh_48 ) );
		menus.add( new MenuItemDefine( 1, ITEM_HELP_FUND, 1, "民基学堂", R.drawable.ic_help_fund_48 ) );		
		menus.add( new MenuItemDefine( 2, ITEM_NEW, 2, "创建新基金", R.drawable.ic_fund_add_48 ) );
		
		return menus;
	}
	
	@Override
	protected void UpdateMenuStatus(Menu menu)
	{
		// Refresh and create follow the login state; the help entry is left unchanged.
		UpdateMenuStatus( menu, ITEM_REFRESH, null, IsUserLogined() );	
		UpdateMenuStatus( menu, ITEM_NEW, null, IsUserLogined() );
	}
	
	@Override
	protected boolean onMenuClicked(int id)
	{		
		// Refresh has no case here, and every id, including the handled ones, is still passed to
		// the base class.
		switch ( id )
		{
			case ITEM_NEW:	
				LoadAddDlg();		
				break;
			case ITEM_HELP_FUND:
				LoadHelpFundActiviry("0");
				break;
		}
    	
		return super.onMenuClicked( id );
	}	
	
	@Override
	protected void AttachContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
        menu.add(0, ITEM_EDIT, 0, "修改基金");
        menu.add(0, ITEM_DELETE, 0, "删除基金");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		// No rows have been bound yet, so there is no item to act on.
		if ( mCurListData == null )
			return false;
		
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    	
		// The context menu's position indexes the same rows as the adapter registered on
		// R.id.listview.
		Map<String, Object > dataItem = mCurListData.get( mi.position ); 
		
		final String selItemId = dataItem.get( "fid" ).toString(); 
		final String selItemTitle = dataItem.get( "title" ).toString();

        switch (item.getItemId()) 
        {
            case ITEM_DELETE:
        		// DeleteItemById receives a callback that sends the server-side delete for this
        		// fund id.
        		DeleteItemById( selItemId, selItemTitle, new ICallBack() 
     			{
 					@Override
 					public void execute( String response, Boolean failed ) 
 					{
 						mDataRetriever.DeleteFund(new ICallBack() 
 						{
 							@Override
 							public void execute( String response, Boolean failed ) 
 							{
 								if ( !failed )
 								{
 									// After a delete, the whole list is fetched again instead of
 									// removing the row locally.
 									RetrieveAndRefreshData();
 								}
 								else
 								{
 									HandleFailedTip( failed, "删除基金失败", null );
 								}
 							}
 						 	
 						}, selItemId );
 					}
 				} ); 
                break;
            case ITEM_EDIT:                	
		         LoadEditDlg( selItemId );
                 break;
        }

        return super.onContextItemSelected(item);
	}
	
	protected void LoadFundActivity( String fid )
	{
		Intent intent = new Intent();
		intent.setClass( mContext, FundNavActivity.class ); 
		Bundle b = new Bundle();
		b.putString( "fid" , fid );
		intent.putExtras( b );
		
		startActivity(intent);
		
		// Records the opened fund as the app's current fund after the activity is started.
		App.setCurFundId( fid );	
	}	

	/**
	 * Starts FundCreateDlg with no "fid" extra; LoadEditDlg starts the same dialog with the fund
	 * id in its extras.
	 */
	public void LoadAddDlg()
	{
		Intent intent = new Intent();
		intent.setClass( mContext, FundCreateDlg.class ); 
		startActivity( intent );
	}
	
	protected void LoadEditDlg( String fid )
	{
		Intent intent = new Intent();
		intent.setClass( mContext, FundCreateDlg.class ); 
		
		Bundle b = new Bundle();
		b.putString( "fid", fid );
		intent.putExtras( b );
		
		startActivity( intent );
	}	
	
}
