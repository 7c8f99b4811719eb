/*
 * Shows one fund holder's asset history in a web view, over a date range, with a menu for choosing
 * another holder. The holder id starts from the intent's "cid", and the holder objects and names
 * are read from mFundInfor's cache in OnCreated. NeedGetData reports that a fetch is needed when
 * mFundInfor.ClientMap is empty, and other screens clear that map after editing a holder. Picking
 * a holder or a new range stores the choice and reloads the page through LoadHistoryPage.
 */
package com.almenix.fund;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.util.IMenuCallBack;

import java.text.SimpleDateFormat;
import java.util.List;

public class FundHisClientAssetActivity extends UFundWebActivity{
    
    private String mCid = "";

    @Override
    protected void RegisterActivityOverride( ){
        RegisterActivity( FundHisClientAssetActivity.class.getSimpleName(), this );
    }
    
    @Override
    protected void OnCreated( ){

        super.OnCreated( );
        
        mCid = GetIntentValue( "cid" );
        
        // ClientList and ClientNameList are read together so that their positions match;
        // ShowClientsMenu shows the names and then indexes ClientList with the chosen position.
        ClientList = mFundInfor.GetClientList( );
        ClientNameList = mFundInfor.GetClientNameList( );
        LoadHistoryPage();
    }
    
    @Override
    protected Boolean NeedGetData( ) {
        // An empty holder map, for example after FundCreateClientDlg cleared it, makes this return
        // true so the data is fetched again.
        int count =  mFundInfor.ClientMap.size();
        return count <=0 ? true : false;
    }
    
    @Override
    public void RetrieveAndRefreshData( ) {
        RefreshClientListData();
    }

    @Override
    protected List<MenuItemDefine> GetOptionMenus( ){
        
        List<MenuItemDefine> items = super.GetOptionMenus( );
        items.add( new MenuItemDefine( 2, ITEM_DATES, 3, "时间范围", R.drawable.ic_dates_48 ) );
        
        // The holder picker entry, id 103, is added only when the list already has at least one
        // holder at the moment the menu is built.
        if( ClientList.size() > 0 ){
            items.add( new MenuItemDefine( 1, 103, 1, "选择持有人", R.drawable.ic_client_48 ) );
        }

        return items;
    }

    @Override
    protected boolean onMenuClicked( int menuId ) {
        
        switch( menuId ){
            case 103:
                ShowClientsMenu( );
                break;
            case ITEM_DATES:
                LoadDatesPickerDlg();
                break;
            default:
                break;
        }

        // Unlike the chart screen, the click is always passed on to super as well, even for ids
        // handled above, and super's result is returned.
        return super.onMenuClicked( menuId );
    }
    
    public void ShowClientsMenu( ) {
        
        // With no names there is nothing to pick, so no dialog is shown.
        if( ClientNameList == null || ClientNameList.size() <= 0 ) return;
        
        String[] menus = new String[ClientNameList.size()];
        for( int i=0; i<ClientNameList.size(); i++ ){
            menus[i] = ClientNameList.get( i );
        }
        
        ShowMenuDlg( menus, new IMenuCallBack() {
                    
            @Override
            public void execute( int which, Object value ){
                // The chosen position from the names dialog indexes ClientList directly, so both
                // lists must have the same order and length.
                FundClientInfor clientInfor = ClientList.get( which );
                
                mCid = clientInfor.CID;
                
                LoadHistoryPage( );
            }
        });   
    }
    
    public void LoadHistoryPage() {

        SetTitle( null, "持有人资产历史" );
        
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
        String startDate = simpleDateFormat.format( calendar_start.getTime() );
        String endDate = simpleDateFormat.format( calendar_end.getTime() );

        // The current holder id is sent as an extra argument after the dates, so the page shows
        // only that holder's history.
        Load( GetFundHistoryUrl( getString( R.string.url_fund_history_client_asset ), 
        		startDate, 
        		endDate, 
                null, mCid ) );
    }
    
    @Override
    protected void OnDatesPicked( ) {
        LoadHistoryPage( );
    }
    
}
