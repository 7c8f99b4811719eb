/*
 * Lists security quotes for one group: "idx", "cfund", or a user portfolio when mGroupType is
 * "inv" with mFid naming it. OnCreated reads the group, portfolio and mode from the intent before
 * the base class runs. GetInvListInfor picks the data source, and getData turns its items into
 * rows for SecTransListAdapter. RetrieveAndRefreshData may start fetching the portfolio list for a
 * logged-in user, then clears the cached items and fetches them again. The options menu switches
 * group or portfolio, and the context menu opens details or deletes an item from the portfolio.
 */
package com.almenix.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.IMenuCallBack;
import com.almenix.util.NumUtil;
import com.almenix.util.SecTransItem;
import com.almenix.util.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecTransListActivity extends SecurityActivity {
	
	/**
	 * Rows bound to the list at the moment; click and context-menu positions index into it.
	 */
	private List<Map<String, Object>> mCurListData;
	/**
	 * Portfolio id, used as the data key only while mGroupType is "inv"; it is also passed to item
	 * retrieval, deletion and the add dialog.
	 */
	String mFid = "";
	String mGroupType = "idx";
	/**
	 * "1" means portfolio mode, which changes the subtitle and the options menu.
	 */
	String mMode = "0";
	List<InvestmentListInfor> mInvList;
	
	public SecTransListActivity() {
		super();
		mNeedLogin = false;
		mSubTitle = "交易行情";
	}
	
	public boolean IsInvTrans() {
		return mGroupType.equals("inv");
	}
	
	public boolean IsInvMode() {
		return mMode.equals("1");
	}
	
	@Override
	public void OnCreated() {
		
		// super.OnCreated runs only after the group, portfolio, mode and subtitle are set below,
		// so anything it starts already sees them.
		RegisterListViewContextMenu(R.id.listview);
		mGroupType = GetIntentValue("grp");
		// A missing or empty "grp" falls back to the index group.
		if (StrUtil.IsNullOrEmpty(mGroupType)) mGroupType = "idx";
		mFid = GetIntentValue("fid");
		
		mMode = GetIntentValue("mode");
		if (IsInvMode()) mSubTitle = "投资组合证券列表";
		
		if (mUserInfor != null) mInvList = mUserInfor.getInvList();
		
		super.OnCreated();
	}

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_sec_trans_list, SecTransListActivity.class.getSimpleName(), this);
	}
	
	@Override
	protected Boolean NeedGetData() {
		
		// For a logged-in user, a missing portfolio list forces a fetch even when the items are
		// cached.
		if (IsUserLogined()) {
			Map<String, InvestmentListInfor> invList = mUserInfor.getInvestmentList();
			if (invList == null || invList.size() <= 0) return true;
		}
		
		InvestmentListInfor infor = GetInvListInfor();
		if (infor == null || infor.Items.size() <= 0) return true;
		else return false;
	}
	
	@Override
	public void RetrieveAndRefreshData() {
		GetInvestmentList();
		GetAndFillInvestmentListItems();
	}
	
	@Override
    public void RefreshData() {
		FillInvestmentItemList();
	}
	
	protected InvestmentListInfor GetInvListInfor() {
		
		InvestmentListInfor infor = null;
		// The "inv" group without a user falls through to the retriever, with "inv" used as the
		// group key.
		if (mGroupType.equals("inv") && mUserInfor != null) infor = mUserInfor.getInvestmentList(mFid);
		else infor = mDataRetriever.getInvestmentListInfor(mGroupType);
		
		return infor;
	}
	
	protected void ClearInvestmentListItems() {
		
		InvestmentListInfor infor = GetInvListInfor();
	    // Emptying the cached items makes NeedGetData report true until a retrieval succeeds
	    // again.
	    if (infor != null) infor.Items.clear();
	}
    
    private void GetAndFillInvestmentListItems() {
        
        // Clearing comes before the request, and the callback fills the list only on success.
        ClearInvestmentListItems();
        mDataRetriever.RetrieveInvestmentItems(new ICallBack()
        {
            public void execute(String response, Boolean failed) {
                if (!failed) FillInvestmentItemList();
                else HandleFailedRetrievingAlert(failed, "获取列表行情数据失败", null);
            }
        }, mGroupType, mFid);
    }
    
    private void GetInvestmentList() {
    	
        // The portfolio list fetch is asynchronous, and RetrieveAndRefreshData starts the item
        // fetch without waiting for it.
        if (IsUserLogined()) {
        	Map<String, InvestmentListInfor> invList = mUserInfor.getInvestmentList();
        	if (invList == null || invList.size() <= 0) {
        		mDataRetriever.RetrieveInvestmentList(new ICallBack()
						        {
            						public void execute(String response, Boolean failed) {
            							if (!failed) mInvList = mUserInfor.getInvList();
            							else HandleFailedRetrievingAlert(failed, "获取投资组合列表失败", null);
            						}
						        });
        	}
        }
    }
    
    private void FillInvestmentItemList() {
    	
    	ListView lv = (ListView) findViewById(R.id.listview);
    	List<Map<String, Object>> listData = this.getData();
    	mCurListData = listData;
    	
    	boolean isValid = false;
    	if (listData != null && listData.size() > 0) isValid = true;
    	
    	if (isValid) {
    		
    		// Rows carry the keys id, title, price, lprice, hprice, incrate and img for the
    		// adapter.
    		SecTransListAdapter adapter = new SecTransListAdapter(SecTransListActivity.this, listData);
    		lv.setAdapter(adapter);
    		
    		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String selItemId = mCurListData.get(position).get("id").toString();
					LoadTransDetailActivity(selItemId);
				}
			});
    	}
    	
    	HanldeEmptyListView(lv, R.id.emptytip, R.string.tip_em_sec_noinvitem, null, !isValid);
    }
    
    private List<Map<String, Object>> getData() {
    	
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    	InvestmentListInfor infor = GetInvListInfor();
    	// Returns an empty list rather than null when there is no source or it has no items.
    	if (infor == null) return list;
    	
    	Map<String, SecTransItem> secItems = infor.Items;
    	if (secItems == null || secItems.size() <= 0) return list;
    	
    	Map<String, Object> map;
		for (Object objKey : secItems.keySet()) {
			map = new HashMap<String, Object>();
			SecTransItem secItem = secItems.get(objKey);

			map.put("id", secItem.getTicker());
			// The title is "name[ticker]", so "Foo" and "A1" give "Foo[A1]", the reverse of
			// SecBaseInfor's Title order.
			map.put("title", secItem.getName() + "[" + secItem.getTicker() + "]");
			// Prices are formatted to three decimals here, against two in the valuation list.
			map.put("price", NumUtil.FormatDecimal(secItem.getPrice(), 3));
			map.put("lprice", NumUtil.FormatDecimal(secItem.getLowPrice(), 3));
			map.put("hprice", NumUtil.FormatDecimal(secItem.getHighPrice(), 3));
			// The rate goes in as the string the item returns, without formatting.
			map.put("incrate", secItem.getIncRate());
			map.put("img", R.drawable.ic_item_16);

			list.add(map);
		}
		return list;
    }
    
	@Override
	protected List<MenuItemDefine> GetOptionMenus() {
		List<MenuItemDefine> items = new ArrayList<MenuItemDefine>();
		
		items.add(new MenuItemDefine(0, ITEM_REFRESH, 0, "刷新", R.drawable.ic_refresh_48));
		// Outside portfolio mode, 104 switches to indexes, 103 to closed funds and 135 opens the
		// portfolio chooser; portfolio mode keeps only the chooser.
		if (!IsInvMode()) {
			items.add(new MenuItemDefine(1, 104, 1, "指数行情", R.drawable.ic_trans_idx_48));
			items.add(new MenuItemDefine(1, 103, 2, "封基行情", R.drawable.ic_trans_cfund_48));
			items.add(new MenuItemDefine(1, 135, 3, "投资组合行情", R.drawable.ic_trans_group_48));
		}
		else {
			items.add(new MenuItemDefine(1, 135, 3, "选择投资组合", R.drawable.ic_trans_group_48));
		}
		items.add(new MenuItemDefine(2, ITEM_ADD, 4, "添加证券", R.drawable.ic_add_48));
		
		return items;
	}
	
	@Override
	protected void UpdateMenuStatus(Menu menu) {
		// State for 135 follows login; adding needs both login and the "inv" group.
		UpdateMenuStatus(menu, 135, null, IsUserLogined());
		UpdateMenuStatus(menu, ITEM_ADD, null, IsUserLogined() && IsInvTrans());
	}
	
	@Override
	protected boolean onMenuClicked(int menuId) {

        boolean bRes = true;
        switch (menuId) {
        	case 103:
        		// Switching group keeps mFid, which only matters again once the group returns to
        		// "inv".
        		mGroupType = "cfund";
        		RetrieveAndRefreshData();
        		break;
        	case 104:
        		mGroupType = "idx";
        		RetrieveAndRefreshData();
        		break;
        	case 135:
        		ShowInvestmentListMenu();
        		break;
        	case ITEM_ADD:
        		LoadAddDlg();
        		break;
            default:
            	bRes = false;
                break;
        }
        
        // Handled ids return false; other ids go to the superclass.
        if (!bRes) return super.onMenuClicked(menuId);
        else return false;
	}
	
	public void ShowInvestmentListMenu() {
		
		Map<String, InvestmentListInfor> invList = mUserInfor.getInvestmentList();
		// Without portfolios no dialog is shown.
		if (invList == null || invList.size() <= 0) return;
		
		String[] menus = new String[invList.size()];
		final String[] fids = new String[invList.size()];
		int i = 0;
		
		for(Object objKey : invList.keySet()) {
			InvestmentListInfor inv = invList.get(objKey);
			
			if (inv != null) {
				menus[i] = inv.Name;
				fids[i] = inv.FID;
				i++;
			}
		}
		
		ShowMenuDlg(menus, new IMenuCallBack() {
								public void execute(int which, Object value) {
									// Picking a portfolio always switches to the "inv" group
									// before reloading.
									mGroupType = "inv";
									// which indexes menus, and fids holds the portfolio of each
									// entry.
									mFid = fids[which];
									RetrieveAndRefreshData();
				                }
							});
	}
	
	@Override
	protected void AttachContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		menu.add(0, ITEM_VIEW, 0, "查看详细行情");
		// Delete is offered only when viewing a portfolio.
		if (this.IsInvTrans()) menu.add(0, ITEM_DELETE, 0, "从组合中删除");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Before the first fill there are no rows to index, so the selection is left unhandled.
		if (mCurListData == null) return false;
		
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		Map<String, Object> dataItem = mCurListData.get(menuInfo.position);
		
		final String selItemId = dataItem.get("id").toString();
		final String selItemTitle = dataItem.get("title").toString();

        switch (item.getItemId())
        {            
            case ITEM_DELETE:
            	this.DeleteItemById(selItemId, selItemTitle, 
				            		new ICallBack()
					                {
					                    public void execute(String response, Boolean failed) {
					                    	// The inner call deletes the ticker from portfolio
					                    	// mFid; success reloads the whole list and failure
					                    	// shows a tip.
					                    	mDataRetriever.DeleteInvestmentItem(new ICallBack()
								                    							{
											                                        public void execute(String response, Boolean failed) {
											                                        	if (!failed) RetrieveAndRefreshData();
											                                        	else HandleFailedTip(failed, "删除失败", null);
											                                        }
								                    							}, mFid, selItemId);
					                	}
					                });
                break;
            case ITEM_VIEW:
            	LoadTransDetailActivity(selItemId);
                break;
            default:
            	break;
        }
        
        // The superclass result is returned for every item, including ones handled above.
        return super.onContextItemSelected(item);
	}
	
	public void LoadAddDlg() {
		
		Intent intent = new Intent();
		intent.setClass(mContext, InvestmentListItemCreateDlg.class);
		
		Bundle b = new Bundle();
		// The add dialog receives the current portfolio id under "fid".
		b.putString("fid", mFid);
		
		intent.putExtras(b);
		startActivity(intent);
	}
	
	protected void LoadTransDetailActivity(String sid) {
		
		Intent intent = new Intent();
    	intent.setClass(mContext, SecTransDetailWebActivity.class);
    	
    	Bundle b = new Bundle();
    	// SecTransDetailWebActivity reads the ticker back from "sid".
    	b.putString("sid", sid);
    	
    	intent.putExtras(b);
    	startActivity(intent);
	}
}
