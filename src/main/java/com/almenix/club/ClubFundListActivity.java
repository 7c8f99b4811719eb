/*
 * Lists a club's funds from the map held in mClubInfor, fetching from the server only when that
 * map is empty. GetAndFillFundList clears the map, fetches, then FillFundList binds rows through
 * FundUtil and keeps them in mCurListData so clicks and context menus can find the row's "fid".
 * Managers get a "new fund" option menu entry plus edit and delete context items; a delete
 * refetches the whole list. Tapping a row opens the NAV screen for managers or the return ranking
 * page for others; add and edit open ClubFundCreateDlg.
 */
package com.almenix.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.fund.FundNavActivity;
import com.almenix.fund.FundUtil;
import com.almenix.fund.UserFundInfor;
import com.almenix.rank.TopFundReturnWebActivity;
import com.almenix.util.ICallBack;
import com.almenix.util.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClubFundListActivity extends ClubActivity {
	
	public ClubFundListActivity() {
		mSubTitle = "俱乐部基金";
	}
	
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_club_fundlist, ClubFundListActivity.class.getSimpleName(), this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every long press asks AttachContextMenu, which adds edit and delete items only for
		// managers.
		RegisterListViewContextMenu(R.id.listview);
	}
	
	@Override
    protected Boolean NeedGetData() {
        // Returns true when the map is null or empty, for example after ClubFundCreateDlg has
        // cleared it on a successful save.
        Map<String, UserFundInfor> fundList = mClubInfor.getClubFundList();
        return (fundList != null && fundList.size() > 0) ? false : true;
    }
	
	@Override
    public void RetrieveAndRefreshData() {
        GetAndFillFundList();
    }
	
	@Override
    public void RefreshData() {
        FillFundList();
    }
	
	protected void ClearClubFundList() {
		mClubInfor.ClearClubFundList();
    }
	
	private void GetAndFillFundList() {
		// The cache is cleared before the request, so a failed fetch leaves an empty list rather
		// than stale funds.
		ClearClubFundList();
		
		RetrieveFundListData(new ICallBack() {
			@Override
			public void execute(String response, Boolean failed) {
				if(!failed) {
					FillFundList();
				} else {
					HandleFailedRetrievingAlert(failed, "获取俱乐部基金列表失败", null);
				}
			}
		
		}, null);
	}
	
	private void FillFundList() {
    	TextView tvEmptyTip = (TextView) findViewById(R.id.emptytip); 
    	
        final ListView lv = (ListView) findViewById(R.id.listview);

        List<Map<String, Object>> listData = getData();
        // Stored so click and context-menu handlers can turn a list position back into its row
        // map; positions are only valid while the adapter is built from this same list.
        mCurListData = listData;
        boolean isValid = listData != null && listData.size() > 0;
        
        if(isValid) {
            SimpleAdapter adapter = new SimpleAdapter(mContext, listData, R.layout.item_club_fundlist,
                    new String[] { "img", "img2", "title", "fid", "createdate", 
                    			   "nav", "prevnav", "navincrate", 
                    			   "bmkname", "bmkvalue", "bmkprevalue", "bmkincrate" },
                    new int[] { R.id.img, R.id.img2, R.id.title, R.id.fid, R.id.createdate, 
				    			R.id.nav, R.id.prevnav, R.id.navincrate,
				    			R.id.bmk_name, R.id.bmk_value, R.id.bmk_prevalue, R.id.bmk_incrate});
                    
            lv.setTextFilterEnabled(true);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each bound row carries its fund id under the "fid" key, the same key the
                    // context menu reads.
                    String selItemId = mCurListData.get(position).get("fid").toString();
                    LoadFundActivity(selItemId);
                } // 点击事件
            });
        } else {
            HandleDataEmptyTip("没有获取到基金列表数据", null);
        }
        
        // Shows the list when there are rows, or the empty tip with the "no club fund" string when
        // there are none.
        UIUtil.ShowHideListView(lv, tvEmptyTip, R.string.tip_em_club_noclubfund, isValid);
    }

	private List<Map<String, Object>> getData() {
		// IsManager is passed to the binder along with the club's fund map.
		return FundUtil.GetClubFundBindData(mClubInfor.getClubFundList(), mClubInfor.IsManager);
    }
	
	@Override
    protected List<MenuItemDefine> GetOptionMenus() {
		List<MenuItemDefine> items = new ArrayList<MenuItemDefine>();
        
        // Refresh is offered to every user; creating a fund is offered only to managers.
        items.add(new MenuItemDefine(0, ITEM_REFRESH, 0, "刷新", R.drawable.ic_refresh_48));
        
        if(mClubInfor.IsManager) {
        	items.add(new MenuItemDefine(1, ITEM_NEW, 1, "创建新基金", R.drawable.ic_fund_add_48));
        }
        return items;
    }
	
	@Override
    protected boolean onMenuClicked(int menuId) {
        switch (menuId) {
            case ITEM_NEW:
            	LoadAddDlg();
                break;
            
            default:
            	break;
        }

        // The base handler is still called for every id, including ITEM_NEW, after the dialog is
        // launched.
        return super.onMenuClicked(menuId);
    }
	
	@Override
    protected void AttachContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if(mClubInfor.IsManager) {
            menu.add(0, ITEM_EDIT, 0, "修改基金");
            menu.add(0, ITEM_DELETE, 0, "删除基金");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // menuInfo.position indexes mCurListData, the rows bound in FillFundList.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Map<String, Object> dataItem = mCurListData.get(menuInfo.position);
        final String selItemId = dataItem.get("fid").toString();
        String selItemTitle = dataItem.get("title").toString();
        
        switch (item.getItemId()) {
        
            case ITEM_DELETE:
            	DeleteItemById(selItemId, selItemTitle, new ICallBack() {
           		 	@Override
           		 	public void execute(String response, Boolean failed) {
           		 		// The server delete is sent from inside DeleteItemById's callback with the
           		 		// selected id; on success the full list is cleared and fetched again.
           		 		DeleteFund(new ICallBack() {
							@Override
							public void execute(String response, Boolean failed) {
								if(!failed) {
                        			RetrieveAndRefreshData();
                        		} else {
                        			HandleFailedTip(failed, "删除基金失败！", null);
                        		}
							}
           		 		}, selItemId);
           		 	}
               });
            	break;    
            case ITEM_EDIT:
            	LoadEditDlg(selItemId);
                break;
        }
        return super.onContextItemSelected(item);
    }
    
	protected void LoadFundActivity(String fid) {
		Intent intent = new Intent();
		// Managers open the fund's NAV screen; every other user gets the return ranking page for
		// the same fid.
		if(mClubInfor.IsManager) {
			intent.setClass(mContext, FundNavActivity.class);
		} else {
			intent.setClass(mContext, TopFundReturnWebActivity.class);
		}
        Bundle b = new Bundle();
        b.putString("fid", fid);
        intent.putExtras(b);
        startActivity(intent);
        // The current fund id is recorded in App along with the extra passed to the screen.
        App.setCurFundId(fid);
	}
	
	public void LoadAddDlg() {
    	Intent intent = new Intent();
    	intent.setClass(mContext, ClubFundCreateDlg.class);
    	
        Bundle b = new Bundle();
        // No "fid" is passed, so ClubFundCreateDlg opens in create mode.
        b.putString("ownertype", "1");
        intent.putExtras(b);
        
        startActivity(intent);
    }
    
    protected void LoadEditDlg(String fid) {
    	Intent intent = new Intent();
    	intent.setClass(mContext, ClubFundCreateDlg.class);
    	
        Bundle b = new Bundle();
        // Passing "fid" puts ClubFundCreateDlg in edit mode for this fund.
        b.putString("fid", fid);
        intent.putExtras(b);
        
        startActivity(intent);
    }

}
