/*
 * Base Activity that subclasses extend to get shared startup, login checks, titles, menus and web
 * requests. onCreate loads app and user settings from AlmeNixApp, then gives the subclass a chance
 * to register its layout through RegisterActivityOverride before the title bar and content view
 * are built. onStart and onResume both go through onActivated, which runs onFirstActivated once
 * and onNormalActivated after that; subclasses hook data loading by overriding NeedGetData,
 * RetrieveAndRefreshData and RefreshData. Web calls append the member access code to the URL and
 * wrap the request in a progress dialog unless silent. A grid dialog menu and the standard options
 * menu both route item ids into overridable click handlers.
 */
package com.almenix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.almenix.AlmeNixApp;
import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.permission.LoginActivity;
import com.almenix.permission.LoginHandler;
import com.almenix.permission.MemberInfor;
import com.almenix.permission.RegisterActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RawActivity extends Activity {
	
	/**
	 * Static, so one value is shared by every instance of every subclass; each RegisterActivity
	 * call overwrites it with that subclass's name.
	 */
	protected static String LOG_TAG = "";

    protected AlmeNixApp App;
    
    /**
     * True until the first onActivated call, which flips it; it decides whether onFirstActivated
     * or onNormalActivated runs.
     */
    private boolean mFirstActivated = true;
    protected boolean mRedirectToLogin = false;
    
    protected Context mContext;     
    /**
     * Layout resource for the screen; it stays 0 unless a subclass calls the three-argument
     * RegisterActivity, and with 0 no content view is set by InitActivity.
     */
    protected int mMainViewId;
         
    /**
     * Optional inline login helper; when set, onResume shows the inline login panel instead of
     * leaving the screen, and onDestroy forwards to it.
     */
    protected LoginHandler mLoginHandler = null;
    protected String mID = "";
    protected String mUid = "";
    protected String mHost = "";
    protected String mDataCenterUrl = "";
    protected String mLoginUrl = "";
    /**
     * Member details cached from the app by InitUserConfig and refreshed again when IsUserLogined
     * detects a new login.
     */
    protected MemberInfor mUserInfor;      
    
    /**
     * Created lazily by ShowProgressDlg and reused; HideProgressDlg only hides it, so onDestroy
     * dismisses it.
     */
    protected ProgressDialog mProgressDlg = null;
          
    protected boolean mPrevLogined = false;         
    /**
     * When true, onResume checks the login state and leaves or shows the login panel if no user id
     * is found.
     */
    protected boolean mNeedLogin = false; 
    
    protected String mUserAgent = "";    
    
    protected String mMainTitle = "";
    protected String mSubTitle = "";
    
    /**
     * String resource used for mMainTitle when no title was set before InitLocalConfig runs.
     */
    protected int mDefTitleId = 0;
    
    protected Boolean mFullScreen = false;
             
    protected List<MenuItemDefine> mOptionMenus;    
       
    private ImageView mTitleImage;
    private TextView mTitleText;
    private TextView mTitleTip;
    private Button mBtnBack;
        
    /**
     * Menu ids handed to onMenuClicked and onGridMenuClick; subclasses use them in GetOptionMenus
     * and in their own overrides.
     */
    protected final int ITEM_RETURN         = 102;
    protected final int ITEM_EDIT           = 103;
    protected final int ITEM_NEW            = 104;
    protected final int ITEM_FILE_MANAGER   = 105;
    protected final int ITEM_DOWN_MANAGER   = 106;
    protected final int ITEM_DELETE         = 107;
    protected final int ITEM_SEARCH         = 108;  
       
    //菜单项 
    protected final int ITEM_REFRESH = 129;
    protected final int ITEM_FULLSCREEN = 130; 
    protected final int ITEM_MORE = 131; 
    protected final int ITEM_GOBACK = 132;
    protected final int ITEM_GOFORWARD = 133;    
    protected final int ITEM_MANAGE = 134;  
    protected final int ITEM_HELP = 135;
    protected final int ITEM_CLOSE = 136;
    protected final int ITEM_SETTING = 137;
    protected final int ITEM_ABOUT = 138;
    protected final int ITEM_TEST = 139;
    protected final int ITEM_SAVE = 140;     
    protected final int ITEM_DATES = 141;      
    protected final int ITEM_FEEDBACK = 142;   
    protected final int ITEM_SUPPORT_DEV = 143;   
    protected final int ITEM_VIEW = 144; 
    protected final int ITEM_ADD = 145;
    protected final int ITEM_WEIBO_VIEW = 146; 
    
    protected final int ITEM_PAGE_FIRST = 151;
    protected final int ITEM_PAGE_PREVIOUS = 153;
    protected final int ITEM_PAGE_NEXT = 152;
    protected final int ITEM_PAGE_LAST = 154;
    
    protected final int ITEM_HELP_FUND = 161;
    
    AlertDialog mMenuDialog;
    GridView mMenuGrid;
    View mMenuView;
    
    /**
     * The three arrays below are parallel and form the first grid menu page; index i of each
     * describes the same cell.
     */
    int[] menu_image_array = { 
    		R.drawable.ic_fullscreen_48, R.drawable.ic_more_48
              };  
      int[] menu_id_array = { 
    		  5, ITEM_MORE
             };  
    String[] menu_name_array = {"全屏", "更多"};  
        
    /**
     * Second grid menu page, shown after the ITEM_MORE cell is tapped; its three arrays are
     * parallel like the first set.
     */
    int[] menu_image_array2 = { 
  		  R.drawable.ic_setting_48,R.drawable.ic_help_48, R.drawable.ic_about_48,R.drawable.ic_return_48
            };
    String[] menu_name_array2 = {"设置","帮助","关于","返回"};
    int[] menu_id_array2 = {
    		2, 3, 4, 5
           };
       
    
    /**
     * True while the first page is in the grid; onGridMenuClick flips it each time ITEM_MORE is
     * handled.
     */
    private boolean mIsMore = true;
        
    /**
     * Paging state for list screens; parsePageNum fills mPageNum and mTotalNum from a server
     * reply.
     */
    protected int mPerPage = 20;
    protected int mCurPage = 1;
    protected int mPageNum = 0;
    protected int mTotalNum = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configuration must be loaded first because InitActivity reads mMainTitle and the
        // subclass hook may depend on App and the URLs.
        InitLocalConfig();
        InitActivity();
    }
    
    protected void InitLocalConfig()
    {    
        App = (AlmeNixApp)getApplicationContext();    
        // Stores this instance as the app's current top activity.
        App.TopActivity = this;
        App.LoadAppConfig();
                        
        mDefTitleId = R.string.app_title;
        mContext = this; 
        
        mID = GetIntentValue("ID");
        
        mUserAgent = App.getUserAgentValue();    
             
        mHost = App.getHost();      
        // Both service URLs are built as the host followed by a string resource path, so changing
        // the host changes every request target.
        mDataCenterUrl = mHost + getString(R.string.url_service_datacenter);
        mLoginUrl = mHost + getString(R.string.url_service_usermana);
        
        // A title given before this point is kept; otherwise the default app title resource fills
        // mMainTitle.
        if (mDefTitleId > 0 && StrUtil.IsNullOrEmpty(mMainTitle))
        {
        	mMainTitle = getString(mDefTitleId);
        }          
        
        // User config is loaded before Env.Init so that mUid holds the current user id when it is
        // passed on.
        InitUserConfig();
                
        Env.Init(App, mHost, mUid);
    }
    
    protected void InitUserConfig()
    {
    	// Both values come straight from the app, so calling this again picks up a login made in
    	// another screen.
    	mUid = App.UserId();
        mUserInfor = App.getMemberInfor();  
    }
    
    protected void InitActivity()
    {            
        // The subclass hook runs first so it can call RegisterActivity and set mMainViewId before
        // the layout is applied.
        RegisterActivityOverride();    
                               
        boolean bRes = false;
        if (UseCustomTitle())
        {
            bRes = InitCustomTitle();
        }
            
        // The content view is set here only when the custom title path did not already set it,
        // which keeps setContentView from running twice.
        if (!bRes && mMainViewId > 0)
        {
        	setContentView(mMainViewId);	
        }
        
        SetTitle();
    }  
    
    protected void RegisterActivityOverride()
    {
    	
    }

    /**
     * Records the log tag and the context used for dialogs and toasts; subclasses call it from
     * RegisterActivityOverride.
     */
    protected void RegisterActivity(String clsName, Context context)
    {   
    	LOG_TAG = clsName;
    	mContext = context;
    }
    
    protected void RegisterActivity(int mainViewId, String clsName, Context context)
    {      
    	RegisterActivity(clsName, context);           
        mMainViewId = mainViewId;     
    }
    
    @Override
    protected void onStart() 
    {
        super.onStart();     
        
        // Only the first start triggers activation here; later starts rely on onResume, so on
        // launch onStart runs onFirstActivated and the following onResume runs onNormalActivated.
        if (mFirstActivated)
        {          
            onActivated();
        }
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// Reports the resume to the analytics agent; onPause makes the matching call.
    	MobclickAgent.onResume(this); //-------友盟统计---------
    	
    	// A screen that requires login either swaps in its inline login panel or closes.
    	// UIUtil.QuitParentTabActivity is tried first, and finish is called only when it returns
    	// false.
    	if (mNeedLogin && !IsUserLogined())
        {
			if (mLoginHandler != null)
			{
	    		ShowHideInlineLoginView(false);	    		
			}
			else if (!UIUtil.QuitParentTabActivity(this))
            {
    	        QuitActivity();	
            }
        }        
    	
    	// Runs on every resume, even right after the screen was asked to close above.
    	onActivated();
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();        
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onStop() 
    {
        super.onStop();        
    }
    
    @Override
    protected void onDestroy()
    {
        if (mLoginHandler != null)
        {
            mLoginHandler.onDestroy();
        }
        if (mProgressDlg != null)
        {
            mProgressDlg.dismiss();
        }
        super.onDestroy();    	
    }
    
    /**
     * Single dispatch point so subclasses can override the first-time and later activation steps
     * separately.
     */
    protected void onActivated()
    {        
        if (mFirstActivated)
        {
            mFirstActivated = false;
            onFirstActivated();    
        }
        else
        {
            onNormalActivated();
        }
    }
    
    protected void onFirstActivated()
    {     
    	// Screens that report no remote data are only redrawn from local data on first activation;
    	// screens that need data get it from onNormalActivated on the resume that follows.
    	if (!NeedGetData())
        {
            RefreshData();
        }
    }

    protected void onNormalActivated()
    {
        CheckAndRetrieveData();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        super.onCreateOptionsMenu(menu);          
        // The list is stored in mOptionMenus and each entry adds one item with its group, id,
        // order, title and icon.
        mOptionMenus = GetOptionMenus();
        
        if (mOptionMenus == null || mOptionMenus.size() <= 0)
        {
            // Returning true still shows the menu even when the list is empty.
            return true;   
        }
        
        for (int i = 0; i < mOptionMenus.size(); i++)
        {
            MenuItemDefine item = mOptionMenus.get(i);
            
            MenuItem mi = menu.add(item.GroupId, item.MenuId, item.OrderId, item.Title);
            mi.setIcon(item.IconId);
        }
        
        
        return true; 
    }
    
    @Override
    public void onOptionsMenuClosed(Menu menu)
    {
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {        
        // Called each time the menu opens, so titles and enabled states track the current screen
        // state.
        UpdateMenuStatus(menu);
        return true;
    }
        
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
                        
        // The boolean from onMenuClicked is returned as is, so ids it does not handle report false
        // to the system.
        return onMenuClicked(item.getItemId());
    }
    
    protected List<MenuItemDefine> GetOptionMenus()
    {
        return new ArrayList<MenuItemDefine>();
    }
    
    /**
     * Only changes anything if a subclass added an ITEM_FULLSCREEN item, because findItem returns
     * null otherwise.
     */
    protected void UpdateMenuStatus(Menu menu)
    {       
        UpdateMenuStatus(menu, ITEM_FULLSCREEN, 
        		mFullScreen ? "取消全屏" : "全屏");
    }
    
    /**
     * An empty or null title leaves the current title unchanged.
     */
    protected void UpdateMenuStatus(Menu menu, int mId, String newText)
    {
        MenuItem item;
        
        item = menu.findItem(mId);
        if (item != null && !StrUtil.IsNullOrEmpty(newText))
        {
        	item.setTitle(newText);
        }    
    }

    /**
     * The enabled flag is applied even when the title is left unchanged.
     */
    protected void UpdateMenuStatus(Menu menu, int mId, String newText, Boolean enabled)
    {
    	MenuItem item = menu.findItem(mId);
        if (item != null)
        {
        	if (!StrUtil.IsNullOrEmpty(newText))
        	{
            	item.setTitle(newText);
        	}
            item.setEnabled(enabled);
        }
    }
    
    /**
     * Subclasses override this and call super for the ids handled here; false means the id was not
     * handled.
     */
    protected boolean onMenuClicked(int menuId)
    {
        boolean bRes = true;
        switch (menuId)
        {
            case ITEM_RETURN:        
                finish();
                break;
            case ITEM_REFRESH:
            	RetrieveAndRefreshData();
            	break;
            case ITEM_FULLSCREEN:
            	SetFullScreen(!mFullScreen);	
	            break;
            default:
                bRes = false;
                break;
        }
        return bRes;
    }
    
    /**
     * Sets or clears the window fullscreen flag and keeps mFullScreen in step so the menu title
     * and the toggle stay correct.
     */
    protected void SetFullScreen(Boolean bFullScreen)
    {
    	if (bFullScreen)
    	{    		
           	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
           				WindowManager.LayoutParams.FLAG_FULLSCREEN);
           	mFullScreen = true;
    	}
    	else
    	{    		
           	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
           	mFullScreen = false;
    	}
    }
    
    ////////////////////// NeedGetData  //////////////////////////
    
    protected Boolean NeedGetData()
    {
        // Default asks for a remote fetch on each normal activation; subclasses return false to
        // redraw from local data only.
        return true;
    }    
    
    /**
     * Chooses between a remote fetch and a local redraw based on NeedGetData.
     */
    public void CheckAndRetrieveData()
    {
    	if (NeedGetData())
    	{
            RetrieveAndRefreshData();    		
    	}
    	else
    	{
    		RefreshData();
    	}
    }

    /**
     * Empty hook; subclasses start their web request here, usually through GetWebData or
     * QueryWebData.
     */
    public void RetrieveAndRefreshData()
    {
    	
    }
    
    public void RefreshData()
    {
    	
    }
    
    /**
     * Fire and forget post with no Handler, no callback and no progress dialog.
     */
    public void PostSilentData(String url, String post)
    {
    	WebRequester request = new WebRequester(
    		null, mUserAgent);	
       
        String uri = AttachAccessCode(url);
        request.PostRequest(uri, post, null);
    }
 
    public void GetWebData(String url, String post, ICallBack callBack)
    {    	
    	GetWebData(url, post, false, callBack);
    }
    
    /**
     * Unless silent, the progress dialog is shown before the request and hidden in the completion
     * Runnable before the callback gets ResponseResult and Failed. The Handler is created on the
     * calling thread, and the constructor requires that thread to have a Looper.
     */
    public void GetWebData(final String url, final String post, 
    		final boolean isSilent, final ICallBack callBack)
    {  
    	if (!isSilent)
    	{
        	OnStartRetrieveData();	
    	}
    	    	
    	Handler handler = new Handler();    	
    	final WebRequester request = new WebRequester(
    			handler, mUserAgent);	
       
        String uri = AttachAccessCode(url);
        request.PostRequest(uri, post, new Runnable()
        {
        	public void run()
        	{         
        		if (!isSilent)
        		{
            		OnReceivedData();
        		}
            	if (callBack != null)
            	{
                	// The callback reads the result fields from the same request object, which is
                	// why it is declared final.
                	callBack.execute(request.ResponseResult, request.Failed);
            	}
        	}
        });
    }
    
    
    /**
     * Same flow as GetWebData but uses SendRequest with the URL alone, so it carries no post body.
     */
    public void QueryWebData(String url, boolean isSilent, ICallBack callBack)
    {
    	if (!isSilent)
    	{
        	OnStartRetrieveData();	
    	}
    	    	
    	Handler handler = new Handler();    	
    	final WebRequester request = new WebRequester(
    			handler, mUserAgent);
    	
        String uri = AttachAccessCode(url);
        request.SendRequest(uri, new Runnable()
        {
        	public void run()
        	{         
        		if (!isSilent)
        		{
            		OnReceivedData();			
        		}
            	if (callBack != null)
            	{
                	callBack.execute(request.ResponseResult, request.Failed);
            	}
        	}
        });
    }           
    
    
    protected String AttachAccessCode(String url)
    {
    	String ret = url;
    	MemberInfor memberInfor = App.getMemberInfor();
    	if (memberInfor != null && !url.contains("acccode="))
    	{
    		String sep = url.contains("?") ? "&" : "?";
    		String[] arr = url.split("#");    		
    		ret = arr[0] + sep + "acccode=" + memberInfor.AccessCode;
    		
    		if (arr.length > 1)
    		{
    			ret += "#" + arr[1];
    		}
    	}    	
    	return ret;
    }
    
    /**
     * Adds both the access code and the uid; each one is skipped if a parameter with that name is
     * already present.
     */
    protected String AttachAccessInfor(String url)
    {
    	String ret = url;
    	MemberInfor memberInfor = App.getMemberInfor();
    	if (memberInfor != null)
    	{
    		ret = AttachParamToUrl(ret, "acccode", memberInfor.AccessCode);
    		ret = AttachParamToUrl(ret, "uid", memberInfor.UID);
    	}    	
    	return ret;
    }
    
    public String AttachParamToUrl(String url, String paramName, String paramVal)
    {
    	String ret = url;    	
    	if (!url.contains(paramName + "="))
    	{
    		String sep = url.contains("?") ? "&" : "?";
    		String[] arr = url.split("#");    		
    		ret = arr[0] + sep + paramName + "=" + paramVal;
    		
    		if (arr.length > 1)
    		{
    			ret += "#" + arr[1];
    		}
    	}    	
    	return ret;
    }   
    
    /**
     * Runs work through AsyncCall.Call; when it completes, the callback is always given (null,
     * false), so any result has to be passed through shared state.
     */
    public void AsyncCall(final ICallBack work, final ICallBack callBack)
    {    	
    	AsyncCall.Call(work, new Runnable()
    	{
    		public void run()
    		{    			
    			if (callBack != null)
        		{
        			callBack.execute(null, false);
        		}    			
    		}
    	});  	
    }
    
    public void OnStartRetrieveData()
    {
    	ShowProgressDlg();
    }
    
    public void OnReceivedData()
    {
    	HideProgressDlg();
    }
            
    public void ShowProgressDlg()
    {
    	if (mProgressDlg == null)
    	{
            // ProgressDialog.show both creates and shows the dialog; it is indeterminate and
            // cancelable, so the user can dismiss it with back.
            mProgressDlg = ProgressDialog.show(mContext, "", getString(R.string.progresstip), true, true);	
    	}
        // Needed for the reuse case, where a dialog hidden by HideProgressDlg is shown again.
        mProgressDlg.show();
    }

    public void HideProgressDlg()
    { 
    	if (mProgressDlg != null)
    	{
            mProgressDlg.hide();	
    	}
    }
  
    /**
     * Subclasses return false to keep the back button in the custom title bar hidden.
     */
    public boolean NeedBackButton()
	{
		return true;
	}
    
    public boolean UseCustomTitle()
	{
    	return true;
	}

    /**
     * Returns false without touching the window when no layout is registered or the custom title
     * feature cannot be requested, and InitActivity then falls back. requestWindowFeature has to
     * come before setContentView, which is why the layout is set here and not in InitActivity.
     */
    public boolean InitCustomTitle()
    {
    	boolean ret = false;
    	if (mMainViewId <= 0)
    		return ret;
    	try
		{
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		catch(Exception ex)
		{
			return ret;
		}  	
    	
    	setContentView(mMainViewId);	
    	// The title bar layout has to be applied after setContentView; the three title views are
    	// looked up only after that.
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
    	
    	mTitleImage = (ImageView) findViewById(R.id.title_image_right);	        
        mTitleText = (TextView) findViewById(R.id.title_text_left);
        mTitleTip = (TextView) findViewById(R.id.title_text_right);
        
        // Clears any placeholder text in the right-hand tip area.
        mTitleTip.setText("");
        
        if (NeedBackButton())
        {
            mBtnBack = (Button)findViewById(R.id.title_btn_back); 
            if (mBtnBack != null)
            {
	            mBtnBack.setVisibility(Button.VISIBLE);
	            mBtnBack.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// The title bar back button closes the screen directly and does not go
						// through onKeyBack or DoBeforeQuit.
						RawActivity.this.finish();
					}
				});
            }
        }
		return true;                                                    
    }
    
    public void SetTitleTip(String tip)
    {
    	if (mTitleTip != null)
    	{
    		mTitleTip.setText(tip);
    	}
    }
    
    /**
     * A null main title keeps the current one, while the subtitle is always replaced, so passing
     * an empty sub removes it.
     */
    public void SetTitle(String main, String sub)
	{
    	if (main != null)
    	{
    		mMainTitle = main;    		
    	}
    	
    	mSubTitle = sub;
    	
		SetTitle();
	}
	
	/**
	 * Writes to the custom title bar when it exists; otherwise it falls back to the standard
	 * window title.
	 */
	public void SetTitle()
	{
		String title = GetFormattedTitle();
		
		if (mTitleText != null)
		{
			mTitleText.setText(title);				
		}
		else
    	{
        	setTitle(title);
    	}
	}
	
	/**
	 * Joins main and sub with a full-width colon: "A" and "B" give "A：B", an empty main gives "B",
	 * and an empty sub gives "A".
	 */
	public String GetFormattedTitle()
	{
		String title = mMainTitle;
		if (!StrUtil.IsNullOrEmpty(mSubTitle))
		{
			if (!StrUtil.IsNullOrEmpty(mMainTitle))
			{
				title += "：";
			}
			
			title += mSubTitle;
		}	
		return title;
	}
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {  
        // Only the first key down of a back press runs onKeyBack; auto-repeats skip it. The key is
        // then passed on to super, so the default back handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            onKeyBack();
        }
        
        return super.onKeyDown(keyCode, event);    
    }
    
    public void onKeyBack()
    {
    	DoBeforeQuit();    
    }
    
    public void QuitActivity()
    {
        finish();
    }
    
    /**
     * Empty hook for cleanup before a back press leaves the screen.
     */
    protected void DoBeforeQuit()
    {
    	
    }
    
    protected void ShowToastTip(int tipId)
    {
        Toast.makeText(mContext, getString(tipId), Toast.LENGTH_LONG).show();   
    }
    
    protected void ShowToastTip(String tip)
    {
    	Toast.makeText(mContext, tip, Toast.LENGTH_LONG).show();   
    }
    
    protected void ShowToastTip2(String tip)
    {
        Toast toast = Toast.makeText(mContext, tip, Toast.LENGTH_LONG);
        toast.show();
    }

    protected void ConfirmQuit()
    {
        // The app is copied to a final local so the anonymous listener can reach it.
        final AlmeNixApp app = App;
        final AlertDialog isExit = new AlertDialog.Builder(this).create();

        isExit.setTitle("确认");
        isExit.setMessage("确定要退出吗？");

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                // The positive button quits the whole app through AlmeNixApp, and the negative
                // one only closes the dialog.
                case AlertDialog.BUTTON_POSITIVE:
                    app.Quit();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    isExit.cancel();
                    break;
                }
            }
        };
        
        // setButton and setButton2 register the positive and negative buttons, which is how the
        // listener's switch tells them apart.
        isExit.setButton("确定", listener);
        isExit.setButton2("取消", listener);

        isExit.show();
    }
        
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {
      // Any exception in the configuration handling is caught and logged at info level, so it
      // never reaches the framework.
      try
      {
          super.onConfigurationChanged( newConfig );
          if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
          {
              //横屏
          }
          else if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )                                                                                                                                                          
          {
              //竖屏
          }
          
          if( newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES   )
          {
                //隐藏
          }
          else if( newConfig.hardKeyboardHidden          == Configuration.HARDKEYBOARDHIDDEN_NO )
          {
                //显示
          }
      }catch( Exception ex )
      {
              Log.i( "-----------","Exception in handleMessage():"+ ex.getMessage() );
      }
    }
    
    
    /////////////////    grid menu  //////////////////////
    
    public void openGridMenu() {  
        // The grid view and dialog are built once on the first open and reused afterwards.
        if (mMenuView == null)
        {
        	initGridMenu();
        	
        	
        }
        
        if (mMenuDialog == null)
        {
        	mMenuDialog = new AlertDialog.Builder(this)  
            .setView(mMenuView).show();  
    	}
        else
        {
        	mMenuDialog.show();
        }
     }  
      

    
    public void initGridMenu() {  

        mMenuView = View.inflate(this, R.layout.gridview_menu, null); 
        
        // After this the dialog is never null, so openGridMenu only calls show on it.
        mMenuDialog = new AlertDialog.Builder(this).create();  
        mMenuDialog.setView(mMenuView);
        
        mMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {      
            @Override    
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {     
                // Pressing the menu key while the grid is open closes it; returning false still
                // passes the key event on.
                if(keyCode == KeyEvent.KEYCODE_MENU){          
                    dialog.dismiss();    
                }
                return false;    
            };    
          });
        
        mMenuGrid = (GridView) mMenuView.findViewById(R.id.gridview);         
        mMenuGrid.setAdapter(getMenuAdapter(getGridMenuNames(),  
                getGridMenuImages(),getGridMenuIds()));    
        
        mMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
  
            @Override  
            public void onItemClick(AdapterView<?> parent, View view,  
                    int position, long id) {  
                
            	// The position is used only as a fallback. Each cell holds its id as text in a
            	// TextView bound from "itemId", which is parsed back here; tapping the second cell
            	// of the first page gives 131, which is ITEM_MORE.
            	int menuId = position;
            	
            	TextView txView = (TextView)view.findViewById(R.id.item_id);
            	if (txView != null)
            	{
            		String idStr = txView.getText().toString();
            		menuId =  Integer.parseInt(idStr);
            	}

            	onGridMenuClick(menuId);
            	
            	// The dialog is closed after every tap, including ITEM_MORE, so a swapped page
            	// shows on the next openGridMenu.
            	CloseGridMenu();
            }  
        });  

    }
    
    protected void CloseGridMenu()
    {
    	mMenuDialog.dismiss();
    }
  
    /**
     * Builds one map per name, keyed to the image, text and id views of the item layout. The image
     * and id arrays must be at least as long as the names array, or indexing throws. SimpleAdapter
     * shows the int resource as the image and the id as text.
     */
    private SimpleAdapter getMenuAdapter(String[] menuNameArray,  
            int[] imageResourceArray, int[] menuIdArray) {  
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();  
        for (int i = 0; i < menuNameArray.length; i++) {  
            HashMap<String, Object> map = new HashMap<String, Object>();  
            map.put("itemImage", imageResourceArray[i]);  
            map.put("itemText", menuNameArray[i]); 
            map.put("itemId", menuIdArray[i]);
            data.add(map);  
        }  
        return new SimpleAdapter(this, data,  
                R.layout.item_menu, new String[] { "itemImage", "itemText", "itemId" },  
                new int[] { R.id.item_image, R.id.item_text, R.id.item_id });  
    }  
    
    protected void onGridMenuClick(int menuId)
    {
    	switch(menuId)
        { 
	        // Switches between the two pages by replacing the adapter and records which page is
	        // showing in mIsMore.
	        case ITEM_MORE:
	        	if(mIsMore == true){
	    			mMenuGrid.setAdapter(getMenuAdapter(menu_name_array2,
	    					menu_image_array2,menu_id_array2));
	    			mIsMore = false;
	    		}else{
	    			mMenuGrid.setAdapter(getMenuAdapter(menu_name_array,
	    					menu_image_array, menu_id_array));
	    			mIsMore = true;
	    		} 	  		
	  	
	    		mMenuGrid.invalidate(); // 重新绘制该GridView组件。
	    		mMenuGrid.setSelection(ITEM_MORE);	
	   	    		
	            break;   	            	      	 
	        default:
	        	break;
        }
    }
    
    /**
     * Subclasses override these three getters together to give the first grid page different
     * cells; they must return arrays of matching length.
     */
    protected String[] getGridMenuNames()
    {
    	return menu_name_array; 
    }
    
    protected int[] getGridMenuImages()
    {
    	return menu_image_array;
    }
    
    protected int[] getGridMenuIds()
    {
    	return menu_id_array;
    }
    
    /**
     * Shows a plain list dialog and passes the zero-based index of the chosen row to the callback,
     * which must not be null.
     */
    protected void ShowMenuDlg(String[] menus, 
    		final IMenuCallBack callBack)
    {    	
        AlertDialog.Builder b = new AlertDialog.Builder(mContext);  
        
        b.setItems(menus, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {   
            	callBack.execute(which, null);
            }  
        });  
        b.create().show(); 
    }    
    
    ////////////////////  user data /////////////////////////////
    
    public boolean IsUserLogined()
    {
    	// The cached user id is checked first; if it is empty the app is asked again, and a found
    	// id reloads mUid and mUserInfor.
    	boolean isLogined = !StrUtil.IsNullOrEmpty(mUid);
    	if (!isLogined)
    	{
        	String uid = App.UserId();
        	isLogined = !StrUtil.IsNullOrEmpty(uid);
        	if (isLogined)
        	{
        		InitUserConfig(); //--- 自动获取用户信息     	
        	}		
    	}
    	return isLogined;
    }    
    
    public void CheckAndLogin()
    {
    	if (!IsUserLogined())
        {
			GoToUserLogin();
        }
    }
    
    /**
     * Shows exactly one of the two panels: the login panel when logged is false, and the logged-in
     * panel when it is true.
     */
    public void ShowHideInlineLoginView(boolean logined)
	{
		UIUtil.ShowHideView(this, R.id.ly_login, !logined);
		UIUtil.ShowHideView(this, R.id.ly_logined, logined);
	}
    
    //----跳转到登录页面
    public void GoToUserLogin()
    {
    	// The "login" extra is set to "1" for the login screen to read.
    	Intent intent = new Intent();                  
        intent.setClass(mContext, LoginActivity.class);
        Bundle bundle= new  Bundle();
        bundle.putString("login", "1");
        intent.putExtras(bundle); 
        startActivity(intent);
    }
    
    //----跳转到注册页面
    public void GoToUserRegister()
    {
    	Intent intent = new Intent();                  
        intent.setClass(mContext, RegisterActivity.class); 
        startActivity(intent);
    }
    
    public String GetIntentValue(String name)
    {
    	// Returns "" when there is no intent or no extras; when extras exist but lack the key,
    	// Bundle.getString returns null.
    	String value = "";    	
    	Intent intent = getIntent();
        if (intent != null)
        {
        	Bundle bundle = intent.getExtras();  	
            if (bundle != null)
            {
            	value = bundle.getString(name);	
            }
        }   
    	return value;
    }
    
    public Boolean parsePageNum(String data)
    {    	
    	try 
		{
			// If the text is not valid JSON, the page and total counts keep their previous values
			// and false is returned.
			JSONObject rootObject = new JSONObject(data);
			// On success both counts are overwritten, while mCurPage and mPerPage are left for the
			// caller to manage.
			mPageNum = JUtil.GetInt(rootObject, "PageCount");
			mTotalNum = JUtil.GetInt(rootObject,"TotalCount");
		} 						
		catch (JSONException e) 
    	{
			e.printStackTrace();
			return false;
		}
		return true;
    }
    
}
