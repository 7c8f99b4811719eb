/*
 * Lists fund holding transactions at two levels: a per-security summary, and the single
 * transactions shown after a security row is tapped or a buy/sell radio is chosen. Both levels are
 * filtered by the term type passed in the "termtype" extra. RetrieveAndRefreshData fetches remote
 * data and then fills whichever view the state fields select, while RefreshData only refills from
 * data already held in mFundInfor. mCurTermType, mCurTransType and mTransTicker together decide
 * which rows appear. mCurListData holds the rows behind the list, so clicks and the context menu
 * can map a position back to a transaction id.
 */
package com.almenix.fund;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.security.SecBaseInfor;
import com.almenix.util.CalcUtil;
import com.almenix.util.ICallBack;
import com.almenix.util.IMenuCallBack;
import com.almenix.util.NumUtil;
import com.almenix.util.StrUtil;
import com.almenix.util.UIUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundHoldingTransActivity extends UFundActivity{
	/**
	 * Hint that GetTipTitle appends to the row count; each fill method sets the hint for its own
	 * view.
	 */
	private String mViewTip = "";
	/**
	 * Rows behind the current adapter. Item clicks and the context menu index it by position, so
	 * it is replaced each time a list is filled.
	 */
	private List<Map<String,Object>> mCurListData;
	/**
	 * -1 means all terms (the summary tab, which has no buy/sell radio group), 0 short, 1 long;
	 * compared with FundTransInfor.TermType.
	 */
	private int mCurTermType = 0;
	private int  mViewType = 0; //0- trans Sec List 1- trans item list
	/**
	 * -1 means no buy/sell filter, 0 buy, 1 sell; only the radio group sets it, and it is compared
	 * with FundTransInfor.TransType.
	 */
	private int mCurTransType = -1;
	private int mCurMenuId = 0;
	/**
	 * Ticker picked from the summary list; it is cleared whenever the radio selection changes.
	 */
	private String mTransTicker;
	private EditText mEtFilter;
	private RadioGroup transTypeGroup;
	
	@Override
	protected void RegisterActivityOverride() {
		//wrap with class name
		this.RegisterActivity(R.layout.view_fund_transitemlist,FundHoldingTransActivity.class.getSimpleName(),this);
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The frame's tabs pass "-1", "0" or "1" here.
		mCurTermType = NumUtil.ParseInt(GetIntentValue("termtype"));

		//List view
		SwitchToDefaultView();
		
		//context menu on long click
	    this.RegisterListViewContextMenu(R.id.listview);
	    initCtrlListeners();
	}
	
	private void initCtrlListeners(){
 		Button btnAdd = (Button)this.findViewById(R.id.btn_add);
		UIUtil.BindBtnListener(btnAdd,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadAddDlg();
			}
		});
		
		Button btnBack =  (Button)this.findViewById(R.id.btn_back);
		UIUtil.BindBtnListener(btnBack,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchToSecListView(true);
			}
		});
		// On the summary tab the radio group gets no listener, and SwitchToSecListView hides it.
		if(mCurTermType!=-1){
			transTypeGroup = (RadioGroup)findViewById(R.id.transTypeGroup);     
			transTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override   
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                	// Changing buy/sell drops any security picked from the summary before the list
                	// is refilled.
                	mTransTicker = null;
                	if(checkedId==R.id.transTypeBuyRadio){
                		mCurTransType = 0;
                		SwitchToTransItemListView(true);
                	}else if(checkedId==R.id.transTypeSellRadio){
                		mCurTransType = 1;
                		SwitchToTransItemListView(true);
                	}else{
                		mCurTransType = -1;
                		SwitchToSecListView(true);
                	}
                }  
			});
		}
	}

	@Override
	protected Boolean NeedGetData() {
		// Reports true only when the held transaction list is null or empty.
		List<FundTransInfor>  data = this.mFundInfor.getTransList(null,false);
		if(data==null || data.size() <= 0){
			return true;
		}
		return false;
	}

	@Override
	public void RetrieveAndRefreshData() {
		// The item view is used only on a term tab with a buy/sell choice. A security drilled into
		// without one falls back to the summary, for example after a delete.
		if(mCurTermType!=-1 && mCurTransType!=-1){
			RefreshTransItemData();
		}else{
			RefreshTransSecData();
		}
	}

	@Override
	public void RefreshData() {
		if(mCurTermType!=-1 && mCurTransType!=-1){
			SwitchToTransItemListView(true);
		}else{
			SwitchToSecListView(true);
		}
	}
    
	private void SwitchToDefaultView(){
		SwitchToSecListView(false);
	}
	
	/**
	 * fill=false only arranges the frame (hides the back bar), so onCreate and RefreshTransSecData
	 * can show the layout before any data is loaded.
	 */
	private void SwitchToSecListView(boolean fill){
		UIUtil.ShowHideView(this, R.id.ly_back,false);
		if(mCurTermType==-1)
			UIUtil.ShowHideView(this, R.id.transTypeGroup, false);
    	if(fill){
    		this.FillTransSecList(this.mTransTicker, mCurTermType);
    	}    	
	}
	
	private void SwitchToTransItemListView(boolean fill){
		// The back bar shows when the list was reached by tapping a security (summary tab, or no
		// buy/sell choice). With a radio choice, the radio group itself leads back.
		UIUtil.ShowHideView(this, R.id.ly_back, (mCurTermType==-1 || mCurTransType==-1));
		UIUtil.ShowHideView(this, R.id.transTypeGroup, mCurTermType!=-1);
    	if(fill){
    		this.FillTransItemList(this.mTransTicker, this.mCurTermType);
    	}    	
	}

	private void RefreshTransSecData(){
		SwitchToSecListView(false);
		
		//Load data
		this.mDataRetriever.RetrieveFundTransAssetData(new ICallBack(){
			@Override
			public void execute(String response, Boolean failed) {
				if(!failed){
					SwitchToSecListView(true);
				}else{
					HandleFailedRetrievingAlert(failed,"获取基金持仓交易数据失败",null);
				}
			}
		});
	}
	
	private void RefreshTransItemData(){
		SwitchToTransItemListView(false);
		
		//Load data
		this.mDataRetriever.RetrieveFundTransAssetData(new ICallBack(){
			@Override
			public void execute(String response, Boolean failed) {
				if(!failed){
					SwitchToTransItemListView(true);
				}else{
					HandleFailedRetrievingAlert(failed,"获取基金持仓交易数据失败",null);
				}
			}
		});
	}
	
	private void FillTransSecList(String transTicker,int termType){    		
		this.mViewType = 0;
		ListView lv = (ListView) findViewById(R.id.listview);
		final List<Map<String,Object>> listData = getTransSecData(transTicker,termType);
		// mCurListData is set before the tip is built, so GetTipTitle counts these rows.
		mCurListData = listData;
		boolean isValid = listData!=null && listData.size()>0;
		// With no rows no new adapter is set; HanldeEmptyListView at the end receives !isValid.
		if(isValid){
			SimpleAdapter adapter = new SimpleAdapter(mContext,
		    		listData,
		    		R.layout.item_fund_transseclist,
		            new String[] { "img","ticker", "title","sell_share","buy_share","buy_money","hold_share","buy_mktval","buy_incrate"},
		            new int[] {R.id.img,R.id.ticker,R.id.title,R.id.sell_share,R.id.buy_share,R.id.buy_money,R.id.hold_share,R.id.buy_mktval,R.id.buy_incrate}
					);
			
		    lv.setAdapter(adapter);
		    lv.setTextFilterEnabled(true);
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	            public void onItemClick(AdapterView<?> parent,View view,int position, long id) {  
                    // The ticker is read back from the row's TextView, which shows infor.Ticker,
                    // and becomes the filter for the item list.
                    TextView sidView  = (TextView)view.findViewById(R.id.ticker); 
                    mTransTicker = sidView.getText().toString();     
            		SwitchToTransItemListView(true);
	            }  
	        });
	        
			TextView textView = (TextView)findViewById(R.id.tiptitle);
			textView.requestFocus();//don't focus filter text view
		}
		mViewTip = "点击条目查看相关证券的交易列表";
		SetTipTitle();
		HanldeEmptyListView(lv, R.id.ly_empty, null, !isValid);
	}		
	
	private List<Map<String,Object>> getTransSecData(String transTicker,int termType) {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		// One FundTransSecItem per map entry; nothing here sorts, so row order follows the map's
		// iteration order.
		Map<String,FundTransSecItem> data = mFundInfor.getTransSecList(termType);			
		if(data!=null){
		    for(Object key : data.keySet()){
	    		FundTransSecItem titem = data.get(key);	
		    	SecBaseInfor infor = App.getSecBaseInfor(titem.Ticker);
				// Securities without base info are dropped, so the row count can be lower than the
				// map size.
				if(infor!=null && titem!=null){
		    		Map<String,Object> map = new HashMap<String,Object>();				
					map.put("ticker", infor.Ticker);				
					// The title carries the counts, e.g. the security title followed by (买:3, 卖:1)
					// for 3 buys and 1 sell.
					map.put("title", infor.Title+" (买:"+titem.BuyNum+", 卖:"+titem.SellNum+")" );

					map.put("buy_num", titem.BuyNum);
					map.put("sell_num", titem.SellNum);
					// Two decimals for amounts: 1234.5 shows as 1234.50.
					DecimalFormat df = new DecimalFormat("#0.00");
					map.put("buy_share", df.format(titem.BuyShare));
					map.put("sell_share", df.format(titem.SellShare));
					map.put("buy_money", df.format(titem.BuyMoney));
					df = new DecimalFormat("#0.00");
					map.put("buy_mktval",df.format(titem.BuyMarketVal));
					df = new DecimalFormat("#0.00");
					map.put("hold_share", df.format(titem.HoldShare));
					map.put("buy_incrate", " ("+NumUtil.FormatPercentScaled(titem.BuyIncRate,1)+")" );
					// Every summary row gets the same unchecked radio drawable.
					map.put("img", R.drawable.radiobutton_off_background);	
					list.add(map);	
		    	}
			}
		}	
		return list;		
	}
	 
	private void GetOrFillTransItemList(String transTicker,int termType) {
    	// Fetches remotely when no transaction details are held; otherwise fills from memory with
    	// the current buy/sell filter.
    	if(this.mFundInfor==null || this.mFundInfor.TransItemInfor==null){
    		RefreshTransItemData();
    	}else{
    		FillTransItemList(transTicker, termType, this.mCurTransType);
    	}
	}
	
	private void FillTransItemList(String transTicker,int termType) {
		// Uses the current buy/sell filter, where -1 keeps both types.
		this.FillTransItemList(transTicker, termType, this.mCurTransType);
	}
	
	private void FillTransItemList(String transTicker,int termType, int transType) {
		// Setting view type 1 lets AttachContextMenu offer the transaction menu.
		this.mViewType = 1;
		ListView lv = (ListView) findViewById(R.id.listview);
		final List<Map<String,Object>> listData = getTransItemData(transTicker,termType,transType);
		mCurListData = listData;
		boolean isValid = listData!=null && listData.size()>0;
		if(isValid){
			SimpleAdapter adapter = new SimpleAdapter(mContext, 
					listData,
					R.layout.item_fund_transitemlist,
					new String[] { "img","title", "id","transshare", "curshare", "transprice","transcprice", "curprice","sprice", "lprice", "priceincrate","iprice","alert","alertlevel"},
					new int[] {R.id.img,R.id.title,R.id.trans_id,R.id.trans_share,R.id.curshare,R.id.trans_price,R.id.trans_cprice,R.id.curprice,R.id.trans_sprice,R.id.trans_lprice,R.id.priceincrate,R.id.trans_iprice,R.id.alert,R.id.alertlevel}
					);
			lv.setAdapter(adapter);
			lv.setTextFilterEnabled(true);
	        
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	            public void onItemClick(AdapterView<?> parent,View view,int position, long id) {
	            	// position indexes mCurListData, the same list given to this adapter, so it
	            	// maps straight to the row's id.
	            	Map<String,Object> item = mCurListData.get(position);
	            	String selItemId = item.get("id").toString();
                	String selItemTitle = item.get("title").toString();
	            	ShowItemMenus(selItemId,selItemTitle);
	            }  
	        });
		}
		mViewTip = "长按条目对交易进行相关操作";
  	  	// When a security was chosen, the filter tip names it; without base info the tip text is
  	  	// left unchanged.
  	  	if(!StrUtil.IsNullOrEmpty(mTransTicker)){
  	  		SecBaseInfor infor = App.getSecBaseInfor(mTransTicker);
  	  		if(infor!=null)
  	  			UIUtil.SetTextViewContent(this, R.id.tip_filter, "当前证券：" + infor.Name);
  	  	}
		SetTipTitle();
		HanldeEmptyListView(lv, R.id.ly_empty, null, !isValid);
		
	}	
	private List<Map<String,Object>> getTransItemData(String transTicker,int termType,int transType) {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		
		List<FundTransInfor> transList = this.mFundInfor.getTransList(transTicker,false);
		if(transList!=null){
			FundTransInforComp icomp = new FundTransInforComp();
			// Sorts the returned list in place with FundTransInforComp before filtering, so rows
			// follow that comparator's order.
			Collections.sort(transList,icomp);
			final int subItemNum = transList.size();
			for(int j=0;j<subItemNum;j++){
		    	Map<String,Object> map = new HashMap<String,Object>();
				FundTransInfor transInfor = transList.get(j);
				// -1 on either filter matches everything. For example, termType 0 with transType 1
				// keeps only short-term sells.
				if((termType==-1 || transInfor.TermType==termType) && (transType==-1 || transInfor.TransType==transType)){
					SecBaseInfor infor = App.getSecBaseInfor(transInfor.Ticker);				
					if(infor!=null){				
						map.put("ticker", transTicker);
						map.put("id",transInfor.ID);
						map.put("title",infor.Title+"("+transInfor.TransDate+")");
						map.put("date", transInfor.TransDate);
						map.put("alert", transInfor.Alert);
						map.put("alertlevel", transInfor.AlertLevel);
						// Shares show one decimal and prices three, e.g. 2.5 shares as 2.5 and a
						// price of 1.2 as 1.200.
						DecimalFormat df = new DecimalFormat("#0.0");
						map.put("transshare", df.format(transInfor.TransShare));
						map.put("curshare", df.format(transInfor.CurShare));
						df = new DecimalFormat("#0.000");
						map.put("transprice",df.format(transInfor.TransPrice));
						map.put("curprice", df.format(infor.Price));
						map.put("transcprice", df.format(transInfor.CostPrice));
						map.put("sprice", df.format(transInfor.ShortPrice));
						map.put("lprice", df.format(transInfor.LongPrice));
						map.put("iprice", df.format(transInfor.IncBuyPrice));
						df = new DecimalFormat("#0.00%");
						// The percent pattern multiplies by 100, and the 0.01 factor offsets it: a
						// CAL_IncRate result of 12.5 shows as 12.50%.
						map.put("priceincrate",df.format(0.01*CalcUtil.CAL_IncRate(infor.Price,transInfor.CostPrice)));
						// Any term type other than 0 gets a long-term icon, and any trans type
						// other than 0 gets a sell icon.
						if(transInfor.TermType!=0){
							map.put("img", transInfor.TransType==0?R.drawable.fund_trans_buy_long_16:R.drawable.fund_trans_sell_long_16);
						}else{
							map.put("img", transInfor.TransType==0?R.drawable.fund_trans_buy_short_16:R.drawable.fund_trans_sell_short_16);	
						}
						list.add(map);	
					}
				}
			}
		}
		
		return list;		
	}		
    
	@Override
	protected String GetTipTitle(){
		// For three rows in the item view this yields 共 3 条, then ， and the long-press hint.
		// Before any fill the count reads 0.
		String tipStr = "共 0 条";
		if(mCurListData!=null)
			tipStr = "共 "+mCurListData.size() +" 条";
		if(!StrUtil.IsNullOrEmpty(mViewTip)){
			tipStr += "，" + mViewTip;
		}		
		return tipStr;
	}	
	
	//-----------------------------Operations----------------------------------//
	public void ShowItemMenus(final String selItemId,final String selItemTitle){
		// Array positions must match the case numbers in the switch below.
		String[] items = {"修改本交易","复制为新交易","产生新关联交易","仅关闭本交易","删除本交易"};
		ShowMenuDlg(items,new IMenuCallBack(){
			@Override
			public void execute(int which, Object value) {				
				switch(which){
				case 0://修改本交易
					LoadEditDlg(selItemId);
					break;
				case 1://复制为新交易
					LoadCopyDlg(selItemId);
					break;
				case 2://产生新关联交易
					LoadNewRelDlg(selItemId);
					break;
				case 3://仅关闭本交易
					LoadCloseDlg(selItemId);
					break;
				case 4://删除本交易					
					// Deletion takes two steps: DeleteItemById runs first, and its callback sends
					// the remote delete for the same id. On success the data is refetched through
					// RetrieveAndRefreshData.
					DeleteItemById(selItemId,selItemTitle,new ICallBack(){
						@Override
						public void execute(String sid, Boolean failed) {
							mDataRetriever.DeleteFundTransData(new ICallBack(){
							    public void execute(String response,Boolean failed){
							    	if(!failed){
							    		ShowToastTip(R.string.tip_fund_trans_after_del);
							    		RetrieveAndRefreshData();
							    	}else{
							    		HandleFailedTip(failed,"删除交易失败",null);
							    	}
							    }
				    		},selItemId);
				    	}
				    });
					break;
				}
			}
		});          
	}		

    @Override
    protected void AttachContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	// Only transaction rows carry an "id", so the summary view (mViewType 0) and a
    	// never-filled list get no menu.
    	if(this.mCurListData==null || mViewType==0)
    		return;
    	int pos = GetAdapterContextMenuPos(menuInfo);
    	Map<String,Object> item =  mCurListData.get(pos);
    	if(item!=null){
        	String selItemId = item.get("id").toString();
        	String selItemTitle = item.get("title").toString();
        	ShowItemMenus(selItemId,selItemTitle);
    	}
    }	
	
	public void LoadAddDlg(){
		// All five launchers open FundHoldingEditDlg_Trans and differ only in the "mode" extra
		// and, for every mode but add, the transaction id.
		Intent intent = new Intent();
		intent.setClass(this.mContext,FundHoldingEditDlg_Trans.class);			
		Bundle b = new Bundle();
		b.putString("mode", "0");//Add
		intent.putExtras(b);
		startActivity(intent);		
	}
	
	public void LoadEditDlg(String id){
		Intent intent = new Intent();
		intent.setClass(this.mContext,FundHoldingEditDlg_Trans.class);			
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("mode", "1");//Edit
		intent.putExtras(b);
		startActivity(intent);		
	}
	
	public void LoadCopyDlg(String id){
		Intent intent = new Intent();
		intent.setClass(this.mContext,FundHoldingEditDlg_Trans.class);			
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("mode", "2");//Copy
		intent.putExtras(b);
		startActivity(intent);		
	}
	
	public void LoadNewRelDlg(String id){
		Intent intent = new Intent();
		intent.setClass(this.mContext,FundHoldingEditDlg_Trans.class);			
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("mode", "3");//New related
		intent.putExtras(b);
		startActivity(intent);		
	}
	
	public void LoadCloseDlg(String id){
		Intent intent = new Intent();
		intent.setClass(this.mContext,FundHoldingEditDlg_Trans.class);			
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("mode", "4");//Close
		intent.putExtras(b);
		startActivity(intent);		
	}
	//----------------------------------------Menu related---------------------------------------//	
    @Override
    protected List<MenuItemDefine> GetOptionMenus() {      
    	List<MenuItemDefine> addInItems = new ArrayList<MenuItemDefine>();  
        addInItems.add(new MenuItemDefine(0, ITEM_REFRESH, 0, "刷新", R.drawable.ic_refresh_48));
        addInItems.add(new MenuItemDefine(2, ITEM_NEW, 4, "添加交易", R.drawable.ic_fund_trans_48)); 
		return addInItems;
	}
	@Override
    protected boolean onMenuClicked(int id){
        // ITEM_NEW opens the add dialog; any other id is recorded through DoShowTrans. Every id is
        // then passed on to the base class.
        switch (id) {		
		case ITEM_NEW://add trans
			LoadAddDlg();
			break;
		default:
			DoShowTrans(id);
    	}         
    	return super.onMenuClicked(id);
    }	
    
    public boolean DoShowTrans(int menuId){
		// Only stores the id; onMenuClicked ignores the returned false.
		this.mCurMenuId = menuId;
    	return false;

    }

}
