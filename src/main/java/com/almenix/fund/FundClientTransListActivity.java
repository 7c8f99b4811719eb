/*
 * Shows the deposit and withdrawal history of one fund holder, whose id is read from the "cid"
 * intent extra into mCid and used by every path. Rows come from that holder's TransList in
 * mFundInfor.ClientMap. Each transaction becomes a map of formatted strings plus an icon id, and a
 * SimpleAdapter binds these maps to the list view. A successful fetch or the refresh menu item
 * rebuilds the list from the same cached data, and a failed fetch only raises an alert.
 */
package com.almenix.fund;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.StrUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundClientTransListActivity extends UFundActivity {

	@Override
	protected void RegisterActivityOverride()
	{
         RegisterActivity(R.layout.view_fund_clienttranslist,
        		 FundClientTransListActivity.class.getSimpleName(), this);	
	}
	/**
	 * Holder id that keys both the ClientMap lookups and the retriever request.
	 */
	private String mCid;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// super.onCreate runs before this assignment, so mCid is still null while the base class's
		// onCreate executes.
		mCid = GetIntentValue("cid");
	}
	
	@Override
	protected Boolean NeedGetData()
	{
		// Data is fetched while ClientTransInfor is null or empty, or while this holder has no
		// cached rows (the cached reply may be another holder's). Else the cached rows are shown.
		return  (StrUtil.IsNullOrEmpty(mFundInfor.ClientTransInfor) || getClientTransData(mCid).isEmpty());
	}
	
	/**
	 * Fetch path: asks the retriever for this holder's transactions, and the list is filled in its
	 * callback.
	 */
	@Override
    public void RetrieveAndRefreshData()
	{
		RefreshClientTransListData();
	}
	
	/**
	 * Redraw path with no fetch, built only from what mFundInfor already holds.
	 */
	@Override
	public void RefreshData()
	{
		FillClientTransList();
	}
	
	private void RefreshClientTransListData()
	{
		// The callback's info string is ignored, because FillClientTransList reads only mFundInfor
		// and a success shows whatever rows the retriever left there.
		mDataRetriever.RetrieveClientTransListData(new ICallBack(){
			public void execute(String info, Boolean bError)
			{
				if (!bError)
				{
			    	FillClientTransList();
				}
				else
				{
					// The message means "failed to get the holder's deposit/withdrawal history".
					HandleFailedRetrievingAlert(bError, "获取持有人注资撤资历史数据失败", null);					
				}
			}
	    }, mCid);
	}
	
	private void FillClientTransList() {
		FundClientInfor clientInfor = mFundInfor.GetClientInfor(mCid);
		TextView itemsTitleView = (TextView)findViewById(R.id.actsubtitle);
		// The subtitle is the holder's name, or blank when GetClientInfor returns null.
		itemsTitleView.setText(clientInfor == null ? "" : clientInfor.Name);
    	
	    // This is an empty list when mCid is null or empty, or when the holder is not in ClientMap,
	    // so the adapter is still set and shows no rows.
	    List<Map<String, Object>> listData = getClientTransData(mCid);
   	    // The from and to arrays pair by position, so "share" binds to R.id.trans_share, "price"
   	    // to R.id.trans_price, and so on, and "img" carries a drawable id.
   	    SimpleAdapter adapter = new SimpleAdapter(
   	        mContext, 
   	        listData,
   	        R.layout.item_fund_clienttranslist,
   	        new String[] {"img", "title", "cid", "tid", 
   	        		"share", "price", "charge", "notes"},
   	        new int[] {R.id.img, R.id.title, R.id.cid, R.id.tid, 
        		R.id.trans_share, R.id.trans_price, R.id.trans_charge, R.id.notes});

   	    ListView lv = (ListView) findViewById(R.id.listview);
   	    lv.setAdapter(adapter);
   	    // Text filtering and the click listener are set only when there are rows, so an empty
   	    // refill leaves any listener from an earlier fill on the list view.
   	    if (listData.size() > 0)
   	    {
            lv.setTextFilterEnabled(true);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
            		// Shows the text of the tapped row's alertlevel view as a short toast.
            		TextView alertLevelView = (TextView)v.findViewById(R.id.alertlevel);
                    Toast.makeText(getApplicationContext(),
                    alertLevelView.getText(), Toast.LENGTH_SHORT)
                    .show();
             	}	
            });
   	    }
	}

	/**
	 * Builds one map per transaction, in TransList order.
	 */
	private List<Map<String, Object>> getClientTransData(String cid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (cid != null && !cid.equals(""))
		{
			FundClientInfor clientInfor = mFundInfor.ClientMap.get(cid);
			List<FundClientTransInfor> transList = clientInfor == null ? null : clientInfor.TransList;
			if (transList != null){
				int subItemNum = transList.size();
				for (int i = 0, len = subItemNum; i < len; i++)
				{
					Map<String, Object> map = new HashMap<String, Object>();
					FundClientTransInfor transInfor = transList.get(i);
					map.put("cid", transInfor.CID);
					map.put("tid", transInfor.CID);
					map.put("title", transInfor.Time);
					map.put("notes", transInfor.Notes);
					// For example, Share 12.345 gives "12.3", Price 1.23456 gives "1.2346" and
					// Charge 0 gives "0.0".
					map.put("share", new DecimalFormat("#0.0").format(transInfor.Share));
					map.put("price", new DecimalFormat("#0.0000").format(transInfor.Price));
					map.put("charge", new DecimalFormat("#0.0").format(transInfor.Charge));
					// TransType 0 gets the presence_online icon, and any other value gets
					// presence_invisible.
					map.put("img", transInfor.TransType == 0 ? 
							R.drawable.presence_online : R.drawable.presence_invisible);
					list.add(map);
				}
			}
		}
		return list;
	}
	
	protected List<MenuItemDefine> GetOptionMenus(){
		List<MenuItemDefine> items = new ArrayList<MenuItemDefine>();
		// The 7 here matches the case that onMenuClicked handles. The title means "refresh".
		items.add(new MenuItemDefine(1, 7, 5, 
				"刷新", R.drawable.ic_refresh_48));
		return items;
	}
	
	protected boolean onMenuClicked(int menuItemId){
		switch(menuItemId){
		// Refresh fetches again from the retriever rather than only redrawing, and
		// super.onMenuClicked still runs afterwards for every id.
		case 7:
			RefreshClientTransListData();
			break;
		}
		return super.onMenuClicked(menuItemId);
	}
}
