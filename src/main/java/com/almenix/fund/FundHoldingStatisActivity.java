/*
 * Shows the fund holdings as a list and lets the user add, edit or delete them. Records come from
 * mFundInfor.getTransList, are sorted, filtered by term and transaction type, and turned into
 * string maps for a SimpleAdapter. Those maps are kept in mCurListData, which the click and
 * context-menu handlers index by row position. Editing opens FundHoldingEditDlg_Statis in mode "1"
 * with the record id, and adding opens it in mode "0". Deleting calls the server and, on success,
 * fetches everything again so the list is rebuilt.
 */
package com.almenix.fund;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.security.SecBaseInfor;
import com.almenix.util.CalcUtil;
import com.almenix.util.ICallBack;
import com.almenix.util.IMenuCallBack;
import com.almenix.util.UIUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundHoldingStatisActivity extends UFundActivity {
	private List<Map<String, Object>> mCurListData;
	private String mTransTicker;
	/**
	 * -1 turns the term filter off, so every term type is listed.
	 */
	private int	mCurTermType=-1;
	/**
	 * Starts at 0, so only records whose TransType is 0 are listed; -1 would list every
	 * transaction type.
	 */
	private int mCurTransType=0;

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_fund_holding_statisitemlist,
				FundHoldingStatisActivity.class.getSimpleName(),this);	
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RegisterListViewContextMenu(R.id.listview);
		UIUtil.BindBtnListener((Button)findViewById(R.id.btn_add), new View.OnClickListener(){
			@Override
			public void onClick(View v){
				LoadAddDlg();
			}
		});
	}
	@Override
	protected Boolean NeedGetData(){
		// Data is fetched only when TransItemInfor has not been loaded yet; otherwise the cached
		// data is used.
		if (mFundInfor.TransItemInfor==null)
			return true;
		else
			return false;
	}
	@Override
	public void RetrieveAndRefreshData() {
		// Fetches from the server, then rebuilds the list through the callback. RefreshData below
		// rebuilds from data already in memory.
		RefreshTransItemData(mTransTicker,mCurTermType,mCurTransType);
	}
	@Override
	public void RefreshData(){
		FillTransItemList(mTransTicker,mCurTermType,mCurTransType);
	}
	
	private void RefreshTransItemData(final String ticker,
			final int termType,final int transType){
		// On success the list is built with the ticker and filters captured when this call was
		// made.
		mDataRetriever.RetrieveFundTransAssetData(new ICallBack(){
		@Override
		public void execute(String response, Boolean error){
			if (!error){
				FillTransItemList(ticker,termType,transType);
			}
			else
				HandleFailedRetrievingAlert(error,"获取基金持仓数据失败", null);
		}});	
	}
      
	private void FillTransItemList(String ticker,int termType,int transType){
  		SetTransTitle(ticker, termType);		
		
		ListView lv = (ListView)findViewById(R.id.listview);
		List<Map<String, Object>> listData = getTransItemData(ticker,termType,transType);
		// Saved before the click listener is attached, because the handlers look up rows by
		// position in this same list.
		mCurListData = listData;
		
        // An empty result counts as invalid, so the adapter is not set and the empty-state layout
        // is shown at the end.
        boolean isValid= (listData!=null && listData.size()>0);

		if (isValid){
            SimpleAdapter adapter = new SimpleAdapter(mContext, 
            		listData, 
            		R.layout.item_fund_holdingitemlist,
            		new String[] { "img","title", "id","curshare","curprice","marketval", },
            		new int[] {R.id.img,R.id.title,R.id.trans_id,R.id.curshare,R.id.curprice,R.id.marketval});

            lv.setAdapter(adapter);
            lv.setTextFilterEnabled(true);
            
            lv.setOnItemClickListener( new AdapterView.OnItemClickListener(){   
            	@Override
            	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
            		Map<String,Object> item=mCurListData.get(position);  
            		String selItemId = item.get("id").toString();
            		String selItemTitle = item.get("title").toString();
            		
            		ShowItemMenus(selItemId,selItemTitle);
            	}
                });
        }
		SetTipTitle();
		
		HanldeEmptyListView(lv,R.id.ly_empty,null,!isValid);
	}
		
	private List<Map<String, Object>> getTransItemData(String ticker,int termType,int transType) {
		List<Map<String, Object>> list= new ArrayList<Map<String, Object>>();
		
		// The returned list is sorted in place with FundTransInforComp, so rows appear in that
		// comparator's order.
		List<FundTransInfor> transList = mFundInfor.getTransList(ticker,false);
		if (transList!=null){
			FundTransInforComp comp=new FundTransInforComp();
			Collections.sort(transList, comp);		
		
			int subItemNum = transList.size();
			for (int i = 0,len=subItemNum ; i < len; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				FundTransInfor transInfor = transList.get(i);
				// -1 means no filtering on that field
				if (termType==-1 || transInfor.TermType==termType){
					if (transType==-1 || transInfor.TransType==transType){
						SecBaseInfor secInfor = App.getSecBaseInfor(transInfor.Ticker);
						// A record whose security info cannot be found is skipped, so the count in
						// the tip includes only rows actually shown.
						if (secInfor!=null){
							map.put("ticker", ticker);					
							map.put("id", transInfor.ID);
				
							map.put("title", secInfor.Title);
							map.put("date", transInfor.TransDate);
						
							map.put("alert", transInfor.Alert);
							map.put("alertlevel", transInfor.AlertLevel);							

							// The share patterns use one and two decimals; for example 12.345
							// becomes "12.3" here and "12.35" for curshare.
							map.put("transshare", new DecimalFormat("#0.0").format(transInfor.TransShare));
							map.put("curshare", new DecimalFormat("#0.00").format(transInfor.CurShare));

							map.put("transprice", new DecimalFormat("#0.000").format(transInfor.TransPrice));
							map.put("curprice", new DecimalFormat("#0.000").format(secInfor.Price));
						
							map.put("transcprice",new DecimalFormat("#0.000").format(transInfor.CostPrice));

							map.put("sprice", new DecimalFormat("#0.000").format(transInfor.ShortPrice));
							map.put("lprice", new DecimalFormat("#0.000").format(transInfor.LongPrice));
							map.put("iprice", new DecimalFormat("#0.000").format(transInfor.IncBuyPrice));

							// Market value is current share times the security's price; for
							// example 100 × 1.2345 is formatted as "123.450".
							map.put("marketval", new DecimalFormat("#0.000").format(transInfor.CurShare*secInfor.Price));
							// The percent pattern multiplies by 100, so the rate is scaled by 0.01
							// first; a rate of 5 becomes 0.05 and prints as "5.00%".
							map.put("priceincrate", 
									new DecimalFormat("#0.00%").format(0.01*CalcUtil.CAL_IncRate(secInfor.Price,transInfor.CostPrice)));

							map.put("img", R.drawable.radiobutton_off_background);

							list.add(map);
						}	
					}
				}
			}
		}
		
		return list;
	}

	@Override
	protected String GetTipTitle(){
		// Reports 0 rows until a list has been built.
		String tip = "共 0 条";
		if (mCurListData!=null)
			tip = "共 " + mCurListData.size() + " 条";
		return tip;
	}
	
	@Override
	protected void AttachContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (mCurListData!=null){
			// The context-menu position indexes mCurListData, which is the list bound to the
			// adapter, so the same row is selected.
			int pos = GetAdapterContextMenuPos(menuInfo);
		
			Map<String,Object> item=mCurListData.get(pos);  
			if (item!=null){
				final String selItemId = item.get("id").toString();
				String selItemTitle = item.get("title").toString();
				

				ShowItemMenus(selItemId,selItemTitle);
			}
		}
	}

	// show context menus
	public void ShowItemMenus(final String selItemId,final String selItemTitle){
		// The array order must match the switch below: index 0 edits and index 1 deletes.
		String[] menus = { "修改本持仓", "删除本持仓" };

		ShowMenuDlg(menus, new IMenuCallBack(){
			@Override
			public void execute(int which,Object value){
		        switch(which){
		        case 0:
		        	LoadEditDlg(selItemId);
		            break;
		        case 1:
		        	// The server delete runs only from DeleteItemById's callback. On success the
		        	// data is fetched again instead of removing the row locally.
		        	DeleteItemById(selItemId,selItemTitle, new ICallBack(){
						@Override
						public void execute(String response,Boolean error){
							mDataRetriever.DeleteFundTransData(new ICallBack(){
								@Override
								public void execute(String response, Boolean error){
									if (!error){
										ShowToastTip(R.string.tip_fund_holding_after_del);
										RetrieveAndRefreshData();
									}
									else
										HandleFailedTip(error,"删除持仓失败", null);									
								}},selItemId);
						}});
		        	break;
		        default:
		        	break;
		        }
			}
		});
	}
	private void SetTransTitle(String ticker,int termType){	
		// The subtitle stays the same whatever ticker or term type is passed in.
		mSubTitle = "所有持仓";
		
		SetTitle();
	}

	public void LoadAddDlg(){
		Intent intent = new Intent();

		intent.setClass(mContext, FundHoldingEditDlg_Statis.class);
		Bundle b=new Bundle();
		// Mode "0" opens the dialog for a new holding, so no id is sent.
		b.putString("mode","0");

		intent.putExtras(b);
		startActivity(intent);
	}
	public void LoadEditDlg(String id){
		Intent intent = new Intent();

		intent.setClass(mContext, FundHoldingEditDlg_Statis.class);
		Bundle b=new Bundle();
		b.putString("id",id);		
		// Mode "1" opens the dialog to edit the holding whose id is passed in the same bundle.
		b.putString("mode","1");

		intent.putExtras(b);
		startActivity(intent);
	}

	// Set option menus
	@Override
	protected List<MenuItemDefine> GetOptionMenus(){
		List<MenuItemDefine> items = new ArrayList<MenuItemDefine>();
		
		items.add(new MenuItemDefine(0,   ITEM_REFRESH,  0,  "刷新", R.drawable.ic_refresh_48));	
		items.add(new MenuItemDefine(2, ITEM_NEW,  4,  "添加持仓",  R.drawable.ic_fund_trans_48));
						
		return items;
	}
	// handle option menus clicked event
	@Override
	protected boolean onMenuClicked(int menuId){
		switch (menuId) {
		case ITEM_NEW:
			LoadAddDlg();
			break;
		default:
			break;
		}
	
		// Every menu id, including ITEM_NEW, is still passed to the base class, and the base
		// class's result is returned.
		return super.onMenuClicked(menuId);
	}
}
