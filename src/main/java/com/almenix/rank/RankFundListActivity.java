/*
 * Lists the ranked funds for a logged-in user, ordered by the return period chosen in a radio
 * group. Choosing a period sets mSortType and calls CheckAndRetrieveData; fetching goes through
 * the inherited RankRetriever, whose RankFundList FillRankList then sorts in place, turns into row
 * maps kept in mCurListData and binds to a RankFundListAdapter. A tap or the context menu opens
 * RankFundFrameActivity for that fund, except on market index rows, which only show a tip.
 */
package com.almenix.rank;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.permission.LoginHandler;
import com.almenix.util.ICallBack;
import com.almenix.util.StrUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankFundListActivity extends RankActivity {
	private RadioGroup rankTypeGroup;
	
	/**
	 * Passed unchanged to RankFundComp: 0 sorts by year-to-date, 1 by YearReturn1, 2 by
	 * YearReturn2.
	 */
	private int mSortType = 0;

	public RankFundListActivity() {
		mPerPage = 10;

		mSubTitle = "";
	}

	protected void RegisterActivityOverride(){
		RegisterActivity(R.layout.view_rank_allranklist, RankFundListActivity.class.getSimpleName(), this);
	}

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// After a successful login the screen is set up again through ReInitAfterLogin; a failed
		// login changes nothing.
		mLoginHandler = new LoginHandler(App, this, mContext, R.string.need_login_fund,
				new ICallBack(){
			public void execute(final String data, final Boolean isFailed) {
				if (!isFailed){
					ReInitAfterLogin();
				}
			}
        });

		RegisterListViewContextMenu(R.id.listview);

		rankTypeGroup = (RadioGroup) findViewById(R.id.group_type);

		rankTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId) { 
				// Any other checked id keeps the previous sort type but still calls
				// CheckAndRetrieveData.
				if (checkedId == R.id.chk_new)
					mSortType = 0;
				else if (checkedId == R.id.chk_hot)
					mSortType = 1;
				else if (checkedId == R.id.chk_all)
					mSortType = 2;

				CheckAndRetrieveData();
			}
		}); 

		SetTipTitle();
	}

	/**
	 * Returns true only for a logged-in user whose retriever still holds no funds.
	 */
	protected Boolean NeedGetData(){
		Boolean needGetData = false;

		if (IsUserLogined()) {			
			List<RankFundDetail> funds = mDataRetriever.RankFundList;

			if (funds == null || funds.size() <= 0)
				needGetData = true;
		}

		return needGetData;
	}

	public void RetrieveAndRefreshData() {
		GetAndFillRankList();
	}

	public void RefreshData() {
		if (IsUserLogined()) {
			FillRankList();
		}
	}

	/**
	 * Success rebuilds the list from RankFundList; a failed or empty reply shows an alert and
	 * leaves the current rows.
	 */
	private void GetAndFillRankList(){
		mDataRetriever.RetrieveRankFundList(new ICallBack(){
			public void execute(final String data, final Boolean isFailed) {
				if (!isFailed){
					FillRankList();
				}
				else{
					HandleFailedRetrievingAlert(isFailed, "获取龙虎榜基金列表失败", null);
				}
			}
		});
	}

	private void FillRankList(){
		ListView lv = (ListView) findViewById(R.id.listview);

		List<Map<String, Object>> listData = getRankList();
		// Kept in the same order as the adapter rows, so click and context menu positions index
		// straight into it.
		mCurListData = listData;

		if (listData.size() > 0){
			RankFundListAdapter adapter = new RankFundListAdapter(this, listData, 
					R.layout.item_rank_allranklist, 
					new String[]{"img", "fid", "title", "owner", "createdate", "ytd", "y1", "y2"},
					new int[] {R.id.img, R.id.fid, R.id.title, R.id.owner, R.id.createdate, R.id.ret_ytd, R.id.ret_y1, R.id.ret_y2});

			lv.setTextFilterEnabled(true);				 
			lv.setAdapter(adapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position,long id){
					TextView fidView = (TextView) view.findViewById(R.id.fid);
					String fid = fidView.getText().toString();
					
					// Index rows exist only for comparison, so they show a tip instead of opening
					// the detail screen.
					if (IsIndex(position)){
						ShowToastTip("这是用来比较收益的指数。请点击其他基金查看其收益和持仓。");
					}
					else
						LoadRankFundDetailActivity(fid); 
				}
			});
		}
		else{
			// Clearing the adapter removes rows left from an earlier fill when the new list is
			// empty.
			lv.setAdapter(null);
		}
		
		SetTipTitle();
	}

	private List<Map<String, Object>> getRankList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		List<RankFundDetail> fundList = mDataRetriever.RankFundList;

		// Sorts the retriever's list in place, so the numbers in each title follow the current
		// sort type.
		SortFundList(fundList);

		for (int i = 0; i < fundList.size(); i++) {
			RankFundDetail infor = fundList.get(i);
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("img", R.drawable.ic_rank_24);
			map.put("fid", infor.FundInfor.FID);
			map.put("owner", infor.FundInfor.OwnerName);
			map.put("createdate", infor.FundInfor.InceptionDate);
			// Rank numbers start at 1: the first fund after sorting becomes "1. " followed by its
			// name.
			map.put("title", (i + 1) + ". " + infor.FundInfor.Name);
			map.put("ytd", StrUtil.FormatReturn(infor.FundReturns.YTDReturn));
			map.put("y1", StrUtil.FormatReturn(infor.FundReturns.YearReturn1));
			map.put("y2", StrUtil.FormatReturn(infor.FundReturns.YearReturn2));

			list.add(map);
		}

		return list;
	}

	private void SortFundList(List<RankFundDetail> fundList){
		RankFundComp com = new RankFundComp(mSortType);
		Collections.sort(fundList, com);
	}

	private void LoadRankFundDetailActivity(String fid){
		// The fund id is stored in App and also passed in the intent extras under "fid".
		App.setCurFundId(fid);
		
		Intent intent = new Intent();
      	intent.setClass(this, RankFundFrameActivity.class);
      	
        Bundle b = new Bundle();
        b.putString("fid", fid);
        intent.putExtras(b);
        
      	startActivity(intent);
	}

	protected List<MenuItemDefine> GetOptionMenus(){
		List<MenuItemDefine> items = new ArrayList<MenuItemDefine>();

		items.add(new MenuItemDefine(0, ITEM_REFRESH, 0, "刷新", R.drawable.ic_refresh_48));
		
		return items;
	}

	protected void UpdateMenuStatus(Menu menu){
		UpdateMenuStatus(menu, ITEM_REFRESH, null, IsUserLogined());
	}

	protected void AttachContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		// Nothing is added before a list has been filled; a logged-out user gets a tip instead of
		// the item.
		if (mCurListData != null){
			if (!IsUserLogined()){
				ShowToastTip(R.string.need_login_club2);
			}
			else{
				menu.add(0, ITEM_VIEW, 0, "查看收益和持仓详情");
			}
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		boolean super_ret = false;

		if (mCurListData != null){
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			
			// Index rows show a tip and return false without calling the superclass handler.
			if (IsIndex(info.position)){
				ShowToastTip("这是用来比较收益的指数。请点击其他基金查看其收益和持仓。");
			}
			else{
				String selItemId = mCurListData.get(info.position).get("fid").toString();
	
				switch (item.getItemId()) {								
				case ITEM_VIEW: {
					LoadRankFundDetailActivity(selItemId);
					break;
				}
				default:
					break;
				}
	
				super_ret = super.onContextItemSelected(item);
			}
		}

		return super_ret;
	}
	
	/**
	 * Market index rows are those whose owner is "rk_mkt_idx"; before any list is built no
	 * position counts as one.
	 */
	private boolean IsIndex(int position){
		boolean isIndex = false;
		
		if (mCurListData == null){
			return false;
		}
		
		Map<String, Object> map = mCurListData.get(position);
		
		Object owner = map.get("owner");
		if (((String) owner).equals("rk_mkt_idx")){
			isIndex = true;
		}
		
		return isIndex;
	}

	/**
	 * The count includes any index rows, since it is the size of the whole row list.
	 */
	protected String GetTipTitle(){
		if (mCurListData == null){
			return "选择下面的收益类型进行排序。";
		}
		else{
			return "共" + mCurListData.size() + "只基金，选择下面的收益类型进行排序。";
		}
	}
}
