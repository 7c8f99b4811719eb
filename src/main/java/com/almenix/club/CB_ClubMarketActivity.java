/*
 * Lists clubs in one of three views chosen by a radio group: new, hot, or all clubs fetched page
 * by page. Rows come from maps cached on the application object. When a fetch is needed,
 * GetAndFillClubList requests the chosen view, and on success FillClubList sorts the cached map
 * into adapter rows. mCurListData keeps those rows so the item click and the long-press menu can
 * find a row's club id. Opening a club or applying to join needs a logged-in user.
 */
package com.almenix.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almenix.AlmeNixApp;
import com.almenix.R;
import com.almenix.util.ICallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CB_ClubMarketActivity extends ClubPagedActivity {

	private RadioGroup clubTypeGroup;
	private int mClubType = 0; //0:new, 1:hot, 2:all
	/**
	 * Page count saved by the last successful all-clubs fetch. FillClubList copies it into
	 * mPageNum so the paging tip stays correct when the all view is redrawn from cache after
	 * switching views.
	 */
	private int mOrigPageNum = 0;
	
	/**
	 * Browsing needs no login, and the all view asks for 10 clubs per page.
	 */
	public CB_ClubMarketActivity(){
		mNeedLogin = false;
		mRedirectToLogin = false;
		mPerPage = 10;
		mSubTitle = "俱乐部广场";
	}
	
    @Override
	protected void RegisterActivityOverride(){
		RegisterActivity( R.layout.view_club_allclublist,  
				          CB_ClubMarketActivity.class.getSimpleName(),
				          this );
	}  
	
    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		this.RegisterListViewContextMenu(R.id.listview);
		
		clubTypeGroup = (RadioGroup)findViewById(R.id.group_type);
		clubTypeGroup.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if( checkedId == R.id.chk_new )
							mClubType = 0;
						else if( checkedId == R.id.chk_hot )
							mClubType = 1;
						else if( checkedId == R.id.chk_all )
							mClubType = 2;
						
						// Each change runs the base-class data check again for the newly chosen
						// view.
						CheckAndRetrieveData();
					}
		});
	}
	
    @Override
    protected Boolean NeedGetData(){
    	// True when the cache for the current view is missing or empty, for example a page of the
    	// all view that was never fetched.
    	Map<String, ClubInfor> clubList = GetCurClubList();
        if( clubList == null || clubList.size() <= 0 ){
        	return true;
        }

        return false;
    }
    
    @Override
	public void RetrieveAndRefreshData(){
    	GetAndFillClubList(); //get new one
    }

    @Override
	public void RefreshData(){
    	FillClubList(); //get data from local
    }

 	@Override
	protected void GetAndFillData() {
		GetAndFillClubList();
	}
    
 	private void GetAndFillClubList(){
 		// New and hot are fetched whole. Only the all view passes the current page and page size.
 		if ( mClubType == 0 ) {
 			RetrieveNewClubListData(
 				new ICallBack(){
 					@Override
 					public void execute(String response, Boolean failed) {
 						if( !failed ) //success
 				            FillClubList();
 				        else //failed
 				        	HandleFailedRetrievingAlert( failed, "获取俱乐部列表数据失败", null );
 					}
 		    	});
 		} else if ( mClubType == 1 ) {
 			RetrieveHotClubListData(
 				new ICallBack(){
 					@Override
 					public void execute(String response, Boolean failed) {
 						if( !failed ) //success
 				            FillClubList();
 				        else //failed
 				        	HandleFailedRetrievingAlert( failed, "获取俱乐部列表数据失败", null );
 					}
 		    	});
	    } else if ( mClubType == 2 ){
	    	RetrieveAllClubListData(
	 				new ICallBack(){
	 					@Override
	 					public void execute(String response, Boolean failed) {
	 						if( !failed ) { //success
	 					    	// Saved before filling, because FillClubList overwrites mPageNum.
	 					    	mOrigPageNum = mPageNum;
	 				            FillClubList();
	 					    }
	 				        else //failed
	 				        	HandleFailedRetrievingAlert( failed, "获取俱乐部列表数据失败", null );
	 					}
	 		    	},
	 		    	mCurPage,
	 		    	mPerPage);
	    }
	}
 	
	private void FillClubList(){
		// The new and hot views have no pages, so their page count is 0. The all view uses the
		// count saved at its last fetch.
		mPageNum = (mClubType == 2)?mOrigPageNum:0;
		SetTipTitle();
		
		ListView lv = (ListView) findViewById(R.id.listview);
        final AlmeNixApp appState = App;
 		
 		// Kept so the context menu can map a position back to its row.
 		List<Map<String, Object>> listData = this.getClubList();
 		mCurListData = listData;
 		// An empty list clears the adapter so rows from the previous view do not linger.
 		if( listData.size() > 0 ){
            SimpleAdapter adapter = new SimpleAdapter(
                this, 
                listData,
                R.layout.item_club_allclublist,
                new String[] {"img", "title", "cid", "owner", "createdate","canattend", "canaccess"},
                new int[] { R.id.img, R.id.title, R.id.cid, R.id.owner, R.id.createdate, R.id.canattend, R.id.canaccess }
            );
            
            lv.setTextFilterEnabled(true);
            lv.setAdapter(adapter);
    		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
                @Override  
				public void onItemClick(AdapterView<?> parent, View view,  
						int position, long id) {     
					if( !IsUserLogined() ){
						ShowToastTip(R.string.need_login_club2);
					} else {
						// The club id is read from the row's cid view, which the adapter fills
						// from the cid key.
						TextView cidView = (TextView)view.findViewById(R.id.cid);
						String cid = cidView.getText().toString();
						ClubInfor infor = appState.getFromAllClubInfor(cid);
						// A club opens when it allows access or the user is already a member. The
						// chosen id is stored on the app before the nav activity starts.
						if( !infor.CanAccess && !infor.IsMember ){
							ShowToastTip(R.string.tip_club_noaccess);
						} else {
							appState.setCurClubId( cid );
							LoadClubNavActivity();
						}
					}
                }
            });  
		} else {
			lv.setAdapter(null);
		}
 	}
 	
 	private List<Map<String, Object>> getClubList() {
 		// Map order is not relied on: values are copied into a list and sorted for the current
 		// view, then each club becomes one adapter row.
 		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
 		Map<String, ClubInfor> clubMap = GetCurClubList();
 		List<ClubInfor> clubList = ToList(clubMap);
 		this.SortClubList(clubList);
 		
 		for(int i = 0; i < clubList.size(); i++  ){
 			ClubInfor infor = clubList.get(i);
 			Map<String, Object> map = this.GetClubAdapterItem(infor);
 			list.add(map);
 		}
 		
		return list;
 	}
 	
 	private Map<String, ClubInfor> GetCurClubList(){
 		Map<String, ClubInfor> clubList = null;
 		if ( mClubType == 0 ){
 			clubList = App.GetNewClubList();
 		} else if ( mClubType == 1 ){
 			clubList = App.GetHotClubList();
 		} else if ( mClubType == 2 ){
 			// All-club pages are cached by page number as a string, so page 2 is key "2".
 			clubList = App.GetAllPagedClubList(Integer.toString(mCurPage));
 		}
 		return clubList;
 	}
 	
 	private void SortClubList(List<ClubInfor> clubList){
 		// Comparator mode 1 is used for the hot view and mode 0 for new and all.
 		if ( mClubType == 0 ){
 			ClubInforComp com = new ClubInforComp(0);
 			Collections.sort(clubList, com);
 		} else if ( mClubType == 1 ){
 			ClubInforComp com = new ClubInforComp(1);
 			Collections.sort(clubList, com);
 		} else if ( mClubType == 2 ){   	
 	    	//re sort by default
 	    	ClubInforComp com = new ClubInforComp(0);
 		    Collections.sort(clubList, com);
 		}
 	}
 	
 	private List<ClubInfor> ToList(Map<String, ClubInfor> map){
 		List<ClubInfor> retList = new ArrayList<ClubInfor>(map.values());
 		return retList;
 	}
 	
   	private void LoadClubNavActivity(){
   		Intent intent = new Intent();
		intent.setClass(this, ClubNavActivity.class);
   		startActivity(intent);
   	}
	
   	@Override
   	protected void SetTipTitle(){
   		LinearLayout ly = (LinearLayout)findViewById(R.id.ly_tiptitle);
   		// The paging tip shows only for the all view; new and hot hide the whole tip row.
   		if ( mClubType == 0 || mClubType == 1 ){
   			ly.setVisibility(View.GONE);
   		} else {
   			ly.setVisibility(View.VISIBLE);
   			super.SetTipTitle();
   		}
   	}
    
    @Override
    protected void AttachContextMenu(ContextMenu  menu, View v, ContextMenu.ContextMenuInfo  menuInfo ){
    	if( mCurListData == null )
    		return;
    	
		if( !IsUserLogined() ){
			ShowToastTip(R.string.need_login_club2);
			return;
		} else {
			// The position indexes mCurListData, the rows the adapter was built from.
			int pos = this.GetAdapterContextMenuPos( menuInfo );
			String cid = mCurListData.get(pos).get("cid").toString();
			ClubInfor infor = App.getFromAllClubInfor(cid);
		   	// The join entry appears only for a known club that the user is not in and that
		   	// accepts applicants. Otherwise the menu stays empty.
		   	if( infor != null && !infor.IsMember && infor.CanAttend ){
				menu.add(0, 104, 0, "申请加入俱乐部");
		   	}
		}
	}
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	String selItemId;
    	String selItemTitle;
    	if( mCurListData == null )
    		return false;
    	
    	AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();//获得当前选择的信息 
    	Map<String, Object> dataItem = mCurListData.get(menuInfo.position);
    	selItemId = dataItem.get("cid").toString();
    	selItemTitle = dataItem.get("title").toString();
    	switch (item.getItemId()) {
		    // Sends a join request for the selected club id on behalf of mUid. On success it hides
		    // the progress dialog and confirms with a toast.
		    case 104:
				// Attend club here
		    	this.RequestAttendClub(
						new ICallBack(){
							@Override
							public void execute(String response,
									Boolean failed) {
								if( !failed ){
									HideProgressDlg();
									ShowToastTip("发送申请成功！");
								} else 
									HandleFailedTip(failed, "发送申请失败", null);
							}
		    		}, 
		    		selItemId, 
		    		mUid
		    	);
				break;
		    default:
				break;
		}
    	// Every item, handled or not, is passed on to the base class.
    	return super.onContextItemSelected(item);
    } 	

}
