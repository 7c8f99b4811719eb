/*
 * Shows fund history charts in a web view, switching between three series, unit net value, asset
 * market value and securities position, over a date range that the user can pick. Option menu ids
 * 3, 4 and 5 pick the series, and ITEM_DATES opens a two-date picker. The current series is kept
 * in mCurType and the range in two Calendar fields, and every change reloads the page through
 * LoadHistoryPage, which formats the range and builds the history URL.
 */
package com.almenix.fund;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.control.DatesPickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class FundHisChartActivity extends UFundWebActivity{
    
    /**
     * Holds the selected series id, one of ITEM_NAV, ITEM_ASSET or ITEM_RATE once OnCreated has
     * run; the date picker callback reloads whichever series this names.
     */
    private int mCurType = 0;
    
    /**
     * Both calendars start at the current moment; OnCreated then moves the start back to make a
     * one-year range.
     */
    private Calendar calendar_start = Calendar.getInstance();
    private Calendar calendar_end = Calendar.getInstance();

    @Override
    protected void RegisterActivityOverride( ){
        RegisterActivity( FundHisChartActivity.class.getSimpleName(), this );
    }
    
    protected final int ITEM_NAV = 3;
    protected final int ITEM_ASSET = 4;
    protected final int ITEM_RATE = 5;
    
    @Override
    protected void OnCreated( ){

        super.OnCreated( );
        
        // The start becomes one year back plus one day, so the default range covers exactly one
        // year up to today: if today is the 10th of a month, the start is the 11th of that month a
        // year earlier.
        calendar_start.add(Calendar.YEAR, -1);
        calendar_start.add(Calendar.DAY_OF_YEAR, 1);
        
        LoadNavPage( ITEM_NAV );
    }
    
    @Override
    protected List<MenuItemDefine> GetOptionMenus( ){
        
        List<MenuItemDefine> items = super.GetOptionMenus( );
        items.add( new MenuItemDefine( 1, ITEM_NAV, 0, "历史单位净值", R.drawable.ic_history_nav_48 ) );        
        items.add( new MenuItemDefine( 1, ITEM_ASSET, 1, "历史资产市值", R.drawable.ic_history_asset_48 ) );
        items.add( new MenuItemDefine( 1, ITEM_RATE, 2, "历史证券仓位", R.drawable.ic_history_secrate_48 ) );
        items.add( new MenuItemDefine( 2, ITEM_DATES, 3, "时间范围", R.drawable.ic_dates_48 ) );

        return items;
    }

    @Override
    protected boolean onMenuClicked( int menuId ) {

        // LoadNavPage is tried first, and super.onMenuClicked is called only when it returns
        // false, so ids 3, 4, 5 and ITEM_DATES never reach the base class.
        return LoadNavPage( menuId ) ||
                super.onMenuClicked( menuId );
    }
    
    /**
     * Returns true for ids it handles: a series id stores the id and reloads, and ITEM_DATES opens
     * the picker without changing the series.
     */
    public boolean LoadNavPage( int id ) {
        boolean bRes = true;
        switch( id ){
            case ITEM_NAV:
            case ITEM_ASSET:
            case ITEM_RATE:
                mCurType = id;
                LoadHistoryPage();
               break;
            case ITEM_DATES:
                LoadDatesPickerDlg();
                break;
            default:
                bRes = false;
                break;
        }
        
        return bRes;
    }
    
    public void LoadHistoryPage() {
    	// The net value URL is the fallback, so an unknown mCurType still loads a page, but with
    	// an empty title.
    	int urlId = R.string.url_fund_history_nav;
        String title = "";
        switch( mCurType ){
            case ITEM_NAV:
            	title = "历史单位净值";
            	urlId = R.string.url_fund_history_nav;
               break;
            case ITEM_ASSET:
            	title = "历史资产市值";
            	urlId = R.string.url_fund_history_asset;
            	break;
            case ITEM_RATE:
            	title = "历史证券仓位";
            	urlId = R.string.url_fund_history_secrate;
                break;
            default:
                break;
        }
        
        LoadHistoryPage( title, urlId );
    }
    
    public void LoadHistoryPage( final String title, int urlId ) {

        SetTitle( null, title );
        
        // Dates are sent as yyyy-MM-dd in the default locale and time zone; for example, day 5 of
        // 0-based month 2 formats as "-03-05".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
        String startDate = simpleDateFormat.format( calendar_start.getTime() );
        String endDate = simpleDateFormat.format( calendar_end.getTime() );

        Load( GetFundHistoryUrl( getString( urlId ),
        		startDate, 
        		endDate, 
                null ) );
    }
    
    private DatesPickerDialog.OnDateSetListener onDateSetListener = new DatesPickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet( int start_year, int start_monthOfYear,
                int start_dayOfMonth, int end_year, int end_monthOfYear,
                int end_dayOfMonth ) {

        	// The picker's month values are passed straight to Calendar.MONTH, which is 0-based,
        	// the same form in which LoadDatesPickerDlg hands them to the dialog.
        	calendar_start.set(Calendar.YEAR, start_year);
        	calendar_start.set(Calendar.MONTH, start_monthOfYear);
        	calendar_start.set(Calendar.DAY_OF_MONTH,start_dayOfMonth);
        	calendar_end.set(Calendar.YEAR, end_year);
            calendar_end.set(Calendar.MONTH, end_monthOfYear);
            calendar_end.set(Calendar.DAY_OF_MONTH,end_dayOfMonth);
            
            // The reload uses the stored mCurType, so changing the dates keeps the series that is
            // currently shown.
            LoadHistoryPage();
        }
    };
    

    @Override
    public void LoadDatesPickerDlg( ){
        DatesPickerDialog d = new DatesPickerDialog( mContext,
                calendar_start.get( Calendar.YEAR ), calendar_start.get( Calendar.MONTH ),
                calendar_start.get( Calendar.DAY_OF_MONTH ),
                calendar_end.get( Calendar.YEAR ), 
                calendar_end.get( Calendar.MONTH ),
                calendar_end.get( Calendar.DAY_OF_MONTH ) );
        
        d.setOnDateSetListener( onDateSetListener );
        d.show();        
    }
}
