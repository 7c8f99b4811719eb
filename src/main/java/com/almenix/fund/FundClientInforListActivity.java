/*
 * Shows fund holders' contact details from mFundInfor.ClientMap and lets the user add, edit or
 * delete them. The list is loaded through mDataRetriever when the map is empty and redrawn from
 * the cache on RefreshData. Tapping a row or using its context menu opens an edit/delete menu
 * keyed by the holder id. Adding and editing both open FundCreateClientDlg, with editing also
 * passing a "cid" extra. Deleting asks for confirmation, sends the delete request and then fetches
 * the whole list again.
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
import android.widget.TextView;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.IMenuCallBack;
import com.almenix.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundClientInforListActivity extends UFundActivity
{
	public FundClientInforListActivity()
	{
		mSubTitle = "持有人信息";
	}
	
	@Override
	protected void RegisterActivityOverride()
	{
		RegisterActivity(R.layout.view_fund_clientinforlist, FundClientInforListActivity.class.getSimpleName(), this);
	}
	
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	RegisterListViewContextMenu(R.id.listview);
    	
    	// The add button and the options-menu ITEM_NEW entry both lead to LoadAddDlg.
    	UIUtil.BindBtnListener((Button)findViewById(R.id.btn_add), new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				LoadAddDlg();
			}
    	});
    }
    
    @Override
    protected Boolean NeedGetData()
    {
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
        // mCurListData keeps exactly the rows handed to the adapter, so AttachContextMenu can map
        // a row position back to a holder id.
        mCurListData = listData;
        
        boolean isValid = listData != null && listData.size() > 0;
        if(isValid)
        {
            SimpleAdapter adapter = new SimpleAdapter(mContext,
            		listData,
                    R.layout.item_fund_clientinforlist,
                    new String[] { "img", "cid", "title", "phone", "mobile", "qq", "msn", "email", "address"},
                    new int[] { R.id.img, R.id.cid, R.id.title, R.id.phone, R.id.mobile, R.id.qq, R.id.msn, R.id.email, R.id.address}
            );
            
            lv.setAdapter(adapter);
            
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id)
                {
                    TextView cidView = (TextView) v.findViewById(R.id.cid);
                    String cid = cidView.getText().toString();
                    
                    ShowItemMenus(cid, null);
                }
            });
            
        }
        
        // Called for both outcomes, with the last argument true exactly when no rows were built.
        HanldeEmptyListView(lv, R.id.ly_empty, null, !isValid);
    }

    private List<Map<String, Object>> getClientListData()
    {
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    	
		int count = mFundInfor.ClientMap.size();
		if(count > 0)
		{
			// Main-user rows are inserted at index 0 and the others are appended in key iteration
			// order; with several main users, the last one visited comes first.
			for(Object key : mFundInfor.ClientMap.keySet())
			{
				FundClientInfor clientInfor = mFundInfor.ClientMap.get(key);
				
				Map<String, Object> map = new HashMap<String, Object>();
				
				map.put("cid", clientInfor.CID);
				map.put("title", clientInfor.Name);
				
				map.put("phone", clientInfor.Phone);
				map.put("mobile", clientInfor.Mobile);
				
				map.put("qq", clientInfor.QQ);
				map.put("msn", clientInfor.Msn);
				
				map.put("email", clientInfor.Email);
				map.put("address", clientInfor.Address);
				
				// SimpleAdapter binds this drawable resource id to the img view.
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
    
    /**
     * selItemId is final because the nested callbacks use it after this method returns.
     */
    public void ShowItemMenus(final String selItemId, String selItemTitle)
    {
    	String[] menus = new String[] { "修改持有人资料", "删除持有人" };
		
    	ShowMenuDlg(menus, new IMenuCallBack()
    	{
			@Override
			public void execute(int which, Object value)
			{
				switch(which)
				{
				case 0:
					LoadEditDlg(selItemId);
					break;
					
				case 1:
				{
					// If the holder is no longer cached, the delete choice does nothing.
					FundClientInfor clientInfor = mFundInfor.GetClientInfor(selItemId);
					if(clientInfor != null)
					{
						// The main holder cannot be deleted; a toast is shown and no request is
						// made.
						if(clientInfor.IsMainUser)
						{
							ShowToastTip("不允许删除基金资产账户！");
						}
						else
						{
							final String tip = getString(R.string.tip_fund_del_client);
							// The delete request is sent only from inside the callback passed to
							// ConfirmActionOnItem.
							ConfirmActionOnItem(selItemId, null, tip, new ICallBack()
							{
								@Override
								public void execute(String response, Boolean isWebFailed)
								{
									mDataRetriever.DeleteFundClientInfor(new ICallBack()
									{
										@Override
										public void execute(String response, Boolean isWebFailed)
										{
											if(!isWebFailed)
								        	{
												// On success the full holder list is fetched again
												// instead of removing the entry from ClientMap
												// locally, so the shown rows come from a fresh
												// RetrieveClientListData response.
												RetrieveAndRefreshData();
								        	}
											else
											{
												HandleFailedTip(isWebFailed, "删除持有人失败", null);
											}
										}
									}, selItemId);
								}
							});
						}
					}
					break;
				}
				}
			}
		});
    }
    
    @Override
    protected void AttachContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	if(mCurListData != null)
    	{
			// pos indexes mCurListData, which matches the adapter rows, and the holder must still
			// be cached for the menu to open.
			int pos = GetAdapterContextMenuPos(menuInfo);
			String cid = mCurListData.get(pos).get("cid").toString();
			
			FundClientInfor clientInfor = mFundInfor.GetClientInfor(cid);
			if(clientInfor != null)
			{
				ShowItemMenus(cid, null);
			}
    	}
    }
	
    @Override
    protected List<MenuItemDefine> GetOptionMenus()
    {
    	List<MenuItemDefine> items = new ArrayList<MenuItemDefine>();
    	
    	items.add(new MenuItemDefine(1, ITEM_REFRESH, 5, "刷新", R.drawable.ic_refresh_48));
    	items.add(new MenuItemDefine(1, ITEM_NEW, 5, "添加持有人", R.drawable.ic_add_holder_48));
    	
    	return items;
    }

    @Override
    protected boolean onMenuClicked(int menuId)
    {
    	switch(menuId)
    	{
    	// After the add screen opens, control still reaches super.onMenuClicked, whose result is
    	// returned for every id, including ITEM_REFRESH.
    	case ITEM_NEW:  //添加持有人
    	{
    		LoadAddDlg();
    		break;
    	}
    	}
    	
    	return super.onMenuClicked(menuId);
    }
    
    public void LoadAddDlg()
    {
        Intent intent = new Intent();
        intent.setClass(mContext, FundCreateClientDlg.class);
        startActivity(intent);
    }
    
    /**
     * The "cid" extra is the only difference from the launch in LoadAddDlg.
     */
    protected void LoadEditDlg(String id)
    {
        Intent intent = new Intent();
        intent.setClass(mContext, FundCreateClientDlg.class);
        
        Bundle b = new Bundle();
        b.putString("cid", id);
        intent.putExtras(b);
        
        startActivity(intent);
    }
}
