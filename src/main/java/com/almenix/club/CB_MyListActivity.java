/*
 * Shows the logged-in user's clubs in a list, switching between followed clubs (mClubType 0) and
 * created clubs (1) through a radio group. A fetch first empties the app's followed-clubs map,
 * then retrieves fresh data, and on success FillClubList rebuilds the rows from the app-level map
 * that matches mClubType. FillClubList also stores those rows in mCurListData, which the
 * context-menu handlers index by row position. Tapping a row records its club id on the app object
 * and opens ClubNavActivity. The context menu lets managers edit or delete a club, and lets other
 * members leave it.
 */
package com.almenix.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almenix.AlmeNixApp;
import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.permission.LoginHandler;
import com.almenix.util.ICallBack;
import com.almenix.util.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CB_MyListActivity extends ClubActivity {
	// ClubType: 0: 我关注的俱乐部 1：我创建的俱乐部
	private int mClubType=0;
	private RadioGroup clubTypeGroup;
	
	public CB_MyListActivity() {
		 mSubTitle = "俱乐部列表";
	}
	
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_club_myclublist, CB_MyListActivity.class.getSimpleName(),this);
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // After a successful login, InitLocalConfig runs before onNormalActivated; when login
        // fails, this callback does nothing.
        mLoginHandler = new LoginHandler(App,this,mContext,R.string.need_login_club,
        	new ICallBack() {
				public void execute(String result,Boolean failed) {
					if(!failed) {
						InitLocalConfig();
						onNormalActivated();
					}   
				}
    	});
        
        RegisterListViewContextMenu(R.id.listview);
        
		clubTypeGroup=(RadioGroup)findViewById(R.id.group_type);
		clubTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id other than these two leaves mClubType as it was, but the data check
				// below still runs.
				if(checkedId==R.id.chk_attend) {
					mClubType=0;
				} else if(checkedId==R.id.chk_create) {
					mClubType=1;
				}
				CheckAndRetrieveData();
			}	
		});
		
        Button btnAdd=(Button)findViewById(R.id.btn_add);
        UIUtil.BindBtnListener(btnAdd,new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				LoadAddDlg();
			}
        });
	}

	@Override
	protected Boolean NeedGetData() {
		// True only when the user is logged in and the cached map for the current type is null or
		// empty; a non-empty cache skips the network fetch.
		Boolean bNeedGet=false;
		// 如果未登录，不需要获取数据
		if(IsUserLogined()) {
			Map<String,ClubInfor> clubList=GetClubList();
			if((IsUserLogined()) && (clubList==null || clubList.size()<=0) ) {
				bNeedGet=true;
			}
		}
		return bNeedGet;
	}
	
	@Override
	public void RetrieveAndRefreshData() {
		GetAndFillClubList();
	}
	
	@Override
	public void RefreshData() {
		if(IsUserLogined()) {
		    FillClubList();
		}
	}
	
    private void GetAndFillClubList() {
    	// Only the followed-clubs map is emptied, whichever type is selected, before the retrieval
    	// starts.
    	ClearMyClubList();
    	RetrieveMyClubListData(new ICallBack(){
			@Override
			public void execute(String result,Boolean failed) {
				if(!failed) {
			         FillClubList();
				} else {
					HandleFailedRetrievingAlert(failed,"获取俱乐部列表数据失败",null);
				}
			}
    	});
    }
	
	private void FillClubList() {
        final AlmeNixApp appState=App;
        ListView lv = (ListView) findViewById(R.id.listview);
        List<Map<String, Object>> list = getClubList();
        
        // Stored even when empty, so context-menu positions always refer to the rows built here.
        mCurListData = list;
        
        Boolean bValidData=(list==null || list.size()<=0)?false:true;
        if(bValidData) {
	        // Now create a simple adapter and set it to display
	        int layoutId=R.layout.item_club_allclublist;
	        // 如果是我创建的俱乐部，使用不同的layout
	        if(mClubType==1) {
	        	layoutId= R.layout.item_club_myclublist;
	        }
	
	        SimpleAdapter adapter = new SimpleAdapter(this,list, layoutId,
	        		            new String[] {"img","title","cid","owner","createdate","canattend","canaccess"},
	        		            new int[]{R.id.img,R.id.title,R.id.cid,R.id.owner,R.id.createdate,R.id.canattend,
		        		    	R.id.canaccess});
	        lv.setTextFilterEnabled(true);
	        lv.setAdapter(adapter);
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> av, View view, int index, long id) {
	        		// The club id is read from the tapped row's cid view rather than looked up by
	        		// index.
	        		TextView tv = (TextView)view.findViewById(R.id.cid);
	        		String strCid = tv.getText().toString();
	        		// 设置当前俱乐部
	        		appState.setCurClubId(strCid);
	        		LoadClubNavActivity();
                }
            });
        }
        // 根据是否有效决定如何显示listview及其上的提示
        HanldeEmptyListView(lv,R.id.ly_empty,
        		            mClubType==0?R.string.club_nomyattent:R.string.club_nomycreated,
        		            null,!bValidData);
	}
	
	private List<Map<String, Object>> getClubList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String,ClubInfor> clubList= GetClubList();
        // Row order follows the key iteration order of the map returned by GetClubList.
        for (Object cid : clubList.keySet()) {	
        	ClubInfor club=clubList.get(cid);
            Map<String, Object> map=GetClubAdapterItem(club);
            list.add(map);
        }
        return list;
	}
	
	private Map<String,ClubInfor> GetClubList(){
		// 0: 获取我关注的俱乐部 1： 获取我创建的俱乐部
        return mClubType==0?App.GetMyClubList():App.GetCreateClubList(mUid);
	}

	@Override
	protected List<MenuItemDefine> GetOptionMenus() {
		 List<MenuItemDefine> defMenus=new ArrayList<MenuItemDefine>();
		 defMenus.add(new MenuItemDefine(0,ITEM_REFRESH,0,"刷新", R.drawable.ic_refresh_48));
		 defMenus.add(new MenuItemDefine(1,ITEM_NEW, 1,"新建俱乐部", R.drawable.ic_club_new_48));	
		 return defMenus;
	}
	
	@Override
	protected void UpdateMenuStatus(Menu menu) {
		// Both option items are enabled only while a user is logged in.
		UpdateMenuStatus(menu,ITEM_REFRESH,
		                 null,IsUserLogined());

		UpdateMenuStatus(menu,ITEM_NEW,
		                 null,IsUserLogined());

	}
	
	@Override
	protected boolean onMenuClicked(int itemId) {
	  switch (itemId) {
	  case ITEM_NEW:
		  LoadAddDlg();
		  break;
	  }
	  // Every id, including ITEM_NEW, is still passed to the base class, and its result is
	  // returned.
	  return super.onMenuClicked(itemId);
	}
	
	@Override
	protected void AttachContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		if(mCurListData==null) return;
		int position=GetAdapterContextMenuPos(menuInfo);
		// The position indexes mCurListData, and the club's details come from the app's all-club
		// cache; if that lookup fails, no menu items are added.
		String strCid= mCurListData.get(position).get("cid").toString();
		
		ClubInfor club=App.getFromAllClubInfor(strCid);
		if(club==null) return;
		
        // 管理员可修改/删除俱乐部，其他成员只能退出
        if(club.IsManager ) {
            menu.add(0, ITEM_EDIT, 0, "修改俱乐部");
            menu.add(0, ITEM_DELETE, 0, "删除俱乐部");
        } else {
            menu.add(0, ITEM_DELETE, 0, "退出俱乐部");
        }
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		int position=GetAdapterContextMenuPos(item.getMenuInfo());
		if(mCurListData==null) return false;
		Map<String, Object> dataItem=mCurListData.get(position);	
		final String selItemId= dataItem.get("cid").toString();
		final String selItemTitle= dataItem.get("title").toString();
		
		final ClubInfor club=App.getFromAllClubInfor(selItemId);
		if(club==null) return false;

		String strTipConfirmDel;

		switch (item.getItemId()) {
		case ITEM_EDIT:
			LoadEditDlg(selItemId);
			break;
		case ITEM_DELETE:
			// 管理员删除(解散)俱乐部，其他成员退出俱乐部
			strTipConfirmDel="确定要退出俱乐部 "+selItemTitle+" 吗？";
			if(club.IsManager) strTipConfirmDel="确定要删除(解散)俱乐部 "+selItemTitle+" 吗？";
			ConfirmActionOnItem(selItemId,null,strTipConfirmDel,new ICallBack() {
				public void execute(String result,Boolean failed) {
					// After the user confirms, managers call DeleteClub and other members call
					// ExitClub with mUid; success in either case re-runs the full fetch, and
					// failure shows a tip.
					if(club.IsManager) {
					    DeleteClub(new ICallBack() {
						    public void execute(String result,Boolean failed) {
							    if(!failed) {
							    	RetrieveAndRefreshData();
							    } else {
								    HandleFailedTip(failed,"删除俱乐部失败",null);
							    }
						    }
						  },selItemId);
					} else {
						ExitClub(new ICallBack() {
							public void execute(String result,Boolean failed) {
								if(!failed) {
							    	RetrieveAndRefreshData();
							    } else {
								    HandleFailedTip(failed,"退出俱乐部失败",null);
							    }
							}
					},selItemId,mUid);
					}
				}
			});
			break;
        }
		return super.onContextItemSelected(item);
	}
	
	private void ClearMyClubList() {
		App.GetMyClubList().clear();
	}
	
	private void LoadClubNavActivity() {
		Intent intent = new Intent();
		intent.setClass(this, ClubNavActivity.class);
		startActivity(intent);
	}
	
    /**
     * Opens ClubCreateDlg with no extras, unlike LoadEditDlg, which adds the club id under "cid".
     */
    public void LoadAddDlg() {
    	Intent intent = new Intent();
    	intent.setClass(mContext,ClubCreateDlg.class);    
    	startActivity(intent);
    }
    
    protected void LoadEditDlg(String strCid) {
    	Intent intent = new Intent();
    	intent.setClass(mContext, ClubCreateDlg.class);
    	
    	Bundle bundle = new Bundle();
    	bundle.putString("cid", strCid);             
        intent.putExtras(bundle);
        
        startActivity(intent); 
    }
}
