/*
 * Builds a club home screen with two four-cell icon grids, a header of club details, and a
 * latest-items list under a radio group that switches between articles, notices and messages. Each
 * grid cell starts a club sub-screen. When no club record for mCid is cached,
 * RetrieveAndRefreshData fetches the club list, and its callback calls RefreshData, which fills
 * the header and then the latest list. The mLatestType field is shared by the radio listener and
 * RefreshLatests, so a refresh reloads whichever list was selected last. All three latest lists
 * draw into the same ListView and empty-tip view.
 */
package com.almenix.club;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.StrUtil;
import com.almenix.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClubNavActivity extends ClubActivity {

	/**
	 * Assigned in onCreate; its checked button decides mLatestType.
	 */
	RadioGroup navRadioGroup;
	
	// 菜单中要用到的图标、文本数组，名称对应  
    int[] image_array={  R.drawable.ic_infor_48,  
                         R.drawable.ic_member_48,  
                         R.drawable.ic_notice_48,  
                         R.drawable.ic_message_48
    };  
      
    /**
     * Labels for the first grid, paired by index with image_array. getMenuAdapter reads
     * nameArray.length entries from both arrays, so image_array must be at least as long. Cell
     * positions 0 to 3 in the first click listener follow this order.
     */
    String[] name_array={  
                    "介绍",  
                    "成员", 
                    "公告",
                    "留言版"
    };  
	
	// 菜单中要用到的图标、文本数组，名称对应  
    int[] image_array2={  R.drawable.ic_published_48,  
    					 R.drawable.ic_article_48,  
                         R.drawable.ic_club_fund_48,
                         R.drawable.ic_fund_48
    };  
      
    /**
     * Labels for the second grid, paired by index with image_array2, in the same order as cases 0
     * to 3 of the second click listener.
     */
    String[] name_array2={  
                    "共享文章",
                    "我的文章",  
                    "俱乐部基金",
                    "成员基金"
    };  

    /**
     * 0 shows articles, 1 shows notices, and any other value shows messages. It starts at 0, so
     * the first RefreshData loads articles.
     */
    int mLatestType = 0;

    /**
     * Only sets the subtitle field; views are wired in onCreate.
     */
    public ClubNavActivity(){
    	mSubTitle = "俱乐部主页";
    }
	
	@Override
	protected void RegisterActivityOverride() {
		// Binds this screen to the view_nav_club2 layout, registered under its simple class name.
		RegisterActivity(R.layout.view_nav_club2, ClubNavActivity.class.getSimpleName(), this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Records mCid as the most recently accessed club before any views are wired.
		UpdateLatestAccessClub(mCid);

		// A final copy of mContext for use inside the anonymous listener. Cases 2 and 3 use
		// ClubNavActivity.this instead.
		final Context thisContext = mContext;
		//为GridView配置适配器  
	    GridView gridview = (GridView) findViewById(R.id.gridview_assetoverall);
	    // Four cells built from name_array and image_array. A cell's position equals its array
	    // index.
	    gridview.setAdapter(getMenuAdapter(name_array, image_array));
	  
	    //为GridView的每一格设置响应监听器  
	    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
	  
	        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
	        	// Position 0 opens club info, 1 the member list, 2 notices and 3 the message
	        	// board. Any other position is ignored.
	        	switch(pos){
	    		case 0:
	    			{
	    				Intent intent = new Intent();
	        			intent.setClass(thisContext, ClubInforActivity.class);
	        			startActivity(intent);
	        		}
	    			break;
	    		case 1:
	    			{
	    				Intent intent = new Intent();
	        			intent.setClass(thisContext, ClubMemberListActivity.class);
	        			startActivity(intent);
	        		}
	    			break;
	    		case 2:
	    			{
	    				Intent intent = new Intent();
	    				intent.setClass(ClubNavActivity.this, ClubNoticeListActivity.class);
	    				startActivity(intent);
	    			}
	    			break;
	    		case 3:
	    			{
	    				Intent intent = new Intent();
	    				intent.setClass(ClubNavActivity.this, ClubNotesActivity.class);
	    				startActivity(intent);
	    			}
	    			break;
                default:
                	break;
                }
	        }  
	    });  
	    
		//为GridView2配置适配器  
	    GridView gvAssetMana = (GridView) findViewById(R.id.gridview_assetmana);
	    // Same adapter shape as the first grid, built from name_array2 and image_array2.
	    gvAssetMana.setAdapter(getMenuAdapter(name_array2, image_array2));
	  
	    //为GridView的每一格设置响应监听器  
	    gvAssetMana.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	  
	        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
	        	// Each case starts its screen with an Intent that carries no extras.
	        	switch(pos){
	    		case 0:
	    			{
	    				Intent intent = new Intent();
	    				intent.setClass(ClubNavActivity.this, ClubArticleListActivity.class);
	    				startActivity(intent);
		    			}
	    			break;
	    		case 1:
	    			{
	    				Intent intent = new Intent();
	    				intent.setClass(ClubNavActivity.this, ClubMyArticleListActivity.class);
	    				startActivity(intent);
		    		}
	    			break;
	    		case 2:
	    			{
	    				Intent intent = new Intent();
	    				intent.setClass(ClubNavActivity.this, ClubFundListActivity.class);
	    				startActivity(intent);
		    		}
	    			break;
	    		case 3:
	    			{
	    				Intent intent = new Intent();
	    				intent.setClass(ClubNavActivity.this, ClubSharedFundListActivity.class);
	    				startActivity(intent);
		    		}
	    			break;
                default:
                	break;
                }
	        }    
    	});

	    navRadioGroup = (RadioGroup) findViewById(R.id.navRadioGroup);
	    navRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Sets mLatestType from the checked button, then reloads the shared list through
            // RefreshLatests. For example, checking navRadioNotice sets 1, so RefreshLatests calls
            // GetAndFillNoticeList.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.navRadioArticle){
                	mLatestType = 0;
                	GetAndFillArticleList();
                }else if(checkedId == R.id.navRadioNotice){
                	mLatestType = 1;
                }else{
                	// Any other checked id, including the message button, becomes type 2.
                	mLatestType = 2;
                }
                
                RefreshLatests();
            }
        });
	}

	@Override
	protected Boolean NeedGetData(){
		// Returns true only while App holds no cached ClubInfor for mCid.
		ClubInfor cInfor = App.getFromAllClubInfor(mCid);
		return (cInfor == null);
	}
	
	@Override
	public void RetrieveAndRefreshData() {
		// A refresh reloads the whole club list. The header and the latest list are redrawn from
		// its callback.
		GetClubList();
	}
	
	@Override
	public void RefreshData() {
		// Draws the header first, then the list chosen by mLatestType.
		UpdateClubInfor();
		RefreshLatests();
	}

	public void RefreshLatests() {
		if(mLatestType == 0){
			GetAndFillArticleList();
		}else if(mLatestType == 1){
			GetAndFillNoticeList();
		}else{
			GetAndFillMessageList();
		}
	}

	private void GetClubList(){
		// On success, it re-reads the cache so that mClubInfor holds the newly retrieved entry for
		// mCid before RefreshData redraws. On failure nothing is redrawn, and no alert is raised
		// here.
		RetrieveClubListData(new ICallBack(){
			@Override
			public void execute(String response, Boolean failed) {
				if(failed == false){
					mClubInfor = App.getFromAllClubInfor(mCid);
					RefreshData();
				}
			}
		}, mCid);
	}
	
	private void UpdateClubInfor(){
		ClubInfor cInfor = App.getFromAllClubInfor(mCid);
		// With no cached club, the header keeps the text the layout already has.
		if(cInfor != null){

        	TextView tx = (TextView)findViewById(R.id.title);
        	tx.setText(cInfor.Name);
        	
        	tx = (TextView)findViewById(R.id.createdate);
        	tx.setText(cInfor.CreatedDate);
        	
        	tx = (TextView)findViewById(R.id.ownername);
        	tx.setText(cInfor.OwnerName);
        	
        	tx = (TextView)findViewById(R.id.membernum);
        	// Converted to a String because setText with an int would treat the number as a
        	// resource id.
        	tx.setText(Integer.toString(cInfor.MemberNum));
        	
        	tx = (TextView)findViewById(R.id.canattend);
        	tx.setText(cInfor.CanAttend ? "是" : "否");
		}
	}
	
	/**
	 * Builds one map per name with the keys itemImage and itemText. SimpleAdapter binds these to
	 * item_image and item_text in item_nav_main. The loop runs to nameArray.length, so a shorter
	 * imageResourceArray throws ArrayIndexOutOfBoundsException.
	 */
	private SimpleAdapter getMenuAdapter(String[] nameArray, int[] imageResourceArray){  
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for(int i=0;i<nameArray.length;i++){  
            HashMap<String, Object> map = new HashMap<String, Object>();  
            map.put("itemImage", imageResourceArray[i]);  
            map.put("itemText", nameArray[i]);  
            data.add(map);  
        }  
        
        SimpleAdapter simperAdapter = new SimpleAdapter(this, data, R.layout.item_nav_main
        		, new String[]{"itemImage","itemText"}, new int[]{R.id.item_image,R.id.item_text});
        return simperAdapter;  
    }

	private void GetAndFillArticleList(){
		// Requests page 1 of 10 articles for mCid with both filter strings empty. On success,
		// FillArticleList ignores the response text and reads getArticleSimpleList(1, 10).
		RetrieveClubArticleList(new ICallBack(){
			@Override
			public void execute(String response, Boolean failed) {
				// A failed call or an empty body raises the alert and leaves the list as it was.
				if(failed || StrUtil.IsNullOrEmpty(response)){
					HandleFailedRetrievingAlert(failed, "获取俱乐部文章列表失败", null);
					return;
				}
				
				FillArticleList();
			}
		}, mCid, "", "", 1, 10);
	}

	private void FillArticleList(){
		TextView tvEmptyTip = (TextView)findViewById(R.id.emptytip_article);

    	ListView lv = (ListView)findViewById(R.id.lvArticle);
    	// Page 1 with 10 items, the same as the retrieval request.
    	List<Map<String, Object>> listData = getArticleSimpleList(1, 10);
        // A null list and an empty list both count as no data.
        boolean listDataAvaliable = listData != null && listData.size() > 0;
        // With no data, the previous adapter and click listener stay attached, and
        // ShowHideListView decides what is visible from the flag.
        if(listDataAvaliable){
			SimpleAdapter adapter =
			      new SimpleAdapter(this, listData,
						            R.layout.item_club_articlesimplelist,
						            new String[] {"img", "id", "title", "classname", "addtime"},
						            new int[] {R.id.img, R.id.id, R.id.title, R.id.classname, R.id.addtime}
			);
			
			lv.setTextFilterEnabled(true);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			      public void onItemClick(AdapterView<?> parent, View view,
			          int position, long id) {
			    	  // The article id is read from the row's id TextView, which the adapter
			    	  // filled from the "id" key; it is not looked up by position.
			    	  TextView idView = (TextView)view.findViewById(R.id.id);
			    	  String aid = idView.getText().toString();
			    	  LoadArticleContentActivity(aid);
			      }
			});
        }

        // Shows either the list or the empty tip with the article message, depending on
        // listDataAvaliable.
        UIUtil.ShowHideListView(lv, tvEmptyTip, R.string.emptytip_clubarticle, listDataAvaliable);
	}
	
	private void GetAndFillMessageList(){
		// Messages use their own retrieval call for page 1 with 10 per page. They are drawn into
		// the same lvArticle and emptytip_article views as articles.
		RetrieveClubMessageList(new ICallBack(){
			@Override
			public void execute(String response, Boolean failed) {
				if(failed || StrUtil.IsNullOrEmpty(response)){
					HandleFailedRetrievingAlert(failed, "获取俱乐部留言列表失败", null);
					return;
				}
				
				FillMessageList();
			}
		}, mCid, 1, 10);
	}

	private void FillMessageList(){
		TextView tvEmptyTip = (TextView)findViewById(R.id.emptytip_article);

    	ListView lv = (ListView)findViewById(R.id.lvArticle);
    	// Message rows bind four keys; this layout has no classname column.
    	List<Map<String, Object>> listData = getMessageSimpleList(1, 10);
        boolean listDataAvaliable = listData != null && listData.size() > 0;
        if(listDataAvaliable){
			SimpleAdapter adapter =
			      new SimpleAdapter(this, listData,
						            R.layout.item_club_messagesimplelist,
						            new String[] {"img", "id", "title", "addtime"},
						            new int[] {R.id.img, R.id.id, R.id.title, R.id.addtime}
			);
			
			lv.setTextFilterEnabled(true);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			      public void onItemClick(AdapterView<?> parent, View view,
			          int position, long id) {
			    	  TextView idView = (TextView)view.findViewById(R.id.id);
			    	  String aid = idView.getText().toString();
			    	  // A tapped message opens through LoadMessageContentActivity with the row's
			    	  // id.
			    	  LoadMessageContentActivity(aid);
			      }
			});
        }

        UIUtil.ShowHideListView(lv, tvEmptyTip, R.string.emptytip_clubmessage, listDataAvaliable);
	}
	
	private void GetAndFillNoticeList(){
		// Notices reuse the article retrieval, with mNoticeClass passed as the class filter. They
		// are then read back through getArticleSimpleList.
		RetrieveClubArticleList(new ICallBack(){
			@Override
			public void execute(String response, Boolean failed) {
				if(failed || StrUtil.IsNullOrEmpty(response)){
					HandleFailedRetrievingAlert(failed, "获取俱乐部公告列表失败", null);
					return;
				}
				
				FillNoticeList();
			}
		}, mCid, "", mNoticeClass, 1, 10);
	}

	private void FillNoticeList(){
		TextView tvEmptyTip = (TextView)findViewById(R.id.emptytip_article);

    	ListView lv = (ListView)findViewById(R.id.lvArticle);
    	List<Map<String, Object>> listData = getArticleSimpleList(1, 10);
        boolean listDataAvaliable = listData != null && listData.size() > 0;
        if(listDataAvaliable){
			// Notices use the message row layout with four keys, so their classname is not shown.
			SimpleAdapter adapter =
			      new SimpleAdapter(this, listData,
						            R.layout.item_club_messagesimplelist,
						            new String[] {"img", "id", "title", "addtime"},
						            new int[] {R.id.img, R.id.id, R.id.title, R.id.addtime}
			);
			
			lv.setTextFilterEnabled(true);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			      public void onItemClick(AdapterView<?> parent, View view,
			          int position, long id) {
			    	  TextView idView = (TextView)view.findViewById(R.id.id);
			    	  String aid = idView.getText().toString();
			    	  // A tapped notice opens as an article.
			    	  LoadArticleContentActivity(aid);
			      }
			});
        }

        // Same shared views as the other two lists, but with the notice empty-tip text.
        UIUtil.ShowHideListView(lv, tvEmptyTip, R.string.emptytip_clubnotice, listDataAvaliable);
	}
}
