/*
 * Base activity that hosts a WebView whose pages come from a remote server. onCreate sets up the
 * view, a Handler that drives the loading indicator through OnStartRetrieveData and
 * OnReceivedData, and the nav-menu button, then calls the OnCreated hook and ReLoad. Every load
 * passes through loadurl, which applies the user agent, records mUrl, appends the access code and
 * posts message 0 before loading; a finished page (progress 100) or a load error posts message 1.
 * Links on the host domain stay in the view, other links and file links go to the system, and Back
 * walks the web history before leaving.
 */
package com.almenix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.almenix.util.RawActivity;
import com.almenix.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义WebView窗口，内容从远程服务器获取。
 */

public class WebActivity extends RawActivity {
	protected WebView mWebView;
	/**
	 * Last URL requested, without the access code. It starts as the "url" intent extra and is what
	 * refresh reloads.
	 */
	protected String mUrl = null;

	//Menu
	private ImageView btnOptionMenu;
	private ImageView btnNavMenu;
	/**
	 * Set to false when the nav button is touched, just before the grid menu opens.
	 */
	protected Boolean mMenuInBottom = true;//是否菜单显示在下方
	protected Boolean mHandleWebHistory = true;//是否处理Back按钮响应页面返回
	/**
	 * Read on every link click, so a subclass may change it after onCreate.
	 */
	protected boolean mIsOutHandleExternalUrl = true;//是否将站外链接交给系统处理
	
	//结构方法中指定缺省的View，这个很重要
	public WebActivity() {
		mMainViewId = R.layout.view_webview;
	}
	
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_webview, WebActivity.class.getSimpleName(), this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		InitWebView();
		
		final WebActivity activity = this;
		// The Handler must exist before the ReLoad at the end of onCreate, because loading posts
		// messages to it. Code 0 is sent before loadUrl; code 1 is sent on page completion or
		// error; code 2 is treated like 1; code -1 is ignored.
		handler = new Handler(){
		    @Override
		    public void handleMessage(Message msg) {
		    	try{
				    if(!Thread.currentThread().isInterrupted())
				    {
				    	switch (msg.what) {
				    	//显示转圈表示正在刷新中...
				    	case 0:
							OnStartRetrieveData();
				            break;
				        case 1:
							OnReceivedData();
				            break;
				        case 2:
				        	OnReceivedData();
				            break;
				        case -1:
				            break;
				    	}
				    }
				    super.handleMessage(msg);
		    	}catch(Exception ex){
		    		// Exceptions thrown by the hooks are caught here and shown as a toast instead
		    		// of leaving handleMessage.
		    		Toast.makeText(activity, "出异常了(handleMessage)：" + ex.getMessage(), Toast.LENGTH_LONG).show();
		        	Log.i("-----------", "Exception in handleMessage():" + ex.getMessage());
		    	}
		    }
		};

		// 点右上角显示灰色的○菜单
		btnNavMenu = (ImageView) findViewById(R.id.menu_nav);
		if (btnNavMenu != null){
			// Alpha 128 out of 255 draws the button half transparent.
			btnNavMenu.setAlpha(128);	
			btnNavMenu.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mMenuInBottom = false;
					openGridMenu();
					return true;
				}
			});
		}

		// The hook runs before ReLoad, so subclass setup, such as ReturnWebActivity's date range,
		// is in place before the first page load.
		OnCreated();
		ReLoad();
	}
	
	protected void OnCreated(){}
	
	/**
	 * 此Activity是否支持Back按钮返回上一级？
	 */
	@Override
	public boolean NeedBackButton() {
		return true;
	}
	
	@Override
	public void InitLocalConfig() {
		super.InitLocalConfig();
		// The "url" intent extra is the default value for both GetPreloadUrl and GetHomePage.
		mUrl = GetIntentValue("url");
	}

	public String GetPreloadUrl(){
		return mUrl;
	}
	
	public void ReLoad() {
		String url = GetPreloadUrl();
		if (!StrUtil.IsNullOrEmpty(url))
			Load(url);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return true;//去除默认的Menu
	}
	
	@Override
	protected void UpdateMenuStatus(Menu menu){
		super.UpdateMenuStatus(menu);

		// The back and forward items are enabled according to the WebView's current history.
		UpdateMenuStatus(menu, ITEM_GOBACK, "", mWebView.canGoBack());
		UpdateMenuStatus(menu, ITEM_GOFORWARD, "", mWebView.canGoForward());
	}
	
	protected void SetUserAgent(WebView wv){
		if(wv != null){
			try {
				WebSettings websettings = wv.getSettings();
				String user_agent = websettings.getUserAgentString();
				Log.i("-----------", "user_agent:" + user_agent);
				String newAgent = App.getUserAgentValue();
				// When the app supplies no agent value, the WebView keeps its default agent.
				if(!StrUtil.IsNullOrEmpty(newAgent)){
					websettings.setUserAgentString(newAgent);
					Log.i("-----------", "user_agent:" + websettings.getUserAgentString());
				}
			}catch (Exception ex) {
	        	Toast.makeText(this, "出异常了(SetUserAgent)：" + ex.getMessage(), Toast.LENGTH_LONG).show();
	        	Log.i("-----------", "Exception in SetUserAgent():" + ex.getMessage());
	    	}
		}
	}
	
	public boolean IsFileLink(String url){
		boolean bRes = true;
		String str = url.toLowerCase();
		if(str.indexOf("act=dld") > 0)
			bRes= true;
		else{
			int index = str.lastIndexOf(".");
			if(index < str.length() - 5 || index < str.lastIndexOf("/"))
				bRes = false;
			else if( str.indexOf(".htm") > 0||str.indexOf(".html") > 0||str.indexOf(".aspx") > 0)
				bRes= false;
			else
				bRes= true;
		}
		
		return bRes;
	}
	
	public void InitWebView(){
		mWebView = (WebView) findViewById(R.id.wv);

		mWebView.getSettings().setJavaScriptEnabled(true);//实现javascript的支持
	    mWebView.getSettings().setPluginsEnabled(true);//插件
	    mWebView.getSettings().setPluginState(WebSettings.PluginState.ON); 

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		final String hostDomain = App.getHostDomain();
		final Activity activity = this;
		// 不跳转到浏览器，显示到本默认WebView里面！
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A host equal to hostDomain, or ending in "." plus hostDomain, counts as
				// internal: with hostDomain D, both D and m.D stay in the view, while xD and a
				// missing host go out. Because && binds tighter than ||, file links go to the
				// system even when mIsOutHandleExternalUrl is false.
				String host = Uri.parse(url).getHost();
				
				//如果不能自己处理，就调用系统处理
				if (IsFileLink(url) || mIsOutHandleExternalUrl && (host == null || !host.equals(hostDomain) && !host.endsWith("." + hostDomain))){
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));  
					startActivity(intent);
					return true;
				}
				
				// Internal links go through loadurl so they get the user agent and the access
				// code, and they update mUrl.
				loadurl(view, url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,  
                    String description,   
                    String failingUrl) {  
				 switch (errorCode) {
		            case WebViewClient.ERROR_AUTHENTICATION:
		            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
		            	Toast.makeText(activity, "验证出错了：" + description, Toast.LENGTH_LONG).show();
		                break;//用户认证失败
		            case WebViewClient.ERROR_BAD_URL:
		            	Toast.makeText(activity, "地址不正确：" + description, Toast.LENGTH_LONG).show();
		                break;//url无效
		            case WebViewClient.ERROR_FILE_NOT_FOUND:
		            case WebViewClient.ERROR_REDIRECT_LOOP:
		            case WebViewClient.ERROR_TIMEOUT:
		            case WebViewClient.ERROR_CONNECT:
		            case WebViewClient.ERROR_HOST_LOOKUP:
		                Toast.makeText(activity, "网络连接出错了：" + description, Toast.LENGTH_LONG).show();
		                break;//网络错误
		            default:
		            	Toast.makeText(activity, "出错了：" + description, Toast.LENGTH_LONG).show();
		        }
				 // Every error also posts message 1, so the loading indicator is cleared.
				 handler.sendEmptyMessage(1);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient(){
			 @Override
			 public void onProgressChanged(WebView view, int progress) {

				 if (progress == 100) {
						// 但网页加载完成后，将顶部"正在刷新"的提示框隐藏
		             handler.sendEmptyMessage(1);
		        }
				 super.onProgressChanged(view, progress);
		     }
		});
	}
	
	public void LoadHomePage() {
		Load(GetHomePage());
	}
	
	public String GetHomePage() {
		return mUrl;
	}
	
	public void Load(String url){
		if(!StrUtil.IsNullOrEmpty(url))
			loadurl(mWebView, url);
	}
	
	protected void loadurl(WebView view, String url) {
		if (!StrUtil.IsNullOrEmpty(url))
		{   
			SetUserAgent(view);
			// mUrl keeps the URL without the access code, so a refresh attaches the code once
			// instead of appending it to an already extended URL.
			mUrl = url;
			
			//增加动态参数,这样每次返回的页面都是免登录有效的！
			url = AttachAccessCode(url);
		
			LoadUrlInUIThread(view, url);

		}
		
	}
	
	private void LoadUrlInUIThread(WebView view, String url){
		try {
			//显示转圈表示正在刷新中...
			handler.sendEmptyMessage(0);
			view.loadUrl(url);
		} catch (Exception ex) {
        	Toast.makeText(this, "出异常了(LoadUrlInUIThread)：" + ex.getMessage(), Toast.LENGTH_LONG).show();
        	Log.i("-----------", "Exception in LoadUrlInUIThread():" + ex.getMessage());
    	}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history only when there is history to go back to and
		// mHandleWebHistory is set. Otherwise the superclass handles the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack() && mHandleWebHistory) {
			mWebView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Assigned in onCreate. The load path and both WebView clients use it to drive the loading
	 * indicator.
	 */
	private Handler handler;
	
	@Override
	protected List<MenuItemDefine> GetOptionMenus() {
		List<MenuItemDefine> midlist = new ArrayList<MenuItemDefine>();
		midlist.add(new MenuItemDefine(10,
				ITEM_REFRESH, 10, "刷新", R.drawable.ic_refresh_48));
		return midlist;
	}
	
	@Override
	protected boolean onMenuClicked(int item) {

		boolean bRet = true;

		switch (item) {
		
		case ITEM_REFRESH://刷新
			// This reloads the last URL that loadurl recorded, not the preload URL;
			// ReturnWebActivity overrides this choice.
			loadurl(mWebView, mUrl);
			break;
		case ITEM_GOFORWARD://快进
			mWebView.goForward();
			break;
		case ITEM_GOBACK://快退
			mWebView.goBack();
			break;	
		default:
			bRet= false;
			break;
		}

		return bRet || super.onMenuClicked(item);
	}

}
