/*
 * Lists a club's notices page by page, using the paging menu and counters of ClubPagedActivity.
 * Data is retrieved on every activation because NeedGetData always returns true. The retrieval
 * callback rebuilds the list from getArticleList for mCurPage and mPerPage and keeps that list in
 * mCurListData. Managers get a long-press delete entry; once confirmed, it sends a delete request
 * and reloads the current page on success.
 */
package com.almenix.club;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.StrUtil;

import java.util.List;
import java.util.Map;

public class ClubNoticeListActivity extends ClubPagedActivity {

	public ClubNoticeListActivity(){
    	mSubTitle = "公告列表";
    }
	
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_club_articlelist, ClubNoticeListActivity.class.getSimpleName(), this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A long press on listview goes through AttachContextMenu and then onContextItemSelected.
		RegisterListViewContextMenu(R.id.listview);
	}
	
	@Override
	protected Boolean NeedGetData(){
		return true;
	}
	
	@Override
	public void RetrieveAndRefreshData(){
		GetAndFillArticleList();
	}
	
	@Override
	public void RefreshData(){
		FillArticleList();
	}
	
	private void GetAndFillArticleList(){
		// Filters by mNoticeClass and requests page mCurPage with mPerPage items. A paging menu
		// click in the base class changes mCurPage and then arrives here through GetAndFillData.
		RetrieveClubArticleList(new ICallBack(){
			@Override
			public void execute(String response, Boolean failed) {
				// Failure or an empty response is reported, leaving the previous page on screen.
				if(failed || StrUtil.IsNullOrEmpty(response)){
					HandleFailedRetrievingAlert(failed, "获取俱乐部公告列表失败", null);
					return;
				}

				FillArticleList();
			}
		}, mCid, "", mNoticeClass, mCurPage, mPerPage);
	}
	
	private void FillArticleList(){
		// Sets the tip title first so it shows the current page counters.
		SetTipTitle();

    	ListView lv = (ListView)findViewById(R.id.listview);
    	List<Map<String, Object>> listData = getArticleList(mCurPage, mPerPage);
    	// Kept so that context-menu positions can be mapped back to row data.
    	mCurListData = listData;
        if(listData.size() > 0){
			SimpleAdapter adapter =
			      new SimpleAdapter(this, listData,
						            R.layout.item_club_noticelist,
						            new String[] {"img", "id", "title", "username", "classname", "srcname", "addtime"},
						            new int[] {R.id.img, R.id.id, R.id.title, R.id.username, R.id.classname, R.id.srcname, R.id.addtime}
			);
			
			lv.setTextFilterEnabled(true);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			      public void onItemClick(AdapterView<?> parent, View view,
			          int position, long id) {
			    	  TextView idView = (TextView)view.findViewById(R.id.id);
			    	  String aid = idView.getText().toString();
			    	  LoadArticleContentActivity(aid);
			      }
			});
        }else{
        	// An empty page clears the adapter so rows from the previous page do not stay on
        	// screen.
        	lv.setAdapter(null);
        }
	}
	
	@Override
	protected void GetAndFillData(){
		GetAndFillArticleList();
	}
	
	@Override
	protected void AttachContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		// Users who are not managers get no context-menu items.
		if(mClubInfor.IsManager){
			menu.add(0, ITEM_DELETE, 0, "删除公告");
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// Before any list has been filled there is no row to act on.
		if(mCurListData == null){
			return false;
		}

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// info.position indexes mCurListData, the same list that was handed to the adapter.
		Map<String, Object> dataItem = mCurListData.get(info.position);
		final String selItemId = dataItem.get("id").toString();
		String selItemTitle = dataItem.get("title").toString();
		switch(item.getItemId()){
		case ITEM_DELETE:
			// The inner delete request reloads the current page on success and shows a toast with
			// the outcome either way.
			DeleteItemById(selItemId, selItemTitle, new ICallBack(){
				@Override
				public void execute(String response, final Boolean failed) {
					DeleteClubArticle(new ICallBack(){
						@Override
						public void execute(String response,
								Boolean failed) {
							if(!failed){
								RetrieveAndRefreshData();
							}
							
							ShowToastTip(failed ? "删除失败！" : "删除成功！");
						}
					}, mCid, "", selItemId);
				}
			});
			break;
		}
		// Every selection also reaches the base handler after the switch.
		return super.onContextItemSelected(item);
	}
}
