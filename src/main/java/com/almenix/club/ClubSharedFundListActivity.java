/*
 * Lists the funds that club members share. NeedGetData decides between reusing the club's cached
 * map and fetching it through RetrieveSharedFundListData. FillFundList then turns that map into
 * rows for a SimpleAdapter and swaps between the list and an empty tip. Tapping a row opens the
 * fund's return page and records that fund as the current one in App.
 */
package com.almenix.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.fund.FundUtil;
import com.almenix.fund.UserFundInfor;
import com.almenix.rank.TopFundReturnWebActivity;
import com.almenix.util.ICallBack;
import com.almenix.util.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClubSharedFundListActivity extends ClubActivity{
	
	/**
	 * Holds the exact list given to the adapter, so a clicked row position indexes the same row
	 * here.
	 */
	private List<Map<String, Object>> mCurListData;
	
    public ClubSharedFundListActivity(){
    	super();
    	
    	mSubTitle = "成员基金";
    }
    
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_club_fundlist,
				ClubSharedFundListActivity.class.getSimpleName(), this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns false only when the shared fund map is non-null and has at least one entry. A null
	 * or empty map returns true, which asks for a fetch.
	 */
	@Override
	protected Boolean NeedGetData() {
		Map<String, UserFundInfor> fundList = this.mClubInfor.getSharedClubFundList();
		if(fundList != null && fundList.size() > 0) {
			return false;
		}				
		
		return true;
	}

	@Override
	public void RetrieveAndRefreshData() {
		GetAndFillFundList();
	}
	
	@Override
	public void RefreshData() {
		FillFundList();
	}
	
	/**
	 * On success, FillFundList reads the list again from mClubInfor instead of parsing the
	 * response text. On failure, the alert is raised with the failed flag.
	 */
	private void GetAndFillFundList() {
		this.RetrieveSharedFundListData(new ICallBack() {
			@Override
			public void execute(String response, Boolean failed) {
				if(!failed){
					FillFundList();
				}
				else {
					HandleFailedRetrievingAlert(failed, "获取成员共享的基金列表失败", null);
				}
			}
		}, null);
	}
	
	private void FillFundList() {
		TextView tvEmptyTip = (TextView) findViewById(R.id.emptytip);
		ListView lv = (ListView) findViewById(R.id.listview);
		
		// getData is called on every fill, so a refresh rebuilds the rows from the club's current
		// map.
		mCurListData = getData();
		
		boolean isValid = (mCurListData != null && mCurListData.size() > 0);
		if(isValid){
			// The eleven keys map in order onto the eleven view ids, so a key added to one array
			// needs its id at the same position in the other.
			SimpleAdapter adapter = new SimpleAdapter(
					mContext,
					mCurListData,
					R.layout.item_club_fundlist,   
		            new String[] {"img", "title", "fid", "createdate", "nav", "prevnav", "navincrate",
					   "bmkname","bmkvalue", "bmkprevalue", "bmkincrate"},   
		            new int[] {R.id.img, R.id.title, R.id.fid, 
		    				   R.id.createdate, R.id.nav, R.id.prevnav, R.id.navincrate,
		    				   R.id.bmk_name, R.id.bmk_value, R.id.bmk_prevalue, R.id.bmk_incrate});
			
			//增加搜索
			lv.setTextFilterEnabled(true);			
			lv.setAdapter(adapter);
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                	Map<?, ?> item = mCurListData.get(position);  
                	String fid = item.get("fid").toString();
                	LoadFundActivity(fid);
                }
            });
		}
		else {
			// The empty tip is raised on both paths into this branch: a null list and a list with
			// no rows.
			HandleDataEmptyTip("没有获取到基金列表数据", 
					null);
		}
		
		// Runs in both branches so that the list and the empty tip are always toggled to match
		// isValid.
		UIUtil.ShowHideListView(lv, tvEmptyTip, R.string.tip_em_club_nomemberfund, isValid);
	}
	
	private List<Map<String, Object>> getData() { 
		return FundUtil.GetFundBindData(this.mClubInfor.getSharedClubFundList());
	}
	
	/**
	 * The fund id travels to the web page as the "fid" extra and is also stored in App after the
	 * activity starts.
	 */
	protected void LoadFundActivity(String fid) {
		Intent intent = new Intent();
		intent.setClass(mContext, TopFundReturnWebActivity.class);
		Bundle b = new Bundle();
		b.putString("fid",fid);
		intent.putExtras(b);
		startActivity(intent);
		
		App.setCurFundId(fid);
	}
	
	@Override
	protected List<MenuItemDefine> GetOptionMenus() {
		final int GROUPID = 0;
		List<MenuItemDefine> items = new ArrayList<MenuItemDefine>();
		
		// Offers a single refresh item; its handling is left to the base class through
		// onMenuClicked.
		items.add(new MenuItemDefine(GROUPID, ITEM_REFRESH, 0, "刷新", R.drawable.ic_refresh_48));
		
		return items;
	}
	
	@Override
	protected boolean onMenuClicked(int itemId){
		return super.onMenuClicked(itemId);
	}
}
