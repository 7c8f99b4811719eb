/*
 * Shows one page of history reports and lets the user open, edit, delete or save a new one. Pages
 * are fetched with RetrieveFundHisReportList into the cache held by mFundInfor, and getData turns
 * the cached page into adapter rows. FillReportList binds those rows and keeps them in
 * mCurListData, so taps and context menus can map a position back to a report id. A save or delete
 * that succeeds calls RetrieveAndRefreshData, which clears the cache and reloads the current page;
 * edits run in FundReportEditDlg, which clears the cache itself.
 */
package com.almenix.fund;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.IMenuCallBack;
import com.almenix.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundReportListActivity extends FundPagedActivity
{
	private List<Map<String, Object>> mCurListData;
	
	public FundReportListActivity(){
		mSubTitle = "历史报告列表";
	}

    protected void RegisterActivityOverride()
    {
    	RegisterActivity(R.layout.view_fund_reportlist, FundReportListActivity.class.getSimpleName(), this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        RegisterListViewContextMenu(R.id.listview);
    	
    	UIUtil.BindBtnListener((Button)findViewById(R.id.btn_add), new View.OnClickListener() {
            public void onClick(View v) {SaveFundReport(); }});
    }
    
    /**
     * Reports true when the cache has no rows for mCurPage, whether the list is null or empty; a
     * cached page skips the network.
     */
    @Override
    protected Boolean NeedGetData(){
    	List<FundReportInfor> listData = mFundInfor.GetReportList(Integer.toString(mCurPage));
    	if (listData != null && listData.size() > 0)
    		return false;
    	else
    		return true;
    }

    public void RetrieveAndRefreshData()
    {
    	// Cleared before the request, so a failed fetch leaves the cache empty and the next
    	// NeedGetData check asks for data again.
    	mFundInfor.ClearReportList();
    	mDataRetriever.RetrieveFundHisReportList(new ICallBack(){
			public void execute(String response, Boolean failed) {
				if (failed == false){
            		FillReportList();
                }
				else {
					HandleFailedRetrievingAlert(failed, "获取历史报告数据失败", null);
                }
			}}, mCurPage, mPerPage);
    }

    /**
     * Rebinds from the cache alone, with no request.
     */
    public void RefreshData(){
		FillReportList();
    }

    @Override
    protected void GetAndFillData(){
    	RetrieveAndRefreshData();
    }
    
    private void FillReportList(){
		SetTipTitle();
		ListView listView = (ListView) findViewById(R.id.listview);
		FillReportList(listView, getData());
    }
    
	/**
	 * Rows are bound only when there is at least one; with none, setAdapter is not called, so the
	 * old adapter stays, and HanldeEmptyListView is told the list is empty.
	 */
	private void FillReportList(ListView lv, List<Map<String, Object>> listData){
        mCurListData = listData;

        boolean isValid = listData != null && listData.size() > 0 ? true : false;
        
        if (isValid){
	        // Only img, title and addtime are shown; id and notes stay in each map for the click
	        // and context-menu handlers.
	        SimpleAdapter adapter = new SimpleAdapter(mContext,
	                listData,
	                R.layout.item_fund_hisreport,
	                new String[] {"img", "title", "addtime"},
	            new int[] {R.id.img, R.id.title, R.id.addtime});

	        lv.setAdapter(adapter);
	        lv.setTextFilterEnabled(true);
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes mCurListData, the same list given to the adapter, so the
					// tapped row yields its own report id.
					String selItemId = mCurListData.get(position).get("id").toString();
		    		LoadFundReportDetailActivity(selItemId);
				}});
        }
        
        HanldeEmptyListView(lv, R.id.ly_empty, null, !isValid);
	}

	/**
	 * Menu index 0 opens the editor and index 1 deletes. Deletion goes through DeleteItemById
	 * first, and DeleteFundHisReportList is sent only inside its callback; a success reloads the
	 * page and a failure shows a tip.
	 */
	public void ShowItemMenus(final String selItemId, final String selItemTitle){
    	String menus[] = {"修改", "删除"};
    	
    	ShowMenuDlg(menus, new IMenuCallBack(){
			public void execute(int which, Object value) {
				switch (which){
					case 0:
						LoadEditActivity(selItemId);
						break;
					case 1:
						DeleteItemById(selItemId, selItemTitle, new ICallBack(){
							public void execute(String response, Boolean failed) {
								mDataRetriever.DeleteFundHisReportList(new ICallBack(){
									public void execute(String response, Boolean failed) {
											if (failed == false){
											RetrieveAndRefreshData();
					                    }
						    			else {
						    				HandleFailedTip(failed, "删除数据失败", null);
						    			}
									}}, selItemId);
							}});
						break;
						
					default:
						break;
				}			
			}});
    }
    
    /**
     * Builds a fresh list on each call; with no cached page it returns an empty list, never null,
     * which FillReportList treats as empty.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
 		List<FundReportInfor> listData = mFundInfor.GetReportList(Integer.toString(mCurPage));
        
		if (listData != null){
			int len = listData.size();
			for (int i = 0; i < len; i++){
		        Map<String, Object> map = new HashMap<String, Object>();
		        FundReportInfor reportInfor = listData.get(i);
		        map.put("id", reportInfor.RID);
		        map.put("title", reportInfor.Title);
		        map.put("addtime", reportInfor.AddTime);
		        map.put("notes", reportInfor.Notes);
		        map.put("img", R.drawable.ic_fund_cash_24);
		        list.add(map);
			}
		}

        return list;
    }
    
    @Override
    protected List<MenuItemDefine> GetOptionMenus()
    {
       	List<MenuItemDefine> items = super.GetOptionMenus();
        // Adds the save-new-report entry, which onMenuClicked handles under ITEM_NEW.
        items.add(new MenuItemDefine(10, ITEM_NEW, 10, "保存新报告", R.drawable.ic_add_cash_48));
      	return items; 
    }

    @Override
    protected boolean onMenuClicked(int menuId)
	 {   	
    	switch (menuId) {
		  // After saving, the id still goes to the base class, so its own handling runs too.
		  case ITEM_NEW: 
			  SaveFundReport(); 
			  break;
    	}
    	
    	return super.onMenuClicked(menuId);   
    }
    
    @Override
    protected void AttachContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	if (mCurListData != null){
    		// The position from menuInfo indexes the rows last bound, so the menu acts on the item
    		// that was pressed.
    		int pos = GetAdapterContextMenuPos(menuInfo);
    		Map<String, Object> item = mCurListData.get(pos); 
    		if (item != null){
	            final String selItemId = item.get("id").toString();
	            final String selItemTitle = item.get("title").toString();
	            ShowItemMenus(selItemId, selItemTitle);
    		}
    	}
    }
    
	/**
	 * Sends the save request with only the callback. Success reloads the current page, and the
	 * progress dialog is hidden whether the request succeeded or failed.
	 */
	private void SaveFundReport(){
		mDataRetriever.SaveFundHisReport(new ICallBack(){
			public void execute(String response, Boolean failed) {
				if (failed == false){
					RetrieveAndRefreshData();
                }
    			else {
    				HandleFailedTip(failed, "保存新报告失败", null);
    			}
				HideProgressDlg();
			}
		});
	}
	
	private void LoadEditActivity(String rid){
		Intent intent = new Intent();
		intent.setClass(mContext, FundReportEditDlg.class);

	    // Both launchers pass the report id under "rid", the key FundReportEditDlg reads back.
	    Bundle b = new Bundle();
	    b.putString("rid", rid);
	    intent.putExtras(b);
		startActivity(intent);
	}
	
	private void LoadFundReportDetailActivity(String rid){
		Intent intent = new Intent();
		intent.setClass(mContext, FundReportDetailActivity.class);

		Bundle b = new Bundle();
	    b.putString("rid", rid);
	    intent.putExtras(b);
		
		startActivity(intent);
	}
	
}
