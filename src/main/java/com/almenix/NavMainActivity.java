/*
 * Serves as the app's main navigation screen. onCreate builds two icon grids from the parallel
 * name and image arrays and wires every tap to start another activity, with most entries first
 * passing NotifyNeedLoginStatus. The login handler's success callback loads local configuration
 * and then calls onNormalActivated. RetrieveAndRefreshData loads index quotes, trying a second
 * source when the first returns nothing, along with club article classes, user preferences and the
 * security list. ShowLoginedUserPreference fills the user panel, including up to three latest
 * clubs and funds whose ids are bound to item_id so that the grid click listeners can read them
 * back.
 */
package com.almenix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almenix.club.ClubFrameActivity;
import com.almenix.club.ClubNavActivity;
import com.almenix.community.CommunityWebActivity;
import com.almenix.community.MyArticleListWebActivity;
import com.almenix.fund.FundListFrameActivity;
import com.almenix.fund.FundNavActivity;
import com.almenix.launcher.HelpLauncherActivity;
import com.almenix.permission.LoginHandler;
import com.almenix.permission.MemberPreference;
import com.almenix.permission.UserInforWebActivity;
import com.almenix.rank.RankFundListActivity;
import com.almenix.security.SecBaseInfor;
import com.almenix.security.SecurityFrameActivity;
import com.almenix.test.TestHttpActivity;
import com.almenix.util.AppActivity;
import com.almenix.util.Env;
import com.almenix.util.ICallBack;
import com.almenix.util.ICallBack2;
import com.almenix.util.NumUtil;
import com.almenix.util.StrUtil;
import com.almenix.util.UIUtil;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 使用GridView布局，其它Activity的调用方式如下：
//		Intent intent = new Intent();
//		intent.setClass(this, NavMainActivity.class);
// startActivity(intent);
public class NavMainActivity extends AppActivity {

	String helpNavType="0"; 
	
	/**
	 * Icons for the main grid. Entry i pairs with name_array[i], and this order fixes the
	 * positions handled by the switch in onCreate: 0 is funds and 7 is the study page.
	 */
	int[] image_array = new int[] { 
			R.drawable.ic_fund_64, R.drawable.ic_rank_64,			
			R.drawable.ic_club_64, R.drawable.ic_market_64,
			R.drawable.ic_article_64,R.drawable.ic_community_64,
			R.drawable.ic_user_64,R.drawable.ic_help_fund_64
	};

	/**
	 * Must have the same order as image_array. getMenuAdapter loops over this array's length and
	 * indexes image_array with the same index.
	 */
	String[] name_array = new String[] { "我的基金", "龙虎榜",
			"投资俱乐部","市场/组合", 
			"文章/笔记","交流/分享",
			"资料/设置","民基学堂"
			};
	
	/**
	 * Icons for the second grid. Position 0 opens the fund list and any other position opens the
	 * club frame.
	 */
	int[] image_array1 = new int[] { 
			R.drawable.ic_fund_48,R.drawable.ic_club_48 };

	String[] name_array1 = new String[] { "基金管理", "俱乐部" };
	
	/**
	 * The inherited flag is set in the constructor, so it is already in place before any lifecycle
	 * method runs.
	 */
	public NavMainActivity(){
		mNeedLogin = true;
	}
	
   @Override
	protected void RegisterActivityOverride(){
		// The layout given here must contain every view id that onCreate and
		// ShowLoginedUserPreference look up with findViewById.
		RegisterActivity(
				R.layout.view_nav_main,
				NavMainActivity.class.getSimpleName(),
				this);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // New feedback replies appear as an alert dialog, and an update check starts each time
        // this screen is created.
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);  
        UmengUpdateAgent.update(this);                
        
        // The callback acts only when containError is false. It then loads the local configuration
        // before running onNormalActivated, so that method sees the configuration already loaded.
        mLoginHandler = new LoginHandler(
        		App,this,mContext,  
        		R.string.need_login_main,
        		new ICallBack(){
					@Override
					public void execute(String response, Boolean containError) {
						if(!containError){							
							InitLocalConfig();
							onNormalActivated();
						}						
					}
        		});
        

        // The user name and the avatar both open the profile page, and LoadUserInforPage itself
        // refuses with a toast when nobody is logged in.
        TextView tvUserName=(TextView)findViewById(R.id.username);
        tvUserName.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v){
            	LoadUserInforPage();            }          
        });
           

        ImageView ivEditInfor=(ImageView)findViewById(R.id.iv_user);
        ivEditInfor.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v){
            	LoadUserInforPage();            }          
        });

        // Passes isMsg true, so the unread-message line opens the message list URL instead of the
        // community home.
        TextView tvNewMsgNum=(TextView)findViewById(R.id.newmsgnum);
        tvNewMsgNum.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v){
            	LoadCommunityPage(true);
            }          
        });
        
        GridView gridview = (GridView) findViewById(R.id.gridview_nonloginitems);        
        gridview.setAdapter(getMenuAdapter(name_array, image_array));

        /** 为GridView提供点击监听事件 */
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,//The AdapterView where the click happened
                    View v,//The view within the AdapterView that was clicked
                    int position,//The position of the view in the adapter
                    long id//The row id of the item that was clicked
            ) {
                // Positions 0, 1, 2, 4 and 7 show a toast and stay here when logged out. Position
                // 3 opens the market without a check. Positions 5 and 6 call methods that do their
                // own login check.
                switch (position) {
                case 0:{//我的基金
                	if(!NotifyNeedLoginStatus()){
	        			Intent intent = new Intent();
	        			intent.setClass(NavMainActivity.this, FundListFrameActivity.class);
	        			startActivity(intent);    		
                	}
            		break;}

                case 1:{//龙虎榜
                	if(!NotifyNeedLoginStatus()){
	        			Intent intent = new Intent();
	        			intent.setClass(NavMainActivity.this, RankFundListActivity.class);
	        			startActivity(intent);    		
                	}
        			break;}
        			
                case 2:{//俱乐部
                	if(!NotifyNeedLoginStatus()){
	        			Intent intent = new Intent();
	        			intent.setClass(NavMainActivity.this, ClubFrameActivity.class);
	        			startActivity(intent);    		
                	}
            		break;}
                case 3:                	
                	LoadMarketPage(); 
            		break;
                case 4:{//文章/笔记
                	if(!NotifyNeedLoginStatus()){
                		Intent intent = new Intent();
                		intent.setClass(NavMainActivity.this, MyArticleListWebActivity.class);
                		startActivity(intent);   
                	}
            		break;}
                case 5:{//交流
                	LoadCommunityPage(false);
        		break;}
                // ITEM_PREFERENCE is 6, the position of "资料/设置" in name_array.
                case ITEM_PREFERENCE:{//用户资料/设置
                	LoadUserInforPage();            		
            		break;}
                case 7:{//民基学堂
                	if(!NotifyNeedLoginStatus()){
                		// This is the same call the ITEM_HELP_FUND case makes in onMenuClicked.
                		LoadHelpFundActiviry("0");
                	}
        		break;}
                
                }
            }
        });

        
        
        GridView gridview2 = (GridView) findViewById(R.id.gridview_loginitems);
        gridview2.setAdapter(getMenuAdapter(name_array1, image_array1));
        
        /** 为GridView提供点击监听事件 */
        gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {            
        	@Override
        	public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// One login check covers both entries. Position 0 opens the fund list and every
				// other position opens the club frame.
				if(!NotifyNeedLoginStatus()){
					startActivity(new Intent(NavMainActivity.this,
							position == 0 ? FundListFrameActivity.class : ClubFrameActivity.class));
				}
			}
        });
        
        
        // Rows come from getSimpleGridAdapter in ShowLoginedUserPreference. The fund id is taken
        // from the clicked row's item_id text, not from the adapter data.
        GridView gvLatestFunds= (GridView)findViewById(R.id.gridview_latestfunds);      
        gvLatestFunds.setOnItemClickListener(new AdapterView.OnItemClickListener() {            
        	@Override
        	public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				TextView txView=(TextView)v.findViewById(R.id.item_id);
				String fid=txView.getText().toString();
				LoadFundActivity(fid);
			}
        });
  
        
        // Works the same way as the fund grid above, but opens the club screen with the club id.
        GridView gvLatestClubs= (GridView)findViewById(R.id.gridview_latestclubs);      
        gvLatestClubs.setOnItemClickListener(new AdapterView.OnItemClickListener() {            
        	@Override
        	public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				TextView txView=(TextView)v.findViewById(R.id.item_id);
				String cid=txView.getText().toString();
				LoadClubActivity(cid);
			}
        });
    }

    
    /**
     * This is the top-level screen, so the base class is told to show no back button.
     */
    @Override
	public boolean NeedBackButton(){
    	return false;
    }
    

    /**
     * Returns true after showing a toast when no user is logged in. Callers go ahead only on
     * false, as in if(!NotifyNeedLoginStatus()).
     */
    public boolean NotifyNeedLoginStatus(){
    	boolean bNeedLogin=false;
    
    	if(!IsUserLogined()){
    		ShowToastTip("登录后才能正常使用此栏目！");
    		bNeedLogin=true;
    	}
    	
    	return bNeedLogin;
    }
    
	@SuppressWarnings("unused")
	private boolean LoadFirstLaunchSettings(){
    	boolean bFirstLaunch=true;
		
		// A missing key reads as "", so anything other than "1" counts as a first launch.
		SharedPreferences settings=getSharedPreferences("FirstLaunch",MODE_PRIVATE);
		String strSeenLauncher=null; 
		if(settings!=null){
			strSeenLauncher=settings.getString("SeenHelpLauncher", "");
		}
	
		if(!StrUtil.IsNullOrEmpty(strSeenLauncher) && strSeenLauncher.equals("1")){
			bFirstLaunch=false;
		}
		return bFirstLaunch;
    }
	
	@SuppressWarnings("unused")
	private void SaveFirstLaunchSettings(){
		SharedPreferences settings=getSharedPreferences("FirstLaunch",MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		editor.putString("SeenHelpLauncher", "1");
		editor.commit();
	}

    
	@Override
	protected void onNormalActivated(){
		super.onNormalActivated();
	}   	

    /**
     * isMsg chooses the message list URL over the community home URL. Both go through
     * Env.ServerUrl and open in CommunityWebActivity, and only after the login check passes.
     */
    public void LoadCommunityPage(boolean isMsg){
    	if(!NotifyNeedLoginStatus()){
    		String s= isMsg ?
    				Env.ServerUrl(R.string.url_comm_users_msg):
    				Env.ServerUrl(R.string.url_comm_users_home);;
    		Intent intent =UIUtil.CreateWebActivityIntent(this,
					CommunityWebActivity.class,s);
			startActivity(intent);        	
    	}
   	
    }

    /**
     * Checks IsUserLogined directly instead of calling NotifyNeedLoginStatus, so it shows a
     * different toast text.
     */
    public void LoadUserInforPage(){
    	if(!IsUserLogined() ){
    		ShowToastTip("请先登录！");
    	}else{
			Intent intent = new Intent();
			intent.setClass(mContext, UserInforWebActivity.class);
			startActivity(intent);
    	}
    }
    
    /**
     * Opens the market screen with no login check. Grid position 3 relies on this.
     */
    public void LoadMarketPage(){
		Intent intent = new Intent();
		intent.setClass(mContext, SecurityFrameActivity.class);
		startActivity(intent);
    }
    
    /**
     * nPos is sent as the string extra "iid", so 2 becomes "2".
     */
    public void LoadStudyLauncher(int nPos){
		Intent intent = new Intent();
		intent.setClass(mContext, HelpLauncherActivity.class);
		Bundle b = new Bundle();			        		
		b.putString("iid", String.valueOf(nPos));
		intent.putExtras(b);
		startActivity(intent); 
    }

    @Override
    protected Boolean NeedGetData(){
    	return true;
    }
    
    @Override
    public void RetrieveAndRefreshData(){
   
    	// Steps in order: index quotes; club article classes only when the cached map is empty;
    	// user preferences only when logged in; the full security list only when
    	// App.NeedGetSecurity() is true.
    	RetrieveIndexMarketTransFromSina();
    	
        //如果还没有club article class信息，则从服务器获取
        Map<String,String> classList=
        		App.getClubArticleClassList();
        if(classList.size()<=0){
        	RetrieveClubArticleClassList();
        }
        
        if(IsUserLogined()){
   	    	//先刷新本地数据, 再获取服务器最新数据    	    	    	
        	RefreshUserPreference();
	        RetrieveUserPreference(new ICallBack2(){
	    			@Override
	    			public void execute(String response, Object obj) {
	    				RefreshUserPreference();
	    			}
	    	},true);      	    	  
    	   }
        
	       if(App.NeedGetSecurity()){
	    	   RetrieveAllSecurityList();
	       }        	
    }
    
    
    /**
     * Asks the first source for four index tickers. If the callback gets anything other than a
     * non-empty ArrayList, it retries with RetrieveIndexMarketTransFromGmd using the same tickers.
     */
    public void RetrieveIndexMarketTransFromSina(){
    	List<String> tickers=new ArrayList<String>();
    	tickers.add("SH000001");
    	tickers.add("SZ399001");
    	tickers.add("SH000300");
    	tickers.add("SZ399101");
		RetrieveSecMarketData(new ICallBack2(){
			@SuppressWarnings("unchecked")
			@Override
			public void execute(String response,Object secList) {				
				List<SecBaseInfor> listData = null;
	        	// A result that is not an ArrayList, including null, leaves listData null and so
	        	// goes to the fallback.
	        	if(secList instanceof ArrayList<?>){
	            	listData=(List<SecBaseInfor>)secList;
	            }
	        	if(listData!=null && listData.size()>0){
	        		RefreshSecMarketInfor(listData);
	        	}else{
	        		RetrieveIndexMarketTransFromGmd();
	        	}				
			}
    	},tickers);
    }

    /**
     * Calls the same inherited loader with the extra arguments "0" and true. Here only a result
     * that is not an ArrayList shows the failure tip; an empty ArrayList leaves the index panel
     * unchanged and shows nothing.
     */
    public void RetrieveIndexMarketTransFromGmd(){
    	List<String> tickers=new ArrayList<String>();
    	tickers.add("SH000001");
    	tickers.add("SZ399001");
    	tickers.add("SH000300");
    	tickers.add("SZ399101");
		RetrieveSecMarketData(new ICallBack2(){			
			@SuppressWarnings("unchecked")
			@Override
			public void execute(String response,Object secList) {				
	        	if(secList instanceof ArrayList<?>){
	            	List<SecBaseInfor> listData=
	            			(List<SecBaseInfor>)secList;
	            	if(listData!=null && listData.size()>0){
		        		RefreshSecMarketInfor(listData);
		        	}
	            }else{
	                HandleFailedTip(
	                		true,"获取证券市场行情失败",
	                		"请确认是否打开了手机的网络功能，如打开网络功能后仍不能获取数据，请尝试重新启动应用看看");
	            }	        	
			}
    	},tickers,"0",true);
    }
    
    /**
     * Wraps the inherited overload. Only an error result shows a tip; success needs no action
     * here.
     */
    public void RetrieveAllSecurityList(){
    	RetrieveAllSecurityList(new ICallBack(){
			@Override
			public void execute(String response, Boolean containError) {
				if(containError){
	                HandleFailedTip(
	                		true,"获取证券市场行情失败",
	                		"请确认是否打开了手机的网络功能，如打开网络功能后仍不能获取数据，请尝试重新启动应用看看");
	            }
			}
    		
    	});
    }
    
    
	
    /**
     * Both the cached path and the server-refresh path redraw the user panel through this one
     * method.
     */
    public void RefreshUserPreference(){
    	ShowLoginedUserPreference();	    
	}
	
	/**
	 * Shows ly_index and rebinds gv_index with one row per security: the title is "Name：" and the
	 * value is the price with two decimals followed by the rate in brackets, so a rate of 1.2 adds
	 * " (1.2%)".
	 */
	public void RefreshSecMarketInfor(List<SecBaseInfor> secList){
		
		// A null list leaves the panel as it was. An empty list still makes ly_index visible, but
		// with an empty grid.
		if(secList!=null){
	        LinearLayout ly = ( LinearLayout  ) findViewById(R.id.ly_index);
	        ly.setVisibility(View.VISIBLE);
			//市场动态
	        GridView gvIndex=(GridView)findViewById(R.id.gv_index);
	          
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			for(int i=0;i<secList.size();i++){
				SecBaseInfor secInfor=secList.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("title", secInfor.Name+ "：");
				map.put("price", NumUtil.FormatDecimal(secInfor.getPrice(), 2) + 
						" (" + secInfor.getIncRate() + "%)");
				data.add(map);	
			}
			
			//实例化一个适配器
			SimpleAdapter adapter = new SimpleAdapter(this, data,
					R.layout.item_grid_tx_val,
					new String[] { "title", "price"  },
					new int[] { R.id.label,R.id.value});
			//为GridView设置适配器   
			gvIndex.setAdapter(adapter);		
		}
	}
	
	
    View.OnClickListener BtnHelpListener = new View.OnClickListener() {
        public void onClick(View view) {
        }
    };
    
    protected final int ITEM_MOTION = 8; 
    protected final int ITEM_RANK = 4;
    /**
     * Must equal the position of "资料/设置" in name_array, because the main grid's click switch uses
     * it as a case label.
     */
    protected final int ITEM_PREFERENCE = 6;
	
	
    /**
     * Does nothing when mUserInfor is null. Otherwise it swaps ly_login for ly_user, and if
     * Preference is present it fills in the name, unread count, last login time and the two
     * latest-item grids.
     */
    protected void ShowLoginedUserPreference(){

    	if(mUserInfor!=null){
    		//如果已登录，则单独处理:显示登录以后的信息
            UIUtil.ShowHideView(this,R.id.ly_login,false);
            UIUtil.ShowHideView(this,R.id.ly_user,true);
        		
        		MemberPreference infor =    			
        				mUserInfor.Preference;

	        	if(infor!=null){
		        	TextView tv=(TextView)findViewById(R.id.username);
	        		tv.setText(mUserInfor.Name);
		        	
		        	tv=(TextView)findViewById(R.id.newmsgnum);
					// For example, NewMsgNum 3 gives "有3条新消息".
					tv.setText("有"  + String.valueOf(mUserInfor.NewMsgNum) + "条新消息");

					TextView txLastlogintime=(TextView)findViewById(R.id.lastlogintime);
					String strLastTime="上次登录时间：" + mUserInfor.LastLoginTime;
					txLastlogintime.setText(strLastTime); 
					
					//显示“最新俱乐部”
					TextView emptyTipClub=(TextView)findViewById(R.id.latest_emptytip_club);
					GridView gvLatestClubs= (GridView)findViewById(R.id.gridview_latestclubs);
					//如果找不到数据,则显示“找不到提示信息”
					if(infor.LatestClubs.size()>0){
						// Caps the list at three entries. With five clubs the arrays have length 3
						// and the loop stops at i=3; with two clubs both arrays hold exactly two.
						int clubCount=Math.min(infor.LatestClubs.size(), 3);
						String[] nameArray=new String[clubCount];
						String[] idArray=new String[clubCount]; 
						for(int i=0;i< infor.LatestClubs.size() && i<3;i++){      		
							nameArray[i]= infor.LatestClubs.get(i).Title;
							// getSimpleGridAdapter binds these IDs to item_id, where the click
							// listeners in onCreate read them back.
							idArray[i]= infor.LatestClubs.get(i).ID;
						}
						// When the list is empty no new adapter is set, but the grid is hidden and
						// the empty tip is shown below.
						gvLatestClubs.setAdapter(getSimpleGridAdapter(nameArray, idArray));
					}
					gvLatestClubs.setVisibility(infor.LatestClubs.size()>0 ? View.VISIBLE: View.GONE);
					emptyTipClub.setVisibility( infor.LatestClubs.size()>0 ? View.GONE : View.VISIBLE );

					//显示“最新基金”
					TextView emptyTipFund=(TextView)findViewById(R.id.latest_emptytip_fund);
					GridView gvLatestFunds= (GridView)findViewById(R.id.gridview_latestfunds);
					//如果找不到数据,则显示“找不到提示信息”
					if(infor.LatestFunds.size()>0){
						// Uses the same three-entry cap and the same empty-list handling as the
						// clubs block above.
						int fundCount=Math.min(infor.LatestFunds.size(), 3);
						String[] nameArray=new String[fundCount];
						String[] idArray=new String[fundCount];
						for(int i=0;i< infor.LatestFunds.size() && i<3;i++){      		
							nameArray[i]= infor.LatestFunds.get(i).Title;
							idArray[i]= infor.LatestFunds.get(i).ID;
						}
						gvLatestFunds.setAdapter(getSimpleGridAdapter(nameArray, idArray));
					}
					gvLatestFunds.setVisibility(infor.LatestFunds.size()>0 ? View.VISIBLE: View.GONE);
					emptyTipFund.setVisibility( infor.LatestFunds.size()>0 ? View.GONE : View.VISIBLE );

	        	}
    	}
    }
	
	/**
	 * Stores the club id on App before starting the activity, and also passes it as the "cid"
	 * extra.
	 */
	protected void LoadClubActivity(String cid){
		App.setCurClubId(cid);
		Intent intent = new Intent();
		intent.setClass(mContext, ClubNavActivity.class);
		Bundle b = new Bundle();			        		
		b.putString("cid", cid);
		intent.putExtras(b);
		startActivity(intent); 
	}
	
	/**
	 * Stores the fund id on App before starting the activity, and also passes it as the "fid"
	 * extra.
	 */
	protected void LoadFundActivity(String fid){
		App.setCurFundId(fid);
		Intent intent = new Intent();
		intent.setClass(mContext, FundNavActivity.class);
		Bundle b = new Bundle();			        		
		b.putString("fid", fid);
		intent.putExtras(b);
		startActivity(intent); 
	}
	
	/**
	 * Binds itemImage to item_image and itemText to item_text in item_nav_main. The loop runs over
	 * the name array's length, so imageResourceArray needs at least that many entries.
	 */
	private SimpleAdapter getMenuAdapter(String[] menuNameArray,int[] imageResourceArray) {
	    ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	    for (int i = 0; i < menuNameArray.length; i++) {
	        HashMap<String, Object> map = new HashMap<String, Object>();
	        map.put("itemImage", imageResourceArray[i]);//添加图像资源的ID   
	        map.put("itemText",menuNameArray[i]);//按序号做ItemText
	        data.add(map);
	    }
	    
        //生成适配器的Item和动态数组对应的元素   
	    SimpleAdapter sim_adapter = new SimpleAdapter(
	    		this, 
	    		data,
	               R.layout.item_nav_main,                      
	               new String[] { "itemImage", "itemText"},   
	               new int[] {R.id.item_image,R.id.item_text});
	    return sim_adapter;
	}

	/**
	 * Each row gets the same radio-button image, the id under itemId and the title. idArray must
	 * be at least as long as menuNameArray.
	 */
	private SimpleAdapter getSimpleGridAdapter(String[] menuNameArray,String[] idArray) {
	    ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	    for (int i = 0; i < menuNameArray.length; i++) {
	        HashMap<String, Object> map = new HashMap<String, Object>();
	        map.put("img", R.drawable.radiobutton_on_background);//添加图像资源的ID   
	        map.put("itemId",idArray[i]);//按序号做ItemId
	        map.put("itemText",menuNameArray[i]);//按序号做ItemText
	        data.add(map);
	    }
	    
        //生成适配器的Item和动态数组对应的元素   
	    SimpleAdapter sim_adapter = new SimpleAdapter(
	    		this, 
	    		data,
	               R.layout.item_simple_grid,                      
	               new String[] { "img","itemId", "itemText"},   
	               new int[] {R.id.img,R.id.item_id,R.id.item_text});
	    return sim_adapter;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press (repeat count 0) asks to confirm quitting. The method returns
		// false in every case, so the key event is never reported as consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			ConfirmQuit();
		}
		return false;
	}

	@Override
	protected List<MenuItemDefine> GetOptionMenus(){
    	List<MenuItemDefine>itemList =new ArrayList<MenuItemDefine>();
    	// 144 is a literal id, matched by the literal case 144 in onMenuClicked.
    	itemList.add(new MenuItemDefine(0,144, 0, "文件/备份",R.drawable.ic_cloud_48));
    	itemList.add(new MenuItemDefine(0,ITEM_SETTING, 1, "应用设置",R.drawable.ic_setting_48));
    	itemList.add(new MenuItemDefine(1,ITEM_HELP, 3, "其他帮助",R.drawable.ic_help_48));
    	itemList.add(new MenuItemDefine(2,ITEM_FEEDBACK,  4, "反馈问题",R.drawable.ic_feedback_48));
    	itemList.add(new MenuItemDefine(2,ITEM_WEIBO_VIEW,  5, "关注微博",R.drawable.ic_weibo_sina_48));
    	itemList.add(new MenuItemDefine(2,ITEM_ABOUT,  6, "关于",R.drawable.ic_about_48));
    	itemList.add(new MenuItemDefine(3,ITEM_CLOSE,  7, "退出",R.drawable.ic_exit_48));
	    return itemList; 
	}

	@Override
	protected boolean onMenuClicked(int menuId){
		// After any case, including default, the id is also passed to the base class handler, and
		// its return value is returned.
		switch ( menuId) {
			//用户资料
			case 103:{
				LoadUserInforPage();
				break;
			}
			
			//文件/备份
			case 144:{
				if(!NotifyNeedLoginStatus()){
					Intent intent = new Intent();
					intent.setClass(mContext, RemoteFileWebActivity.class);
					startActivity(intent);
				}
				break;
			}
			
			//应用设置
			case ITEM_SETTING:{
				OnOptionSetting();    	
				break;
			}
							
			//其他帮助
			case ITEM_HELP:{
				LoadHelpActiviry("0");
				break;
			}	
			
			//民基学堂
			case ITEM_HELP_FUND:{
				LoadHelpFundActiviry("0");
				break;
			}		
			
			//反馈问题
			case ITEM_FEEDBACK:{
				OnFeedBack();
				break;
			}
			
			//关注微博
			case ITEM_WEIBO_VIEW:{
				// Opens the resource URL in the stock browser component by naming its class
				// explicitly.
				Intent   it   =   new   Intent(Intent.ACTION_VIEW,   Uri.parse(getString(R.string.url_weibo_sina)));
				    it.setClassName("com.android.browser","com.android.browser.BrowserActivity");
				    startActivity(it);
				break;
			}

			//关于
			case ITEM_ABOUT:{
				Intent intent = new Intent();
				intent.setClass(mContext, AboutFrameActivity.class);
				startActivity(intent);
        		break;
			}
			
			//HTTP测试
			case ITEM_TEST:{
	    		Intent intent = new Intent();
	    		intent.setClass(this, TestHttpActivity.class);
	    		startActivity(intent);
				break;    	
			}
			
			//退出
			case ITEM_CLOSE:{
				// Closes this screen before App.Quit runs.
				finish();
				App.Quit();
				break;
			}
				
			default:
				break;
			}
		return super.onMenuClicked(menuId);
	}
	
    
    /**
     * Opens the app settings screen with no login check.
     */
    public void OnOptionSetting(){
		Intent intent = new Intent();
		intent.setClass(mContext, AppConfigActivity.class);
		startActivity(intent);    	
    }
    
    /**
     * Opens the feedback screen of the feedback SDK enabled in onCreate.
     */
    public void OnFeedBack(){
    	UMFeedbackService.openUmengFeedbackSDK(this);
    }
	


}
