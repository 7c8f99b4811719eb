/*
 * Lists the logged-in user's investment portfolios and lets the user create, rename, open or
 * delete one. The data lives in mUserInfor's portfolio map. GetAndFillInvestmentList clears that
 * map and asks mDataRetriever to refill it; on success, FillInvestmentList turns each entry into a
 * row map kept in mCurListData. Row clicks and context-menu picks look up the row's "fid" by
 * position. They then start SecTransListActivity or InvestmentListCreateDlg, or delete the
 * portfolio and reload.
 */
package com.almenix.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.permission.LoginHandler;
import com.almenix.util.ICallBack;
import com.almenix.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestmentListActivity extends SecurityActivity {

	/**
	 * Rows currently bound to the list view; click and context-menu handlers index it by position,
	 * so it must match the adapter's data order.
	 */
	private List<Map<String, Object>> mCurListData;

	public InvestmentListActivity() {
		mSubTitle = "投资组合";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a login that did not fail, ReInitAfterLogin runs so the new user's portfolios are
		// loaded.
		mLoginHandler = new LoginHandler(App, this, mContext,
				R.string.need_login_invlist, new ICallBack() {
					public void execute(String response, Boolean failed) {
						if (!failed)
							ReInitAfterLogin();
					}
				});

		RegisterListViewContextMenu(R.id.listview);

		Button btnAdd = (Button) findViewById(R.id.btn_add);
		UIUtil.BindBtnListener(btnAdd, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadAddDlg();
			}
		});

	};

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_sec_investmentlist,
				InvestmentListActivity.class.getSimpleName(), this);
	}

	/**
	 * A fetch is wanted only when a user is logged in and the cached map is null or empty; a
	 * logged-out user never triggers one.
	 */
	protected Boolean NeedGetData() {
		if (this.IsUserLogined()) {
			Map<String, InvestmentListInfor> invList = mUserInfor
					.getInvestmentList();
			if (invList != null && invList.size() > 0)
				return false;
			else
				return true;
		} else
			return false;
	}

	@Override
	public void RetrieveAndRefreshData() {
		GetAndFillInvestmentList();
	}

	@Override
	public void RefreshData() {
		if (this.IsUserLogined())
			FillInvestmentList();
	}

	protected void ClearInvestmentList() {
		mUserInfor.ClearInvestmentList();
	}

	private void GetAndFillInvestmentList() {
		if (this.IsUserLogined()) {
			// The cache is cleared before the request so the refetched list replaces the old one;
			// on failure an alert is raised instead of refilling the view.
			ClearInvestmentList();
			mDataRetriever.RetrieveInvestmentList(new ICallBack() {
				public void execute(String response, Boolean failed) {
					if (!failed)
						FillInvestmentList();
					else
						HandleFailedRetrievingAlert(failed, "获取投资组合列表失败",
								null);
				}
			});
		}
	}

	private void FillInvestmentList() {
		ListView lv = (ListView) findViewById(R.id.listview);

		mCurListData = getData();

		// Only a non-empty result installs a new adapter and click handler; isValid also drives
		// the empty-state views below.
		Boolean isValid = mCurListData != null && mCurListData.size() > 0;
		if (isValid) {
			SimpleAdapter adapter = new SimpleAdapter(this, mCurListData,
					R.layout.item_sec_investmentlist, new String[] { "img",
							"title", "fid", "date", "itemnum" }, new int[] {
							R.id.img, R.id.title, R.id.fid, R.id.createdate,
							R.id.itemnum });

			lv.setTextFilterEnabled(true);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String selItemId = mCurListData.get(position).get("fid")
							.toString();
					LoadInvestmentListItemsActivity(selItemId);
				}
			});
		}

		// Empty list view process
		HanldeEmptyListView(lv, R.id.ly_empty, null, !isValid);
		// Both calls pass !isValid, so the empty layout and its tip text show together when there
		// are no portfolios.
		HanldeEmptyListView(lv, R.id.emptytip, R.string.tip_em_sec_noinv, null,
				!isValid);
	}

	/**
	 * Row order follows the map's key iteration order, not name or date. Each row also carries
	 * uid, which is bound to no view, and a fixed icon resource.
	 */
	private List<Map<String, Object>> getData() {
		Map<String, InvestmentListInfor> invList = mUserInfor
				.getInvestmentList();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (invList != null && invList.size() > 0) {
			for (Object key : invList.keySet()) {
				Map<String, Object> map = new HashMap<String, Object>();
				InvestmentListInfor fundInfor = invList.get(key);
				map.put("title", fundInfor.Name);
				map.put("fid", fundInfor.FID);
				map.put("uid", fundInfor.UID);
				map.put("itemnum", fundInfor.ItemNum);
				map.put("date", fundInfor.CreateDate);
				map.put("img", R.drawable.ic_item_16);
				list.add(map);
			}
		}

		return list;
	}

	@Override
	protected List<MenuItemDefine> GetOptionMenus() {
		List<MenuItemDefine> items = new ArrayList<MenuItemDefine>();

		// Refresh and create entries; UpdateMenuStatus enables both only while a user is logged
		// in.
		items.add(new MenuItemDefine(0, ITEM_REFRESH, 0, "刷新", R.drawable.ic_refresh_48));

		items.add(new MenuItemDefine(2,
				ITEM_NEW, 1, "创建投资组合",
				R.drawable.ic_add_48));
		return items;
	}

	@Override
	protected void UpdateMenuStatus(Menu menu) {
		UpdateMenuStatus(menu, ITEM_REFRESH, null,
				IsUserLogined());
		UpdateMenuStatus(menu, ITEM_NEW, null,
				this.IsUserLogined());
	}

	@Override
	protected boolean onMenuClicked(int menuId) {
		boolean bRes = true;
		switch (menuId) {
		case ITEM_NEW:
			LoadAddDlg();
			break;
		default:
			bRes = false;
			break;
		}

		// For ITEM_NEW this returns false after opening the dialog; any other id goes to the
		// superclass, and its result is returned.
		return !bRes && super.onMenuClicked(menuId);
	}

	@Override
	protected void AttachContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, ITEM_VIEW, 0, "查看证券列表及行情");
		menu.add(0, ITEM_EDIT, 0, "修改信息");
		menu.add(0, ITEM_DELETE, 0, "删除");
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// The menu position indexes mCurListData directly, so fid and title come from the row the
		// menu was opened on.
		Map<String, Object> dataItem = mCurListData.get(menuInfo.position);
		final String selItemId = dataItem.get("fid").toString();
		final String selItemTitle = dataItem.get("title").toString();

		switch (item.getItemId()) {
		case ITEM_VIEW:
			LoadInvestmentListItemsActivity(selItemId);
			break;
		case ITEM_EDIT:
			LoadEditDlg(selItemId);
			break;
		case ITEM_DELETE:
			// DeleteItemById gets the id and title; its callback sends the delete request, and
			// success reloads through RetrieveAndRefreshData, which clears and refetches the
			// cache.
			DeleteItemById(selItemId, selItemTitle, new ICallBack() {
				public void execute(String response, Boolean failed) {
					mDataRetriever.DeleteInvestmentList(new ICallBack() {
						public void execute(String response, Boolean failed) {
							if (!failed)
								RetrieveAndRefreshData();
							else
								HandleFailedTip(failed, "删除失败", null);
						}
						
					}, selItemId);
				}
			});
			break;
		default:

			break;
		}
		// The superclass is called for every item, including ones handled above.
		return super.onContextItemSelected(item);
	}

	public void LoadAddDlg() {
		Intent intent = new Intent();
		intent.setClass(mContext, InvestmentListCreateDlg.class);
		startActivity(intent);
	}

	/**
	 * Opens the same dialog as LoadAddDlg; the "fid" extra switches it into edit mode for that
	 * portfolio.
	 */
	protected void LoadEditDlg(String fid) {
		Intent intent = new Intent();
		intent.setClass(mContext, InvestmentListCreateDlg.class);
		// 因为要传数据，所以利用了一个Bundle来传递
		Bundle b = new Bundle();
		b.putString("fid", fid);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * Opens SecTransListActivity for one portfolio, passing grp "inv", its fid and mode "1" as
	 * extras.
	 */
	protected void LoadInvestmentListItemsActivity(String fid) {
		Intent intent = new Intent();
		intent.setClass(mContext, SecTransListActivity.class);
		// 因为要传数据，所以利用了一个Bundle来传递
		Bundle b = new Bundle();
		b.putString("grp", "inv");
		b.putString("fid", fid);
		b.putString("mode", "1");
		intent.putExtras(b);
		startActivity(intent);
	}
}
