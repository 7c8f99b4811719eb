/*
 * Base activity that sets up the title and ads at creation, routes context menus, shows
 * confirmation and tip dialogs, and wraps network queries. Each Retrieve method hands an inner
 * callback to GetWebData or QueryWebData. That callback parses only when the call did not fail and
 * returned non-empty data, then stores the result in App or mUserInfor or passes it to the
 * caller's callback. Subclasses override AttachContextMenu, GetTipTitle and the activation hooks.
 * onNormalActivated decides whether local config must be reloaded after login before data is
 * fetched.
 */
package com.almenix.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almenix.R;
import com.almenix.help.HelpFrameActivity;
import com.almenix.help.HelpFundFrameActivity;
import com.almenix.permission.MemberUtil;
import com.almenix.security.SecBaseInfor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends RawActivity {
	protected List<Map<String, Object>> mCurListData = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnCreated();
    }

    protected void OnCreated() { 
        SetTitle();
        ShowAdView();
    }

	/**
	 * 定义菜单列表创建监听器
	 */
	protected View.OnCreateContextMenuListener MenuLis = new View.OnCreateContextMenuListener() {
		// Every list registered through RegisterListViewContextMenu shares this listener, which
		// only forwards to AttachContextMenu; the base version adds nothing, so menus stay empty
		// until a subclass overrides it.
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			AttachContextMenu(menu, v, menuInfo);
		}
	};
    
    @Override
    protected void onNormalActivated() {
    	// 需要登录并在已登录状态
    	if (this.mNeedLogin && this.IsUserLogined()) {    		
        	// mPrevLogined makes the config reload and the inline login view switch happen only on
        	// a logged-in activation seen while the flag is still false, not on every activation.
        	if (!this.mPrevLogined) {
        		mPrevLogined = true;
        		InitLocalConfig();
        		this.ShowHideInlineLoginView(true);
        	}
        	// Data is fetched on every activation in both branches; only the one-time login setup
        	// differs.
        	CheckAndRetrieveData();
    	} else {
    		CheckAndRetrieveData();
    	}
    }
  
	// 登录后重新初始化
	protected void ReInitAfterLogin() {
		InitLocalConfig();
		onNormalActivated();
	}

	protected void AttachContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		return;
	}

	protected int GetAdapterContextMenuPos(ContextMenu.ContextMenuInfo info) {
		// A null menuInfo yields -1; info of any other ContextMenuInfo type throws
		// ClassCastException at this cast.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
		if (menuInfo != null)
			return menuInfo.position;
		return -1;
	}

	// 注册上下文菜单
	protected void RegisterListViewContextMenu(int listviewId) {
		// The id must name a ListView in the current layout, or the next call throws
		// NullPointerException.
		ListView lv = (ListView) findViewById(listviewId);
		lv.setOnCreateContextMenuListener(MenuLis);
	}

	protected void DeleteItemById(final String itemId, String itemTitle, final ICallBack callBack) {
		// For itemTitle "报表" the prompt reads 确定要删除 “报表” 吗？; a null or empty title drops the
		// quoted part, and the null dialog title falls back to "确认".
		ConfirmActionOnItem(itemId, null, "确定要删除" + (StrUtil.IsNullOrEmpty(itemTitle) ? "" : " “" +itemTitle + "” ") + "吗？", callBack);
	}

	
	protected void ConfirmActionOnItem(final String itemId, final String title, String tip, final ICallBack callBack) {
		// callBack fires only on the positive button, with itemId and false; cancelling just
		// closes the dialog and never calls it, so callers get no notice of a cancel.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
		builder.setTitle(StrUtil.IsNullOrEmpty(title) ? "确认" : title);
		// 设置对话框消息
		builder.setMessage(tip);
		// 设置确定按钮，并给按钮设置一个点击侦听，注意这个OnClickListener使用的是DialogInterface类里的一个内部接口
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 确定按钮事件
				callBack.execute(itemId, false);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 取消按钮事件，对话框自动关闭
			}
		});
		builder.create().show();
	}
	 
	protected void HandleFailedTip(boolean istProcess, String msg, String processTip) {
		// A null processTip gets the network hint, while an empty one drops hint and comma: msg
		// "加载失败" with null gives 加载失败，请确认网络是否可用！, with "" gives 加载失败！.
		if (processTip == null)
			processTip = "请确认网络是否可用";
		String pTip = StrUtil.IsNullOrEmpty(processTip) ? "" : "，";
		pTip += processTip + "！";
		ShowToastTip(msg + pTip);
	}
	
	protected void HandleDataEmptyTip(String msg, String processTip) {
		if (processTip == null)
			processTip = "您可尝试使用“刷新”选项菜单重新获取数据";
		String pTip = StrUtil.IsNullOrEmpty(processTip) ? "" : "，";
		pTip += processTip + "！";
		ShowToastTip(msg + pTip);
	}

	protected void HandleFailedRetrievingAlert(boolean istProcess, String msg, String processTip) {
		// Nothing is shown when istProcess is false; otherwise the text is built as in
		// HandleDataEmptyTip and shown in a dialog whose only button just closes it.
		if (istProcess) {
			if (processTip == null)
				processTip = "您可尝试使用“刷新”选项菜单重新获取数据";
			String pTip = StrUtil.IsNullOrEmpty(processTip) ? "" : "，";
			pTip += processTip + "！";
			AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
			builder.setTitle("确认");
			//	设置对话框消息
			builder.setMessage(msg + pTip);
			//	设置确定按钮，并给按钮设置一个点击侦听，注意这个OnClickListener使用的是DialogInterface类里的一个内部接口
			builder.setPositiveButton("确定", null);
			builder.create().show();
		}
	}


	//	处理空数据列表及相关提示视图
	protected void HanldeEmptyListView(ListView lv, int showViewId, int emptyTipId, String tostTip, boolean isEmpty) {
		// The toast goes out before the view lookups, so it still appears when the list or its
		// companion view is missing.
		if (isEmpty && !StrUtil.IsNullOrEmpty(tostTip))
			this.HandleDataEmptyTip(tostTip, null);
		View showView = findViewById(showViewId);
		if (lv == null || showView == null)
			return;		
	   	UIUtil.ShowHideListView(lv, showView, isEmpty);	   	
	   	// The tip text always goes to R.id.emptytip, whatever showViewId is; zero, as the shorter
	   	// overload passes, leaves that text unchanged.
	   	if (emptyTipId > 0) {
	   		TextView tvEmptyTip = (TextView) findViewById(R.id.emptytip);	   		
	   		if (tvEmptyTip != null)
	   			tvEmptyTip.setText(emptyTipId);
	   	}
	}
	
	//	处理空数据列表及相关提示视图
	protected void HanldeEmptyListView(ListView lv, int showViewId, String tostTip, boolean isEmpty) {
		HanldeEmptyListView(lv, showViewId, 0, tostTip, isEmpty);
	}

	//	全部证券数据
	public void RetrieveAllSecurityList(final ICallBack callBack) {
		String post = "<req action=\"get\" type=\"19\" />";
		// The caller always receives the raw reply and failure flag, after the list has been
		// stored on success.
		this.GetWebData(mDataCenterUrl, post, new ICallBack() {
			@Override
			public void execute(String data, Boolean isFail) {
				if (!isFail && !StrUtil.IsNullOrEmpty(data)) {
					parseSecurityListData(data);
				}
				callBack.execute(data, isFail);
			}
		});
	}

	//	解析证券列表数据
	private void parseSecurityListData(String data) {
		List<String> securityList = new ArrayList<String>(); 
		try {
			JSONArray jsonArray = new JSONArray(data);
			int count = jsonArray.length();
			// An empty array leaves the list held by App untouched instead of clearing it.
			if (count > 0) {
				for (int i=0; i<count; i++) {
					securityList.add(jsonArray.getString(i));
				}
				App.setAllSecurityList(securityList);
			}
		} catch (JSONException e) {
			// On a parse error nothing is saved, even items read before the bad entry.
			Toast.makeText(mContext, "解析证券列表Json数据异常！", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	public void RetrieveSecMarketData(final ICallBack2 callBack, List<String> tickers) {
		String url = RetrieveWebData.SecMarketTransRequest(tickers);

		this.QueryWebData(url, true, new ICallBack() {
			@Override
			public void execute(String data, Boolean isFail) {
				List<SecBaseInfor> listData = null;
				if (!isFail && !StrUtil.IsNullOrEmpty(data)) {
					listData = RetrieveWebData.ParseStockTransData(data);
				}
				// The caller always gets "1" and either the parsed list or null when the request
				// failed or returned nothing.
				callBack.execute("1", listData);
			}
		});
	}

	
	//	Query security market data
	public void RetrieveSecMarketData(final ICallBack2 callBack, String ticker, String secType) {
		List<String> tickers = new ArrayList<String>(); 
		tickers.add(ticker);
		RetrieveSecMarketData(callBack, tickers, secType, false);
	}
	
	
	//	Query security market data
	public void RetrieveSecMarketData(final ICallBack2 callBack, List<String> tickers, String secType, boolean isQuiet) {
		// Tickers ["A","B"] with secType "1" produce <req action="get" type="16" ><dat><r i="A"
		// sectype="1" /><r i="B" sectype="1" /></dat></req>; an empty list gives an empty dat
		// element.
		String post = "<req action=\"get\" type=\"16\" >";
		post += "<dat>";
		for (int i=0; i<tickers.size(); i++) {
			post += "<r i=\"" + tickers.get(i) + "\" sectype=\"" + secType + "\" />";
		}	
		post += "</dat>";
		post += "</req>";
		this.GetWebData(mDataCenterUrl, post, isQuiet, new ICallBack() {
			@Override
			public void execute(String data, Boolean isFail) {
				List<SecBaseInfor> listData = null;
				if (!isFail && !StrUtil.IsNullOrEmpty(data)) {
					listData = parseSecMarketData(data);
				}
				callBack.execute("1", listData);
			}
		});
	}

	
	//	解析证券行情数据
	public List<SecBaseInfor> parseSecMarketData(String data) {
		// Never returns null; a JSON error stops the loop and returns the items built before it.
		List<SecBaseInfor> listData = new ArrayList<SecBaseInfor>(); 
		try {
			JSONArray jsonArray = new JSONArray(data);
			int count = jsonArray.length();
			if (count > 0) {
				for (int i=0; i<count; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					SecBaseInfor item = new SecBaseInfor(JUtil.GetString(jsonObject, "Ticker"), 
							JUtil.GetString(jsonObject, "Name"),
							JUtil.GetString(jsonObject, "BaseCurrency"),
							JUtil.GetInt(jsonObject, "SecType"),
							JUtil.GetDecimal(jsonObject, "Price"),
							JUtil.GetDecimal(jsonObject, "IncRate")
							);
					item.setOpenPrice(JUtil.GetDecimal(jsonObject, "OpenPrice"));
					item.setLastPrice(JUtil.GetDecimal(jsonObject, "LastPrice"));
					item.setPrice(JUtil.GetDecimal(jsonObject, "Price"));
					item.setHighPrice(JUtil.GetDecimal(jsonObject, "HighPrice"));
					item.setLowPrice(JUtil.GetDecimal(jsonObject, "LowPrice"));
					// With a nonzero LastPrice the rate is recomputed and rounded to 2 places:
					// Price 10.5 against LastPrice 10 gives (10.5-10)*100/10 = 5.00; a zero
					// LastPrice keeps the item's PriceIncRate.
					item.setIncRate(NumUtil.FormatDecimal(item.getLastPrice() == 0 ? item.PriceIncRate
							: (item.getPrice() - item.getLastPrice()) * 100 / item.getLastPrice(), 2));
					item.setTradeCash(JUtil.GetDecimal(jsonObject, "TradeCash"));
					listData.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listData;
	}

	//	读取社区文章分类信息
	public void RetrieveClubArticleClassList() {
		// There is no caller callback; a failed request or parse error leaves the stored article
		// classes unchanged.
		String post = "<req action=\"get\" type=\"215\" />";
		this.GetWebData(mDataCenterUrl, post, true, new ICallBack() {
			@Override
			public void execute(String data, Boolean isFail) {
				if (!isFail && !StrUtil.IsNullOrEmpty(data)) {
					try {
						Map<String, String> list = new HashMap<String, String>();
						JSONArray jArray = new JSONArray(data);
						int subItemNum = jArray.length();
						for (int i = 0; i < subItemNum; i++) {
							JSONObject jsonInfor=jArray.getJSONObject(i);
							if (jsonInfor != null) {					
								// Keys are the Value fields; a repeated Value keeps the Name from
								// its last occurrence.
								list.put(JUtil.GetString(jsonInfor, "Value"), JUtil.GetString(jsonInfor, "Name"));
							}
						}
						App.saveClubArticleClassList(list);
					} catch (JSONException e) {
						e.printStackTrace();
				    }
				}
			}
		});
	}

	// 选取用户偏好信息
	public void RetrieveUserPreference(final ICallBack2 callBack, boolean silent) {
		String post = "<req action=\"get\" type=\"300\" uid=\"" + mUid + "\" />";
		this.GetWebData(mDataCenterUrl, post, silent, new ICallBack() {
			@Override
			public void execute(String data, Boolean isFail) {
				if (!isFail && !StrUtil.IsNullOrEmpty(data)) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						// Preferences are written into the shared mUserInfor object, so the rest
						// of the activity sees them without going through the callback.
						MemberUtil.ParseUserPreference(mUserInfor, jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The callback runs whether or not the request or parsing succeeded, with the raw
				// data and a null object.
				callBack.execute(data, null);
			}
		});
	}

	// 服务器配置
	public void RetrieveServerSettings(final ICallBack2 callBack, boolean silent) {
		String post = "<req action=\"get\" type=\"6\" />";
		this.GetWebData(mDataCenterUrl, post, silent, new ICallBack() {
			@Override
			public void execute(String data, Boolean isFail) {
				if (!isFail && !StrUtil.IsNullOrEmpty(data)) {
					parseServerSettings(data);
				}
				callBack.execute(data, null);
			}
		});
	}
	
	private void parseServerSettings(String data) {
		try {
			JSONObject jObj = new JSONObject(data);
			String serverHost = JUtil.GetString(jObj, "ServerHost");
			String securityUpdated = JUtil.GetString(jObj, "SecurityUpdated");
			if (!StrUtil.IsNullOrEmpty(securityUpdated)) {
				App.SecServerUpdated = securityUpdated;
			}
			// The host is replaced unless the app is both on a local server and in debug mode, so
			// a local debugging host is kept.
			if (!StrUtil.IsNullOrEmpty(serverHost) && (!App.IsLocalServer() || !App.IsDebugMode())) {
				App.setHost(serverHost);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void LoadHelpActiviry(String sel) {
		Intent intent = new Intent();   
	    intent.setClass(mContext, HelpFrameActivity.class);
		Bundle bundle = new Bundle(); 
		bundle.putString("sel", sel);
		intent.putExtras(bundle);  
		this.startActivity(intent);
	}
	
	protected void LoadHelpFundActiviry(String sel) {
		// Unlike LoadHelpActiviry, this screen opens only for a logged-in user; otherwise a toast
		// is shown and nothing starts.
		if (!IsUserLogined()) {
			ShowToastTip("登录后才能正常使用此栏目！");
		} else {
			Intent intent = new Intent();   
			intent.setClass(mContext, HelpFundFrameActivity.class);
			Bundle bundle = new Bundle(); 
			bundle.putString("sel", sel);
			intent.putExtras(bundle);  
			this.startActivity(intent);
		}
	}

	/**
	 * The text comes from GetTipTitle, empty unless a subclass overrides it; layouts without
	 * R.id.tiptitle are skipped.
	 */
	protected void SetTipTitle() {
		TextView itemsTitleView = (TextView)findViewById(R.id.tiptitle);
	  	if (itemsTitleView != null) {
	  		itemsTitleView.setText(GetTipTitle());
	  	}		
	}
	
	protected String GetTipTitle() {
		return "";
	}
	
	public void InitAds() {
		String adType = App.getAdType();
		// Without an ad type nothing is initialised; only type "0" calls AdManager.init.
		if (adType == null) return;
		if (adType.equals("0")) { // 有米广告
        	AdManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET", 30, false);
		} else if (adType.equals("2")) { //	"AdMob"
			
		} else if (adType.equals("3")) { //	"GoogleAds"
			
		} else if (adType.equals("4")) { //	"Appia"
			
		}
	}
	
	public void QuitAds() {
		String adType = App.getAdType();
		if (adType == null) return;
		if (adType.equals("0")) { // 有米广告
		} else if (adType.equals("3")) { //	"GoogleAds"
			
		} else if (adType.equals("4")) { //	"Appia"
			
		}
	}
	
	public void ShowAdView() {
		String adType = App.getAdType();
		// A null or empty ad type, or a layout without R.id.AdContainer, leaves the screen without
		// ads.
		if (StrUtil.IsNullOrEmpty(adType)) return;
		LinearLayout layout = (LinearLayout)this.findViewById(R.id.AdContainer);
		if (layout != null) {
			// The container is made visible before the type check; an unrecognised type hides it
			// again below.
			layout.setVisibility(View.VISIBLE);
		} else {
			return;
		}
		if (adType.equals("0")) { // 有米广告
	        AdView adView = new AdView(this);
	        layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		} else if (adType.equals("2")) { //	"AdMob"
			
		} else if (adType.equals("3")) { //	"GoogleAds"
			
		} else if (adType.equals("4")) { //	"Appia"
			
		} else {
			layout.setVisibility(View.GONE);
		}
	}
}
