/*
 * Lists every fund holder with share count, purchase amount, market value and gain, taken from
 * mFundInfor.ClientMap. When the map is empty, NeedGetData asks for data, and
 * RetrieveAndRefreshData fetches the holder list through mDataRetriever before filling the list.
 * RefreshData only redraws from the cached map. Tapping a row or opening its context menu shows a
 * two-entry menu, which starts either the holder's asset history or the holder's transaction
 * history and passes the holder id as the "cid" extra.
 */
package com.almenix.fund;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.IMenuCallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundClientAssetActivity extends UFundActivity
{
	public FundClientAssetActivity()
	{
		mSubTitle = "持有人资产";
	}
	
	@Override
	protected void RegisterActivityOverride()
	{
		RegisterActivity(R.layout.view_fund_clientassetlist, FundClientAssetActivity.class.getSimpleName(), this);
	}
	
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	RegisterListViewContextMenu(R.id.listview);
    }
    
    @Override
    protected Boolean NeedGetData()
    {
		// True only when no holders are cached, so a filled map is shown without a new request.
		int count = mFundInfor.ClientMap.size();
		return count <= 0;
    }
    
    @Override
    public void RetrieveAndRefreshData()
    {
    	RefreshClientListData();
    }
    
	@Override
	public void RefreshData() 
	{
		FillClientList();
	}
    
    private void RefreshClientListData()
    {
		mDataRetriever.RetrieveClientListData(new ICallBack()
		{
			@Override
			public void execute(String response, Boolean isWebFailed)
			{
				// The list is rebuilt only on success; on failure the alert is shown and the
				// current rows remain.
				if(!isWebFailed)
				{
					FillClientList();
				}
				else
				{
					HandleFailedRetrievingAlert(isWebFailed, "获取基金持有人列表失败", null);
				}
			}
		});
    }
    
    private void FillClientList()
    {
    	ListView lv = (ListView)findViewById(R.id.listview);
    	
        List<Map<String, Object>> listData = getClientListData();
        // mCurListData keeps the same list handed to the adapter, so AttachContextMenu can turn a
        // row position back into a holder id.
        mCurListData = listData;
        
        boolean isValid = listData != null && listData.size() > 0;
        // With no rows the list is emptied; no empty view is shown.
        if(isValid)
        {
            SimpleAdapter adapter = new SimpleAdapter(mContext,
            		listData,
                    R.layout.item_fund_clientassetlist,
                    new String[] { "img", "cid", "adddate", "name", "share", "buy", "marketval", "incval"},
                    new int[] { R.id.img, R.id.cid, R.id.adddate, R.id.title, R.id.share, R.id.buy, R.id.marketval, R.id.incval}
            );
            
            lv.setAdapter(adapter);
            lv.setTextFilterEnabled(true);
            
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id)
                {
                    // The holder id is read back from the row's cid view, which the adapter fills
                    // from the map's "cid" key, so that binding must stay in the adapter's key and
                    // view lists.
                    TextView cidView = (TextView) v.findViewById(R.id.cid);
                    String cid = cidView.getText().toString();
                    
                    ShowItemMenus(cid, null);
                }
            });
            
        }
        else
        {
        	lv.setAdapter(null);
        }
    }

    private List<Map<String, Object>> getClientListData()
    {
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		int count = mFundInfor.ClientMap.size();
		if(count > 0)
		{
			// Rows follow the map's key iteration order, except main-user rows, which are inserted
			// at index 0; if there are several, the last one visited ends up first.
			for(Object key : mFundInfor.ClientMap.keySet())
		    {
		        FundClientInfor clientInfor = 
		        mFundInfor.ClientMap.get(key);
		        
                Map<String, Object> map = new HashMap<String, Object>();
                
                map.put("cid", clientInfor.CID);
                map.put("name", clientInfor.Name);
                map.put("adddate", clientInfor.AddDate);
                // Shares keep four decimals and money fields keep two, and "#0" keeps a leading
                // zero: a share of 3 becomes "3.0000" and a value of 0.5 becomes "0.50".
                map.put("share", new DecimalFormat("#0.0000").format(clientInfor.Share));
                map.put("buy", new DecimalFormat("#0.00").format(clientInfor.BuyMoney));
                map.put("marketval", new DecimalFormat("#0.00").format(clientInfor.MarketValue));
                map.put("incval", new DecimalFormat("#0.00").format(clientInfor.IncValue));
                
                // The icon is stored as a drawable resource id, which SimpleAdapter binds to the
                // img view.
                map.put("img", clientInfor.IsMainUser ? R.drawable.ic_client_main : R.drawable.ic_client);
                
                if(clientInfor.IsMainUser)
                {
                	list.add(0, map);
                }
                else
                {
                	list.add(map);
                }
		    }
		}
		
		return list;
    }
	
    public void ShowItemMenus(String selItemId, String selItemTitle)
    {
    	String[] menus = new String[] { "查看历史资产", "查看历史注资/撤资交易" };
    	
    	ShowMenuDlg(menus, new IMenuCallBack()
    	{
			@Override
			public void execute(int which, Object value)
			{
				// The cases match the order of the menus array; any other index does nothing.
				switch(which)
				{
				case 0:
					LoadClientAssetHistoryActivity(selItemId);
					break;
					
				case 1:
					LoadClientTransListActivity(selItemId);
					break;
				}
			}
    	});
    }
    
    @Override
    protected List<MenuItemDefine> GetOptionMenus()
    {
    	List<MenuItemDefine> items = new ArrayList<MenuItemDefine>();
    	
    	// Only refresh is offered here, and its handling is left to the base class through
    	// onMenuClicked.
    	items.add(new MenuItemDefine(1, ITEM_REFRESH, 5, "刷新", R.drawable.ic_refresh_48));
    	
    	return items;
    }

    @Override
    protected boolean onMenuClicked(int menuId)
    {
    	return super.onMenuClicked(menuId);
    }
    
    @Override
    protected void AttachContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	// The row's holder id is looked up in mFundInfor, and the menu opens only if that holder
    	// is still cached. Instead of adding entries to the context menu, it shows the same dialog
    	// menu as a tap.
    	if(mCurListData != null)
    	{
			int pos = GetAdapterContextMenuPos(menuInfo);
			// pos must be a valid index into mCurListData, which holds exactly the rows given to
			// the adapter.
			String cid = mCurListData.get(pos).get("cid").toString();
			
			FundClientInfor clientInfor = mFundInfor.GetClientInfor(cid);
			if(clientInfor != null)
			{
				ShowItemMenus(cid, null);
			}
    	}
    }
    
    private void LoadClientAssetHistoryActivity(String cid)
    {
        Intent intent = new Intent();
        // Both launchers pass only the holder id under "cid"; they differ only in the target
        // screen.
        intent.setClass(mContext, FundHisClientAssetActivity.class);
        
        Bundle b = new Bundle();
        b.putString("cid", cid);
        
        intent.putExtras(b);
        startActivity(intent);
    }
    
    private void LoadClientTransListActivity(String cid)
    {
        Intent intent = new Intent();
        intent.setClass(mContext, FundHisUserTransActivity.class);
        
        Bundle b = new Bundle();
        b.putString("cid", cid);
        
        intent.putExtras(b);
        startActivity(intent);
    }
}
