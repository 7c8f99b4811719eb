/*
 * Shows a list of market valuation entries and opens a web page for the one the user picks. The
 * activity needs no login. NeedGetData asks for a fetch only when the retriever's cached map is
 * missing or empty. RetrieveAndRefreshData fetches asynchronously and then calls FillListData,
 * while RefreshData refills from the cache. FillListData turns the cached map into row maps, keeps
 * them in mCurListData and binds them. Both the item click and the context menu then look up the
 * ticker by position and pass it to MarketWebActivity as "sid".
 */
package com.almenix.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.NumUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketValListActivity extends SecurityActivity 
{
	/**
	 * Rows bound to the list at the moment; click and context-menu positions index into it, so it
	 * must be replaced together with the adapter.
	 */
	private List<Map<String, Object>> mCurListData;

	public MarketValListActivity() {
		super();
		mNeedLogin = false;
		mSubTitle = "市场估值";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	    
	    // Without this registration AttachContextMenu and onContextItemSelected never fire for the
	    // list.
	    RegisterListViewContextMenu(R.id.listview);
    }
	
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_sec_listview_ads, MarketValListActivity.class.getSimpleName(), this);
	}
	
	@Override
	protected Boolean NeedGetData() {
		// A fetch is requested only when the cached map is null or empty, so a non-empty cache is
		// reused as is.
		Map<String, MarketValueItem> listData = mDataRetriever.getMarketValueList();
		if (listData != null && listData.size() > 0) return false;
		else return true;
	}
	
	@Override
	public void RetrieveAndRefreshData() {
        GetAndFillListData();
	}
	
	@Override
    public void RefreshData() {
        FillListData();
	}
	
	private void GetAndFillListData() {
        
        mDataRetriever.RetrieveMarketValueList(new ICallBack()
        						{
            						public void execute(String response, Boolean failed) {
                						// Only a successful retrieval refreshes the list; on
                						// failure the rows already shown stay and an alert is
                						// raised.
                						if (!failed) FillListData();
                						else HandleFailedRetrievingAlert(failed, "获取列表数据失败", null);
                					}
        						});
    }
    
    private void FillListData() {
    	
    	ListView lv = (ListView) findViewById(R.id.listview);
    	List<Map<String, Object>> listData = this.getData();
    	// Assigned before the listener is attached, because the listener and onContextItemSelected
    	// read rows from this field.
    	mCurListData = listData;
    	
    	boolean isValid = false;
    	if (listData != null && listData.size() > 0) isValid = true;
    	
    	if (isValid) {
    		// The key and view arrays pair by index, so "img" fills R.id.img and "spb" fills
    		// R.id.spb; the "date" key in each row is not bound to any view.
    		SimpleAdapter adapter = new SimpleAdapter(this, listData, R.layout.item_sec_marketvalue, 
    												new String[] {"img", "id", "title", "incrate", "spe", "dpe", "spb"},
    												new int[] {
    														   R.id.img,
    														   R.id.id, 
    														   R.id.title,
    														   R.id.incrate,
    														   R.id.spe,
    														   R.id.dpe,
    														   R.id.spb
    														   });
    		
    		lv.setTextFilterEnabled(true);
    		lv.setAdapter(adapter);
    		
    		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String selItemId = mCurListData.get(position).get("id").toString();
					LoadViewActivity(selItemId);
				}
			});
    	}
    	
    	// The last argument is true exactly when there are no rows, so the empty tip is requested
    	// only then.
    	HanldeEmptyListView(lv, R.id.emptytip, R.string.tip_em_sec_noindexvalue, null, !isValid);
    }

    private List<Map<String, Object>> getData() {
    	
    	// Never returns null: a null or empty cache gives an empty list, and row order follows the
    	// map's key iteration order.
    	Map<String, MarketValueItem> listData = mDataRetriever.getMarketValueList();
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    	
    	if (listData != null && listData.size() > 0) {
    		Map<String, Object> map;
    		
    		for(Object objKey : listData.keySet()) {
    			map = new HashMap<String, Object>();
    			MarketValueItem valueItem = listData.get(objKey);
    			
    			map.put("id", valueItem.Ticker);
    			map.put("title", valueItem.Title);
    			// Joins the formatted value and rate as "v (r%)", so formatted parts v and r give
    			// a cell reading v, a space, then r and a percent sign in parentheses.
    			map.put("incrate", NumUtil.FormatDecimal(valueItem.Value, 2) + " (" + NumUtil.FormatDecimal(valueItem.IncRate, 2) + "%" + ")");
    			map.put("spe", NumUtil.FormatDecimal(valueItem.SPE, 2));
    			map.put("dpe", NumUtil.FormatDecimal(valueItem.DPE, 2));
    			map.put("spb", NumUtil.FormatDecimal(valueItem.SPB, 2));
    			map.put("date", valueItem.UpdatedTime);
    			map.put("img", R.drawable.ic_item_16);
    			
    			list.add(map);
    		}
    	}
    	return list;
    }
    
	@Override
	protected List<MenuItemDefine> GetOptionMenus() {
		List<MenuItemDefine> items = new ArrayList<MenuItemDefine>();
		items.add(new MenuItemDefine(0, ITEM_REFRESH, 0, "刷新", R.drawable.ic_refresh_48));
		return items;
	}
	
	@Override
	protected void AttachContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		menu.add(0, ITEM_VIEW, 0, "查看详情");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The context menu's list position indexes mCurListData, and the ticker sits under "id".
		String selItemId = mCurListData.get(menuInfo.position).get("id").toString();

        boolean bRes = true;
        switch (item.getItemId())
        {            
            case ITEM_VIEW:
            	LoadViewActivity(selItemId);
                break;
            default:
            	bRes = false;
                break;
        }
        
        // Ids this class does not handle are passed to the superclass.
        if (!bRes) return super.onContextItemSelected(item);
        else return true;
	}
	
	protected void LoadViewActivity(String id) {
    	
    	Intent intent = new Intent();
    	intent.setClass(mContext, MarketWebActivity.class);
    	
    	Bundle b = new Bundle();
    	// MarketWebActivity reads the ticker back from "sid".
    	b.putString("sid", id);
    	
    	intent.putExtras(b);
    	startActivity(intent);
    }
}
