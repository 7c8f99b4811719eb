/*
 * Lists historical holding transactions one page at a time, 30 per page, and lets the user reopen
 * or delete each one. GetAndFillData asks NeedGetData whether mFundInfor already holds the current
 * page. If it does, RefreshData redraws from it; otherwise RetrieveAndRefreshData clears the
 * cache, requests the page through mDataRetriever and redraws in the callback. FillTransItemList
 * converts the cached FundTransInfor records into row maps, binds them with a SimpleAdapter and
 * attaches a click menu. Reopen and delete each ask for confirmation, call the retriever, and on
 * success fetch the page again.
 */
package com.almenix.fund;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.almenix.R;
import com.almenix.util.ICallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundHisTransActivity extends 
FundPagedActivity {

	//-------------------------------------------------
	// Extended Fields
	//-------------------------------------------------	
	private List<Map<String, Object>> mCurListData;
	
	//-------------------------------------------------
	// Constructor
	//-------------------------------------------------
	public FundHisTransActivity(){
		super();
		// Page size passed together with mCurPage to RetrieveFundHisTransList.
		this.mPerPage = 30;
		this.mSubTitle = "查看历史持仓交易";
	}
	
	//-------------------------------------------------
	// OnContructing Interface Methods and Method
	//-------------------------------------------------		
	@Override
	protected void RegisterActivityOverride(){
		RegisterActivity(R.layout.view_fund_histransitemlist 
				, FundHisTransActivity.class.getSimpleName()
				, this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	//-------------------------------------------------
	// Override Methods
	//-------------------------------------------------
	@Override
	protected Boolean NeedGetData() {
		// The cache is keyed by the page number as a string; a null or empty list for that page,
		// say page 2 not yet fetched, means the data must be retrieved.
		List<FundTransInfor> transList = mFundInfor.GetHistoryTransList(Integer.toString(mCurPage));
		return transList == null || transList.size() <= 0 ? true : false;
	}
	
	@Override
	public void RetrieveAndRefreshData() {
		RefreshTransItemData();
		
	}
	
	@Override
	public void RefreshData() {
		FillTransItemList();
	}
	
	//-------------------------------------------------
	// Private Methods
	//-------------------------------------------------
	private void RefreshTransItemData(){
		// Clears the cached lists before the request; the success callback then rebuilds the view
		// from whatever mFundInfor holds.
		mFundInfor.ClearHistoryTransList();
		this.mDataRetriever.RetrieveFundHisTransList(new ICallBack(){
			@Override
		    public void execute(String str, Boolean failed){
					if(!failed){
						FillTransItemList();
					}
					else{
						// On failure the list is not redrawn; only the alert with the error
						// message is shown.
						HandleFailedRetrievingAlert(failed, "获取基金持仓交易历史数据失败", null);
					}
				}
			}, mCurPage, mPerPage);
	}

	private void FillTransItemList()
	{
		final Context thisContext = mContext;
		SetTipTitle();
		ListView lv = (ListView) findViewById(R.id.listview);
		List<Map<String, Object>> listData = getTransItemData();
		
		boolean hasData = listData != null && listData.size() > 0;
		// Stored in a field, even when empty, because the click listener maps a row position back
		// to its map through it. It is the same list given to the adapter, so positions match.
		mCurListData = listData;
		if(hasData)
		{
			//set listview adapter and refresh the listview
			SimpleAdapter adapter = new SimpleAdapter(
					mContext 
					,listData										//data
					,R.layout.item_fund_histransitemlist 				//listItem's layout					
	                ,new String[] {"img","title","id", "transshare"
	                	, "curshare", "transprice", "transcprice", "priceincrate"
	                	, "curprice", "closetime","closeprice"
	                	, "closereturn"}				//keys
	                ,new int[] {R.id.img
	                	,R.id.title, R.id.trans_id, R.id.trans_share
	                	, R.id.curshare,R.id.trans_price, R.id.trans_cprice
	                	, R.id.priceincrate, R.id.cur_price
	                	, R.id.trans_close_date,R.id.trans_clprice
	                	, R.id.close_return});	//values
			// The key and view-id arrays pair by position, so for example closereturn fills
			// R.id.close_return; keys such as ticker, alert or sprice are put in the maps but
			// shown by no view.
			lv.setAdapter(adapter);
			lv.setTextFilterEnabled(true);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
				{
					Map<String, Object> m = mCurListData.get(position);
					final String selItemId = m.get("id").toString();
					final String selItemTitle = m.get("title").toString();
					AlertDialog.Builder b = new AlertDialog.Builder(thisContext);
					String[] menus = {"重新打开", "删除"};
					b.setItems(menus, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							// id is the index of the chosen menu entry: 0 reopens, 1 deletes.
							switch(id)
							{
								case 0://reopen holding position
								{
									String msg = "确定要重新打开交易 "+ selItemTitle + " 吗？";
									// The reopen request is sent from the confirmation callback,
									// so nothing changes until the user confirms.
									ConfirmActionOnItem(
											selItemId, null, msg, new ICallBack(){					
												@Override
												public void execute(String str, Boolean failed){
													mDataRetriever.ReOpenFundTransData(new ICallBack(){
														@Override
														public void execute(String Str, Boolean failed){
															if(!failed){
																// Clears the cached single-trade record, then
																// fetches the current page again.
																SetDataEditStatus();
																RetrieveAndRefreshData();
															}
															else{
																HandleFailedTip(failed, "重新打开交易失败", null);
															}
															return;
														}
													}, selItemId);
												}
											});
									break;
								}
								case 1://delete holding position
								{
									DeleteItemById(selItemId, selItemTitle,new ICallBack(){					
										@Override
										public void execute(String str, Boolean failed){
											mDataRetriever.DeleteFundTransData(new ICallBack(){
												@Override
												public void execute(String Str, Boolean failed){
													if(!failed){
														// A successful delete fetches the current page again
														// instead of removing the row from the adapter.
														RetrieveAndRefreshData();
													}
													else{
														HandleFailedTip(failed, "删除交易失败", null);
													}
													return;
												}
											}, selItemId);
										}
									});									
									break;
								}
							}
						}
					}); 
					b.create().show();
				}
				
			});
		}
		
		// Called whether or not there is data, so the empty tip is shown or hidden to match each
		// redraw.
		HanldeEmptyListView(lv, R.id.emptytip,R.string.tip_em_fund_no_holding_histrans
				,null, !hasData);
	}
	
	private List<Map<String, Object>> getTransItemData(){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<FundTransInfor> transList = this.mFundInfor.GetHistoryTransList(Integer.toString(mCurPage));
		// A null cached list yields an empty list, which FillTransItemList treats as no data.
		if(transList!=null){
			int subItemNum = transList.size();			
			for(int i=0; i<subItemNum;i++)
			{
				Map<String, Object> map = new HashMap<String, Object>();			
								
				FundTransInfor t = transList.get(i);
				map.put("ticker", t.Ticker);
				map.put("id", t.ID);
				// The title is the name with the trade date in brackets; String.valueOf turns a
				// null name into the text null.
				map.put("title", new StringBuilder(String.valueOf(t.Name)).append("(").append(t.TransDate).append(")").toString());
				map.put("date", t.TransDate);
				map.put("closetime", t.CompleteTime);
				map.put("alert",t.Alert);
				map.put("alertlevel", t.AlertLevel);
				// Shares use one decimal place and prices three, so a price of 1.23456 shows as
				// 1.235.
				map.put("transshare", new DecimalFormat("#0.0").format(t.TransShare));
				map.put("curshare", new DecimalFormat("#0.0").format(t.CurShare));
				map.put("transprice", new DecimalFormat("#0.000").format(t.TransPrice));
				map.put("transcprice", new DecimalFormat("#0.000").format(t.CostPrice));
				map.put("sprice", new DecimalFormat("#0.000").format(t.ShortPrice));
				map.put("lprice", new DecimalFormat("#0.000").format(t.LongPrice));
				map.put("iprice", new DecimalFormat("#0.000").format(t.IncBuyPrice));
				// PriceIncRate holds a percentage number; scaling it by 0.01 before applying the
				// percent pattern shows, for example, 12.5 as 12.50%.
				map.put("priceincrate", new DecimalFormat("#0.00%").format(t.PriceIncRate * 0.01));
				map.put("curprice", new DecimalFormat("#0.000").format(t.CurPrice));
				map.put("closeprice", new DecimalFormat("#0.000").format(t.ClosedPrice));
				map.put("closereturn", new DecimalFormat("#0.00%").format(t.PriceIncRate * 0.01));
				// A non-zero TermType picks the long icons and zero the short ones; TransType 0
				// means buy, any other value sell.
				if(t.TermType!=0)
				{
					map.put("img", t.TransType==0 ? R.drawable.fund_trans_buy_long_16 
							: R.drawable.fund_trans_sell_long_16);
				}
				else
				{
					map.put("img", t.TransType==0 ? R.drawable.fund_trans_buy_short_16 
							: R.drawable.fund_trans_sell_short_16);
				}
				list.add(map);
			}	
		}
		return list;
	}

	//-------------------------------------------------
	// Event Handlers
	//-------------------------------------------------
	public void LoadEditDlg(String id){
		// Opens the trade edit dialog with the trade id and mode set to the string 1.
		Intent intent = new Intent();
		intent.setClass(mContext, FundHoldingEditDlg_Trans.class);
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("mode", "1");
		intent.putExtras(b);
		
		startActivity(intent);
	}
	
	//-------------------------------------------------
	// Override Methods
	//-------------------------------------------------	
	@Override
	protected void GetAndFillData(){
		// Uses the cached page when present, so returning to an already fetched page needs no new
		// request.
		if(this.NeedGetData()){
			this.RetrieveAndRefreshData();
		}
		else{
			RefreshData();			
		}
	}
	
	//-------------------------------------------------
	// Private Methods
	//-------------------------------------------------	
	private void SetDataEditStatus(){
		// Drops the single-trade record held in mFundInfor before the page is fetched again.
		mFundInfor.TransItemInfor = null;
	}
}
