/*
 * Web-page base that adds a refresh/return option menu and a shared start and end date range. The
 * range defaults to the year ending today. LoadDatesPickerDlg opens a dialog seeded with that
 * range, and its listener writes the picked dates back, then calls the OnDatesPicked hook for
 * subclasses. On activation, a subclass whose EnvIsInvalid returns true is closed.
 */
package com.almenix;

import com.almenix.control.DatesPickerDialog;
import com.almenix.util.StrUtil;
import com.almenix.util.UIUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
* 带返回按钮的自定义WebView窗口
*/
public class ReturnWebActivity extends WebActivity {
	
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(ReturnWebActivity.class.getSimpleName(), this);
	}
	
	protected Calendar calendar_start = Calendar.getInstance();
	protected Calendar calendar_end = Calendar.getInstance();

	@Override
	protected void OnCreated(){		
		// The start date becomes today minus one year plus one day, while calendar_end stays at
		// today. For example, if today is the 10th of a month, the start is the 11th of that month
		// a year earlier.
		calendar_start.add(Calendar.YEAR, -1);
		calendar_start.add(Calendar.DAY_OF_YEAR, 1);
	}
	
	protected DatesPickerDialog.OnDateSetListener onDateSetListener = new DatesPickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(int start_year,
					int start_monthOfYear, int start_dayOfMonth, int end_year,
					int end_monthOfYear, int end_dayOfMonth) {
				
				calendar_start.set(Calendar.YEAR, start_year);
				// Month values are stored unchanged, so they are Calendar's zero-based months, the
				// same form LoadDatesPickerDlg reads out when seeding the dialog.
				calendar_start.set(Calendar.MONTH, start_monthOfYear);
				calendar_start.set(Calendar.DAY_OF_MONTH, start_dayOfMonth);
				calendar_end.set(Calendar.YEAR, end_year);
				calendar_end.set(Calendar.MONTH, end_monthOfYear);
				calendar_end.set(Calendar.DAY_OF_MONTH, end_dayOfMonth);
				
				OnDatesPicked();
			}
		};


	protected void OnDatesPicked(){}
	
	@Override
	protected void onNormalActivated() {
		
		// Short-circuit order matters here. With a valid environment, QuitParentTabActivity is
		// never called. With an invalid one, it is tried first, and QuitActivity runs only if it
		// returns false.
		if(EnvIsInvalid() && !UIUtil.QuitParentTabActivity(this)){
			QuitActivity();
		}
		else
			super.onNormalActivated();
	}
	
	protected boolean EnvIsInvalid() {
		return false;
	}
	
	@Override
	protected List<MenuItemDefine> GetOptionMenus() {
		List<MenuItemDefine> midlist = new ArrayList<MenuItemDefine>();
		midlist.add(new MenuItemDefine(10,
				ITEM_REFRESH, 10, "刷新", R.drawable.ic_refresh_48));
		midlist.add(new MenuItemDefine(10,
				ITEM_RETURN, 11, "返回", R.drawable.ic_return_48));
	    return midlist;
	}

	
	@Override
	protected boolean onMenuClicked(int item) {

		boolean bRet = true;

		switch (item) {
		
		case ITEM_REFRESH:// 刷新
			// Refresh prefers the subclass's preload URL, so the page returns to its starting
			// address. Only when that URL is empty does it reload the last mUrl.
			String url = GetPreloadUrl();
			if (!StrUtil.IsNullOrEmpty(url))
				Load(url);
			else
				loadurl(mWebView, mUrl);
			break;
		default:
			bRet = false;
			break;
		}

		// Any item not handled here, including ITEM_RETURN, is passed on to the superclass chain.
		return bRet || super.onMenuClicked(item);
	}

	protected void LoadDatesPickerDlg(){

		DatesPickerDialog d = new DatesPickerDialog(mContext, calendar_start.get(Calendar.YEAR), calendar_start.get(Calendar.MONTH), calendar_start.get(Calendar.DAY_OF_MONTH), 
				calendar_end.get(Calendar.YEAR), calendar_end.get(Calendar.MONTH), calendar_end.get(Calendar.DAY_OF_MONTH));
		d.setOnDateSetListener(onDateSetListener);
		d.show();
	}
	
}
