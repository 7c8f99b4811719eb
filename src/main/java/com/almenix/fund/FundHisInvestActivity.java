/*
 * Shows a fund's historical investment data as a web page, choosing among three series (unit net
 * value, asset market value, securities position) over a date range. Option menu ids drive
 * LoadNavPage, which does one of three things: it stores the chosen series in mCurType and
 * reloads, closes the screen, or opens the range picker. LoadHistoryPage turns mCurType into a
 * type code and a subtitle. LoadHistoryPage(String, int) then formats the two shared calendars as
 * yyyy-MM-dd and loads the URL built from them. Picking a new range rewrites both calendars and
 * reloads the current series.
 */
package com.almenix.fund;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.control.DatesPickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class FundHisInvestActivity extends UFundWebActivity {

	//-------------------------------------------------
	// Extended Fields
	//-------------------------------------------------
	private int mCurType = 0;
	/**
	 * Type code sent in the URL; LoadHistoryPage sets it from mCurType and leaves it unchanged if
	 * mCurType matches none of the three item ids.
	 */
	private String mTypeCode = "0";
	private Calendar calendar_start = Calendar.getInstance();
	private Calendar calendar_end = Calendar.getInstance();
	
	/**
	 * Menu ids that double as mCurType values, so a clicked menu id can be stored directly as the
	 * current series.
	 */
	protected final int ITEM_NAV = 3;
	protected final int ITEM_ASSET = 4;
	protected final int ITEM_RATE = 5;
	
	//-------------------------------------------------
	// OnContructing Interface Methods and Method
	//-------------------------------------------------
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(FundHisInvestActivity.class.getSimpleName(), this);
	}
	
	//-------------------------------------------------
	// OnContructed Interface Methods and Method
	//-------------------------------------------------	
	@Override
	protected void OnCreated(){
		super.OnCreated();
		// Moves the start back one year and forward one day, so the default range, counting both
		// ends, spans one year up to today.
		calendar_start.add(Calendar.YEAR, -1);
		calendar_start.add(Calendar.DAY_OF_YEAR, 1);
		LoadNavPage(ITEM_NAV);
	}
	
	@Override
	protected List<MenuItemDefine> GetOptionMenus(){
		List<MenuItemDefine> menus = super.GetOptionMenus();
		menus.add(new MenuItemDefine(1,ITEM_NAV,0,"历史单位净值",R.drawable.ic_his_data_nav_48));
		menus.add(new MenuItemDefine(1,ITEM_ASSET,1,"历史资产市值",R.drawable.ic_his_data_asset_48));
		menus.add(new MenuItemDefine(1,ITEM_RATE,2,"历史证券仓位",R.drawable.ic_his_data_rate_48));
		menus.add(new MenuItemDefine(2,ITEM_DATES,3,"时间范围",R.drawable.ic_dates_48));
		return menus;
	}
	
	//-------------------------------------------------
	// Interface Methods
	//-------------------------------------------------
	@Override
	protected boolean onMenuClicked(int id){
		// The id is handled here before being passed on, so after ITEM_RETURN the superclass
		// handler still runs once finish() has been called.
		LoadNavPage(id);
		return super.onMenuClicked(id);
	}
	
	//-------------------------------------------------
	// Public Methods
	//-------------------------------------------------
	public void LoadNavPage(int id){
		switch(id){
			case ITEM_NAV:
			case ITEM_ASSET:
			case ITEM_RATE:
				mCurType = id;
				LoadHistoryPage();
				break;
			case ITEM_RETURN: // back
				finish();
				break;
			case ITEM_DATES: // date range
				LoadDatesPickerDlg();
				break;
		}	
	}

	public void LoadHistoryPage(){
		String sub_title = "";
		
		switch(mCurType){
		case ITEM_NAV:
			mTypeCode = "0";
			sub_title = "历史单位净值";
			break;
		case ITEM_ASSET:
			mTypeCode = "1";
			sub_title = "历史资产市值";
			break;
		case ITEM_RATE:
			mTypeCode = "2";
			sub_title = "历史证券仓位";
			break;
		}
		LoadHistoryPage(sub_title, R.string.url_fund_history_invest);
	}
	
	public void LoadHistoryPage(String title, int ref_id){
		SetTitle(null,title);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String start_ds = sdf.format(calendar_start.getTime());
		String end_ds = sdf.format(calendar_end.getTime());

		String url = GetFundHistoryUrl(getString(ref_id), start_ds,end_ds, mTypeCode);
		Load(url);
	}
	
	@Override
	public void LoadDatesPickerDlg(){
		// Seeds the dialog with the current range; months come from Calendar.MONTH and so are
		// zero-based.
		final DatesPickerDialog d = new DatesPickerDialog(mContext
				, calendar_start.get(Calendar.YEAR)
				, calendar_start.get(Calendar.MONTH)
				, calendar_start.get(Calendar.DAY_OF_MONTH)
				, calendar_end.get(Calendar.YEAR)
				, calendar_end.get(Calendar.MONTH)
				, calendar_end.get(Calendar.DAY_OF_MONTH));
		d.setOnDateSetListener(onDateSetListener);
		d.show();
	}

	
	//-------------------------------------------------
	// Event Handler
	//-------------------------------------------------
	private DatesPickerDialog.OnDateSetListener onDateSetListener = new DatesPickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(int start_year, int start_monthOfYear,
				int start_dayOfMonth, int end_year, int end_monthOfYear,
				int end_dayOfMonth) {				
				// All three fields are set before the next getTime call, so each date is resolved
				// from the final year, month and day together.
				calendar_start.set(Calendar.YEAR, start_year);
				calendar_start.set(Calendar.MONTH, start_monthOfYear);
				calendar_start.set(Calendar.DAY_OF_MONTH, start_dayOfMonth);
				calendar_end.set(Calendar.YEAR, end_year);
				calendar_end.set(Calendar.MONTH, end_monthOfYear);
				calendar_end.set(Calendar.DAY_OF_MONTH, end_dayOfMonth);
				LoadHistoryPage();
			}
	};	
}
