/*
 * Shows a fund's navigation hub, with a header of fund figures and four icon grids built from the
 * parallel name and icon arrays through getMenuAdapter, where each tapped position opens a sub
 * page. The grids are built once in onCreate and rebuilt in UpdateFundInfor after fund data
 * arrives, because their layout depends on IsMultiHolder. Loaders for pages that may alter the
 * fund set mNeedRefreshFundInfor. GetFundInfor passes that flag to RetrieveFundInfor, and
 * UpdateFundInfor clears it only once mFundInfor is present. The save menu item stores asset
 * history and then retrieves the data again.
 */
package com.almenix.fund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.NumUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FundNavActivity extends UFundActivity {
	/**
	 * Menu arrays come in name and icon pairs whose indexes must line up, since getMenuAdapter
	 * reads both at the same index and each click listener switches on that position.
	 */
	int[] image_array = { R.drawable.ic_fund_summary_48,
			R.drawable.ic_fund_asset_48, R.drawable.ic_fund_holding_market_48,
			R.drawable.ic_fund_notes_48 };
	String[] name_array = { "基金概况", "资产概况", "持仓行情", "投资笔记" };
	
	int[] image_array2 = { R.drawable.ic_fund_holdings_48,
			R.drawable.ic_fund_cash_48, R.drawable.ic_fund_others_48 };
	String[] name_array2 = { "交易资产", "现金资产", "其他资产" };

	/**
	 * Used when the fund is not multi-holder: it adds the capital in/out item as a fourth entry,
	 * because the client area that also offers it is hidden in that case.
	 */
	int[] image_array2_1 = { R.drawable.ic_fund_holdings_48,
			R.drawable.ic_fund_cash_48, R.drawable.ic_fund_others_48,
			R.drawable.ic_holder_trans_48 };
	String[] name_array2_1 = { "交易资产", "现金资产", "其他资产", "注资/撤资" };

	int[] image_array3 = { R.drawable.ic_holder_infor_48,
			R.drawable.ic_holder_asset_48, R.drawable.ic_holder_trans_48 };
	String[] name_array3 = { "账户资料", "账户资产", "注资/撤资" };

	int[] image_array4 = { R.drawable.ic_history_return_48,
			R.drawable.ic_history_chart_48, R.drawable.ic_history_table_48,
			R.drawable.ic_history_report_48, R.drawable.ic_history_trans_48,
			R.drawable.ic_history_user_trans_48, };
	String[] name_array4 = { "收益统计", "曲线图", "每日详情", "阶段报告", "已关闭交易",
			"资金变动" };

	// set when a sub page may change the fund, so the next retrieval forces a refresh
	boolean mNeedRefreshFundInfor = false;

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_nav_fund,
				FundNavActivity.class.getSimpleName(), this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Records this fund as the latest accessed, using the mFid set up by the base class.
		mDataRetriever.UpdateLatestAccessFund(mFid);

		SetTitle(null, "基金管理中心");

		TextView tvFundTitle = (TextView) findViewById(R.id.fund_title);
		// The title and the edit icon both open the option page, which also marks the fund info
		// for a refresh.
		tvFundTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadFundOptionPage();
			}
		});

		ImageView ivEditInfor = (ImageView) findViewById(R.id.iv_edit_infor);
		ivEditInfor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadFundOptionPage();
			}
		});

		// Built here with whatever IsMultiHolder reports before the fund data is loaded;
		// UpdateFundInfor rebuilds the grids once that data is in.
		InitNormalGrid();
		InitAssetGrid();
		InitUserGrid();
		InitHistoryGrid();
	}

	private void InitNormalGrid() {
		final Context thisContext = mContext;
		GridView gridview = (GridView) findViewById(R.id.gridview_assetoverall);
		gridview.setAdapter(getMenuAdapter(name_array, image_array));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Positions follow name_array: 0 overall, 1 asset overall, 2 holding market, 3
				// notes.
				switch (position) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(thisContext, FundOverallActivity.class);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent();
					intent.setClass(thisContext,
							FundAssetOverallActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent();
					intent.setClass(thisContext,
							FundHoldingMarketActivity.class);
					startActivity(intent);
					break;
				case 3:
					intent = new Intent();
					intent.setClass(FundNavActivity.this,
							FundNotesActivity.class);
					startActivity(intent);
					break;
				}
			}
		});
	}

	private void InitAssetGrid() {
		GridView gvAssetMana = (GridView) findViewById(R.id.gridview_assetmana);
		// Multi-holder funds get three asset items in three columns; others get four items in four
		// columns, so position 3 can only be clicked in the four-item case.
		if (IsMultiHolder()) {
			gvAssetMana.setNumColumns(3);
			gvAssetMana.setAdapter(getMenuAdapter(name_array2, image_array2));
		} else {
			gvAssetMana.setNumColumns(4);
			gvAssetMana
					.setAdapter(getMenuAdapter(name_array2_1, image_array2_1));
		}
		gvAssetMana.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				switch (position) {
				case 0:
					LoadTransAssetActivity();
					break;
				case 1:
					LoadFundCashAssetActivity();
					break;
				case 2:
					// The type string is passed as the "type" extra to FundAssetOtherActivity.
					LoadFundOtherAssetActivity("3");
					break;
				case 3:
					LoadUserTransActivity();
					break;
				}
			}
		});
	}

	private void InitUserGrid() {
		LinearLayout lyClient = (LinearLayout) findViewById(R.id.ly_client);
		// The client section and the fund tip are shown in turn: exactly one of the two is visible
		// for a given IsMultiHolder result.
		lyClient.setVisibility(IsMultiHolder() ? View.VISIBLE : View.GONE);
		LinearLayout lyFundTip = (LinearLayout) findViewById(R.id.ly_fund_tip);
		lyFundTip.setVisibility(IsMultiHolder() ? View.GONE : View.VISIBLE);

		final Context thisContext = mContext;
		GridView gvHolderMana = (GridView) findViewById(R.id.gridview_holdermana);
		gvHolderMana.setAdapter(getMenuAdapter(name_array3, image_array3));
		gvHolderMana.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				switch (position) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(thisContext,
							FundClientInforListActivity.class);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent();
					intent.setClass(thisContext, FundClientAssetActivity.class);
					startActivity(intent);
					break;
				case 2:
					// Same capital in/out page as position 3 of the single-holder asset grid.
					LoadUserTransActivity();
					break;
				}
			}
		});
	}

	private void InitHistoryGrid() {
		final Context thisContext = mContext;
		GridView gvHistoryData = (GridView) findViewById(R.id.gridview_historydata);
		// The grid is called again on every UpdateFundInfor, so the adapter and click listener are
		// replaced each time rather than added to.
		gvHistoryData.setAdapter(null);
		gvHistoryData.setNumColumns(3);
		gvHistoryData.setAdapter(getMenuAdapter(name_array4, image_array4));
		gvHistoryData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				switch (position) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(thisContext, FundHisReturnActivity.class);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent();
					intent.setClass(thisContext, FundHisChartActivity.class);
					startActivity(intent);
					break;
				case 2:
					LoadFundHisInvestActivity();
					break;
				case 3:
					LoadFundHisReportActivity();
					break;
				case 4:
					// Closed trade detail only exists for trade-type funds; other funds get a
					// toast and no page opens.
					if (IsTransFund())
						LoadFundHisTransActivity();
					else
						ShowToastTip("统计型基金没有详细的持仓证券交易数据。");
					break;
				case 5:
					LoadFundHisUserTransActivity();
					break;
				}
			}
		});
	}

	public void LoadTransAssetActivity() {
		// Set before leaving, so the retrieval after returning passes true to RetrieveFundInfor.
		mNeedRefreshFundInfor = true;

		Intent intent = new Intent();
		// Trade funds open the framed holdings trade page; other funds open the statistics
		// holdings page. This reads mFundInfor.BaseInfor, so it needs fund info to be loaded.
		if (mFundInfor.BaseInfor.IsTransFund())
			intent.setClass(mContext, FundHoldingTransFrameActivity.class);
		else
			intent.setClass(mContext, FundHoldingStatisActivity.class);
		startActivity(intent);
	}

	public void LoadFundOptionPage() {
		mNeedRefreshFundInfor = true;

		Intent intent = new Intent();
		intent.setClass(mContext, FundOptionFrameActivity.class);
		startActivity(intent);
	}

	public void LoadUserTransActivity() {
		mNeedRefreshFundInfor = true;

		Intent intent = new Intent();
		intent.setClass(mContext, FundClientTransNewActivity.class);
		startActivity(intent);
	}

	private void LoadFundOtherAssetActivity(String assetType) {
		mNeedRefreshFundInfor = true;

		Intent intent = new Intent();
		intent.setClass(mContext, FundAssetOtherActivity.class);
		Bundle b = new Bundle();
		b.putString("type", assetType);
		intent.putExtras(b);
		startActivity(intent);
	}

	private void LoadFundCashAssetActivity() {
		mNeedRefreshFundInfor = true;

		Intent intent = new Intent();
		intent.setClass(mContext, FundAssetCashActivity.class);
		startActivity(intent);
	}

	private void LoadFundHisTransActivity() {
		mNeedRefreshFundInfor = true;

		Intent intent = new Intent();
		intent.setClass(mContext, FundHisTransActivity.class);
		startActivity(intent);
	}

	/**
	 * The history loaders below leave mNeedRefreshFundInfor as it is, unlike the asset and option
	 * loaders.
	 */
	private void LoadFundHisReportActivity() {
		Intent intent = new Intent();
		intent.setClass(mContext, FundReportListActivity.class);
		startActivity(intent);
	}

	private void LoadFundHisUserTransActivity() {
		Intent intent = new Intent();
		intent.setClass(mContext, FundHisUserTransActivity.class);
		startActivity(intent);
	}

	private void LoadFundHisInvestActivity() {
		Intent intent = new Intent();
		intent.setClass(mContext, FundHisInvestActivity.class);
		startActivity(intent);
	}

	/**
	 * Builds one map per name, with keys itemImage and itemText bound to item_image and item_text
	 * in item_nav_main. The loop length comes from nameArray, so an icon array shorter than the
	 * name array throws ArrayIndexOutOfBoundsException.
	 */
	private SimpleAdapter getMenuAdapter(String[] nameArray,
			int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < nameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", nameArray[i]);
			data.add(map);
		}
		return new SimpleAdapter(this, data, R.layout.item_nav_main,
				new String[] { "itemImage", "itemText" }, new int[] {
						R.id.item_image, R.id.item_text });
	}

	@Override
	protected Boolean NeedGetData() {
		return true;
	}

	@Override
	public void RetrieveAndRefreshData() {
		GetFundInfor();
	}

	@Override
	public void RefreshData() {
		UpdateFundInfor();
	}

	private void GetFundInfor() {
		// On failure nothing is updated and mNeedRefreshFundInfor stays set, so the next retrieval
		// asks for a refresh again.
		mDataRetriever.RetrieveFundInfor(new ICallBack() {
			public void execute(String response, Boolean failed) {
				if (!failed)
					UpdateFundInfor();
			}
		}, mFid, mNeedRefreshFundInfor);
	}

	private void UpdateFundInfor() {
		// Reloads mFundInfor from local data. If it is still null, the flag is kept and the header
		// and grids are left unchanged.
		RefreshLocalFundInfor();
		if (mFundInfor != null) {
			mNeedRefreshFundInfor = false;

			// Rebuilt now that fund data is loaded, so the multi-holder layout and column counts
			// match the fund.
			InitAssetGrid();
			InitUserGrid();
			InitHistoryGrid();

			TextView tx = (TextView) findViewById(R.id.fund_title);
			tx.setText(mFundInfor.BaseInfor.Name);

			tx = (TextView) findViewById(R.id.fund_createdate);
			tx.setText(mFundInfor.BaseInfor.InceptionDate);

			tx = (TextView) findViewById(R.id.fund_nav);
			// Nav and PrevNav are shown with 5 decimals and IncRate as a percent with 2 decimals,
			// through NumUtil.
			tx.setText(NumUtil.FormatDecimal(mFundInfor.BaseInfor.Nav, 5));

			tx = (TextView) findViewById(R.id.fund_prevnav);
			tx.setText(NumUtil.FormatDecimal(mFundInfor.BaseInfor.PrevNav, 5));

			tx = (TextView) findViewById(R.id.fund_incrate);
			tx.setText(NumUtil.FormatPercentScaled(mFundInfor.BaseInfor.IncRate,
					2));
		}
	}

	@Override
	protected List<MenuItemDefine> GetOptionMenus() {
		List<MenuItemDefine> items = new ArrayList<MenuItemDefine>();
		items.add(new MenuItemDefine(0, ITEM_SETTING, 0,
				"信息和设置", R.drawable.ic_setting_48));
		items.add(new MenuItemDefine(1, ITEM_HELP, 1,
				"基金管理帮助", R.drawable.ic_help_48));
		// ITEM_SAVE triggers SaveFundHistory below.
		items.add(new MenuItemDefine(2, ITEM_SAVE,
				2, "保存资产历史", R.drawable.ic_fund_save_48));
		return items;
	}

	@Override
	protected boolean onMenuClicked(int menuId) {
		switch (menuId) {
		case ITEM_SETTING:
			LoadFundOptionPage();
			break;
		case ITEM_HELP:
			LoadHelpActiviry("1");
			break;
		case ITEM_SAVE:
			SaveFundHistory();
			break;
		}
		// The base handler is always called as well, and its result is returned, even for ids
		// handled here.
		return super.onMenuClicked(menuId);
	}

	private void SaveFundHistory() {
		mDataRetriever.SaveFundAssetHistory(new ICallBack() {
			public void execute(String response, Boolean failed) {
				if (!failed) {
					// Retrieved again after a successful save so the page shows the new state;
					// failures go to HandleFailedTip with the failed flag.
					RetrieveAndRefreshData();
					ShowToastTip("保存基金资产历史数据成功！");
				} else
					HandleFailedTip(failed, "保存基金资产历史数据失败", null);
			}
		});
	}
}
