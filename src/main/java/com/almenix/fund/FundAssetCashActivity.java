/*
 * Lists cash assets held in the shared fund data and lets the user add, edit or delete them. When
 * the cached cash list is empty, RetrieveAndRefreshData clears it and requests asset list type
 * "0"; the callback then rebuilds display rows with getData and binds them in FillAssetList.
 * mCurListData keeps those bound rows so taps, the context menu and the tip total can look items
 * up by position. Add and edit both open FundCashAssetEditDlg with "iscash" set to "1", and a
 * successful delete triggers a full refetch.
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
import com.almenix.util.NumUtil;
import com.almenix.util.UIUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundAssetCashActivity extends UFundActivity {
	/**
	 * Rows last passed to FillAssetList, in adapter order, so list positions index straight into
	 * it.
	 */
	private List<Map<String, Object>> mCurListData;

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_fund_assetlist_cash,
				FundAssetCashActivity.class.getSimpleName(), this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RegisterListViewContextMenu(R.id.listview);
		
		UIUtil.BindBtnListener((Button) findViewById(R.id.btn_add),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoadAddDlg();
					}
				});
	}

	@Override
	protected Boolean NeedGetData() {
		List<FundOtherAssetInfor> assetList = mFundInfor.getCashAssetList();
		return (assetList == null || assetList.size() <= 0);
	}

	@Override
	public void RetrieveAndRefreshData() {
		// The cache is emptied before the request is sent, so until the callback runs, NeedGetData
		// reports that data is needed.
		mFundInfor.ClearCashAssetList();
		mDataRetriever.RetrieveFundAssetList(new ICallBack() {
			@Override
			public void execute(String response, Boolean isError) {
				if (!isError) {
					FillAssetList();

				} else {
					HandleFailedRetrievingAlert(isError,
							"获取现金资产数据失败", null);
				}

			}
		}, "0");

	}

	@Override
	public void RefreshData() {
		FillAssetList();
	}

	private void FillAssetList() {
		FillCashAssetList();
	}

	private void FillCashAssetList() {
		SetTitle(null, "现金资产列表");

		ListView listView = (ListView) findViewById(R.id.listview);
		FillAssetList(listView, getData());
	}

	private void FillAssetList(ListView lv, List<Map<String, Object>> listData) {
		// Stored even when the list is empty so that GetTipTitle reports zero rows; the adapter
		// and click listener are attached only for a non-empty list.
		mCurListData = listData;

		boolean isValid = (listData != null && listData.size() > 0);
		if (isValid) {
			SimpleAdapter adapter = new SimpleAdapter(mContext, listData,
					R.layout.item_fund_assetcash, new String[] { "img", "title",
							"marketvalue", "rmbmarketvalue", "rmbmarketrate" },
					new int[] { R.id.img, R.id.title, R.id.marketvalue,
							R.id.rmbmarketvalue, R.id.rmbmarketrate });

			lv.setAdapter(adapter);
			lv.setTextFilterEnabled(true);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// show menu for each item
					Map<String, Object> item = mCurListData.get(position);
					String selItemId = item.get("id").toString();
					String selItemTitle = item.get("title").toString();
					ShowItemMenus(selItemId, selItemTitle);
				}
			});
		}

		// add empty list view
		SetTipTitle();
		// The last argument is true exactly when there are no rows to show.
		HanldeEmptyListView(lv, R.id.ly_empty, null, !isValid);
	}

	@Override
	protected String GetTipTitle() {
		// Sums the RMB "rmbmarketvalue" strings, since the rows may be in different currencies.
		// For example, rows "12.50" and "3.25" give a total of 15.75.
		String tip = "共 0 条，总金额：0";
		if (mCurListData != null && mCurListData.size() > 0) {
			double total = 0;
			int num = mCurListData.size();
			for (int i = 0; i < num; i++) {
				total += NumUtil.ParseDecimal(mCurListData.get(i)
						.get("rmbmarketvalue").toString());
			}
			// The sum comes from the two-decimal strings built in getData, not from the raw
			// values, and is formatted to 2 digits again.
			tip = "共 " + num + " 条，总金额：" + NumUtil.FormatDecimal(total, 2);
		}
		return tip;
	}

	public void ShowItemMenus(final String selItemId, final String selItemTitle) {
		String[] menus = new String[] { "修改", "删除" };
		ShowMenuDlg(menus, new IMenuCallBack() {
			@Override
			public void execute(int which, Object value) {
				// Index 0 is the first entry "修改" (edit) and index 1 is "删除" (delete); any other
				// index does nothing.
				switch (which) {

				case 0:
					LoadEditDlg(selItemId);
					break;
				case 1:
					// The delete request is sent from DeleteItemById's callback; on success the
					// whole list is refetched through RetrieveAndRefreshData rather than the row
					// being removed locally.
					DeleteItemById(selItemId, selItemTitle, new ICallBack() {
						@Override
						public void execute(String response, Boolean isError) {
							mDataRetriever.DeleteFundCashAssetData(
									new ICallBack() {
										@Override
										public void execute(String response,
												Boolean isError) {
											if (!isError) {
												RetrieveAndRefreshData();
											} else {
												HandleFailedTip(isError,
														"删除数据失败", null);
											}
										}
									}, selItemId);

						}
					});

					break;
				}
			}
		});
	}

	public void LoadAddDlg() {
		Intent intent = new Intent();
		intent.setClass(mContext, FundCashAssetEditDlg.class);
		Bundle b = new Bundle();
		// No "id" extra is put here, unlike LoadEditDlg; "iscash" is "1" on this screen.
		b.putString("iscash", "1");
		intent.putExtras(b);
		startActivity(intent);
	}

	public void LoadEditDlg(String id) {
		Intent intent = new Intent();
		intent.setClass(mContext, FundCashAssetEditDlg.class);
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("iscash", "1");
		intent.putExtras(b);
		startActivity(intent);
	}

	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<FundOtherAssetInfor> assetList = mFundInfor.getCashAssetList();
		if (assetList != null) {
			Map<String, Object> map;
			FundOtherAssetInfor assetInfor;
			for (int i = 0, len = assetList.size(); i < len; i++) {
				map = new HashMap<String, Object>();

				assetInfor = assetList.get(i);
				map.put("id", assetInfor.ID);
				map.put("ticker", assetInfor.Name);
				map.put("title", assetInfor.Name);
				// Rounded to two decimals, so for example 1234.5 shows as "1234.50".
				map.put("marketvalue",
						new DecimalFormat("#0.00").format(assetInfor.MarketVal));
				map.put("rmbmarketvalue",
						new DecimalFormat("#0.00")
								.format(assetInfor.RMBMarketVal));
				// The "%" pattern multiplies by 100, so the stored percentage is scaled by 0.01
				// first: 12.5 becomes 0.125 and prints as "12.50%".
				map.put("rmbmarketrate", new DecimalFormat("#0.00%")
						.format(assetInfor.RMBMarketRate * 0.01));
				map.put("img", R.drawable.ic_fund_cash_24);
				list.add(map);
			}
			return list;
		} else {
			return list;
		}
	}

	@Override
	protected List<MenuItemDefine> GetOptionMenus() {
		List<MenuItemDefine> items = new ArrayList<MenuItemDefine>();
		items.add(new MenuItemDefine(0, ITEM_REFRESH, 0, "刷新",
				R.drawable.ic_refresh_48));

		// ITEM_NEW is handled in onMenuClicked; ITEM_REFRESH is left to the base class.
		items.add(new MenuItemDefine(1, ITEM_NEW, 1, "添加现金",
				R.drawable.ic_add_cash_48));
		return items;
	}

	@Override
	protected boolean onMenuClicked(int menuId) {
		switch (menuId) {
		case ITEM_NEW:
			LoadAddDlg();
			break;
		}
		// The base handler still runs for every id, including after ITEM_NEW has opened the add
		// dialog.
		return super.onMenuClicked(menuId);
	}

	@Override
	protected void AttachContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Instead of filling the ContextMenu, the long-pressed row opens the same dialog menu as a
		// tap; pos comes from the base helper and indexes mCurListData.
		if (mCurListData != null) {
			int pos = GetAdapterContextMenuPos(menuInfo);
			Map<String, Object> item = mCurListData.get(pos);
			if (item != null) {
				String selItemId = item.get("id").toString();
				String selItemTitle = item.get("title").toString();
				ShowItemMenus(selItemId, selItemTitle);
			}
		}
	}
}
