/*
 * Provides a form for recording a deposit or a withdrawal for a fund holder. onCreate wires the
 * type and holder spinners, four number fields and a cash-or-share radio group. Each edit or
 * selection recomputes a preview through RefreshTransResult, and choosing a holder updates that
 * holder's share and market value. The holder spinner is filled from mFundInfor.ClientMap, which
 * is fetched through the retriever when it is empty. On submit the inputs are checked against the
 * selected holder, the user confirms, and the transaction is sent; on success the asset data is
 * marked changed and the activity closes.
 */
package com.almenix.fund;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.NumUtil;
import com.almenix.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

public class FundClientTransNewActivity extends UFundActivity {
	/**
	 * These two arrays run in parallel: spinner position 0 is deposit with value "0", and position
	 * 1 is withdrawal with value "1".
	 */
	static private final String[] mTransTypeNames = new String[] { "注资","撤资"};
	static private final String[] mTransTypeValues = new String[] { "0","1"};
	/**
	 * True when a withdrawal is entered as a cash amount and false when it is entered as shares.
	 * It follows the chk_withCash radio button.
	 */
	private boolean mSellWithCash = true; 
	
	/**
	 * Parallel to mClientIds and indexed by holder spinner position. It stays null until
	 * FillClientList finds a non-empty ClientMap.
	 */
	private String[] mClientNames;
	private String[] mClientIds;
	
	private Spinner spHolderList;
	private Spinner spTransType;
    /**
     * Starts as deposit, matching spinner position 0. It is only ever given string literals, which
     * Java interns, so the == checks against "0" and "1" elsewhere match by identity.
     */
    private String mTransTypeId = "0";
    private String mClientId = "";
    /**
     * Holder last loaded by RefreshAssetInfor. While it is null, submission is refused.
     */
    private FundClientInfor mClientInfor = null;
	@Override
	protected void RegisterActivityOverride()
	{
         RegisterActivity(R.layout.view_fund_clientnewtrans,
        		 FundClientTransNewActivity.class.getSimpleName(), this);	
	}
	public FundClientTransNewActivity(){
		// The subtitle means "deposit/withdrawal transaction".
		mSubTitle = "注资/撤资交易";
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
	    spTransType = (Spinner) findViewById(R.id.list_transtype);
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	        android.R.layout.simple_spinner_item, mTransTypeNames);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spTransType.setAdapter(adapter);
	    spTransType.setOnItemSelectedListener(new TransTypeSelectedListener());

	    spHolderList = (Spinner) findViewById(R.id.list_holder);
	    spHolderList.setOnItemSelectedListener(new HolderListSelectedListener());
	    
	    EditText etNav = (EditText)findViewById(R.id.et_buy_nav);
	    etNav.addTextChangedListener(ChargeListener);
	    
	    EditText etCash = (EditText)findViewById(R.id.et_buy_cash);
	    etCash.addTextChangedListener(ChargeListener);
	    
	    EditText etSellNav = (EditText)findViewById(R.id.et_sell_nav);
	    etSellNav.addTextChangedListener(ChargeListener);

	    EditText etShare = (EditText)findViewById(R.id.et_sell_cashorshare);
	    etShare.addTextChangedListener(ChargeListener);
	    // Every setText here fires ChargeListener, so the preview is recomputed four times. Both
	    // the buy price and the sell price start at the fund's Nav.
	    etNav.setText(NumUtil.FormatDecimal(mFundInfor.BaseInfor.Nav,5));
	    etCash.setText("0");
	    etSellNav.setText(NumUtil.FormatDecimal(mFundInfor.BaseInfor.Nav,5));
	    etShare.setText("0");
	    
	    Button btnSubmit = (Button)findViewById(R.id.btn_add);
	    btnSubmit.setOnClickListener(BtnOKListener);
	 
	    // Fills the holder list right away when ClientMap already has entries. Otherwise the
	    // spinner stays empty until RefreshClientListData's callback fills it.
	    FillClientList();
	    
	    
	    // When IsMultiHolder is false, the holder picker is hidden and the labels are changed to
	    // fund-level wording ("fund share:", "fund market value:", "fund current info").
	    if (!IsMultiHolder()){
	    	LinearLayout lyHolderList = (LinearLayout)findViewById(R.id.ly_client_list);
	    	lyHolderList.setVisibility(View.GONE);
	    	
	    	TextView tvCurShare = (TextView)findViewById(R.id.lbl_curshare);
	    	tvCurShare.setText("基金份额：");
	    	
	    	TextView tvMarketValue = (TextView)findViewById(R.id.lbl_marketval);
	    	    tvMarketValue.setText("基金市值：");
	    	    
	    	TextView tip_client = (TextView)findViewById(R.id.tip_client);
	    	tip_client.setText("基金当前信息");
	    }
	    
	    
	    RadioGroup group = (RadioGroup) this.findViewById(R.id.radioGroup1);
	    group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
	      public void onCheckedChanged(RadioGroup group, int checkedId) {
	    	  SwitchSellWay();
	      }
	    });
	}

    /**
     * Maps the spinner position to its value in mTransTypeValues, then switches the visible
     * sections and the preview.
     */
    class TransTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    	  public void onItemSelected(AdapterView<?> parent,
    	    View view, int pos, long id) {
    		mTransTypeId = mTransTypeValues[pos];
    	      SwitchTransType();
    	  }

    	  public void onNothingSelected(AdapterView<?> parent) {
    	  }
    	}
    
    /**
     * Takes each name in ClientMap's key iteration order. getClientIdList walks the same keys, so
     * on an unchanged map the name at index i belongs to the id at index i.
     */
    private List<String> getClientNameList() {
	  	List<String> list = new ArrayList<String>();
			int count = mFundInfor.ClientMap.size();
	    	if (count > 0){
	        for (Object key : mFundInfor.ClientMap.keySet() ) {  
	        	FundClientInfor clientInfor = mFundInfor.ClientMap.get(key);
	        	list.add(clientInfor.Name);
	        }
    	}
   	    return list;
	}
    private List<String> getClientIdList() {
	  	List<String> list = new ArrayList<String>();
			int count = mFundInfor.ClientMap.size();
	    	if (count > 0){
	        for (Object key : mFundInfor.ClientMap.keySet() ) {  
	        	FundClientInfor clientInfor = mFundInfor.ClientMap.get(key);
	        	list.add(clientInfor.CID);
	        }
    	}
   	    return list;
	}
    
    
    /**
     * A single watcher is shared by all four fields. Only afterTextChanged acts, and it recomputes
     * the whole preview whichever field changed.
     */
    TextWatcher ChargeListener = new TextWatcher(){

		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
		}
		
		public void onTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
			
		}
		
		public void afterTextChanged(Editable s) {
			RefreshTransResult();
		}
    };
    
    
	class HolderListSelectedListener implements AdapterView.OnItemSelectedListener {
  	  public void onItemSelected(AdapterView<?> parent,
  	    View view, int pos, long id) {
  		UpdateClientId(pos);
  	  }

  	  public void onNothingSelected(AdapterView<?> parent) {
  	  }
	}
    
	// The client list has to be fetched while none is loaded
	protected Boolean NeedGetData()
	{
    	int count = mFundInfor.ClientMap.size();
    	return count <= 0 ? true: false;
	}

	@Override
    public void RetrieveAndRefreshData()
	{
		RefreshClientListData();
	}
	
	@Override
	public void RefreshData()
	{
		FillClientList();
	}
	
	private void RefreshClientListData()
	{
		// The info string is ignored, and on success the spinner is rebuilt from ClientMap.
		mDataRetriever.RetrieveClientListData(new ICallBack(){
			public void execute(String info, Boolean bError)
			{
				if (!bError)
				{
			    	FillClientList();
				}
				else
				{
					// The message means "failed to get the fund holder list".
					HandleFailedRetrievingAlert(bError, "获取基金持有人列表数据失败", null);					
				}
			}
	    });
	}
	
	private void FillClientList()
	{
    	// Does nothing when the map is empty, which leaves mClientNames and mClientIds unset.
    	int count = mFundInfor.ClientMap.size();
    	if (count > 0)
    	{
    		mClientNames = getClientNameList().toArray(new String[0]);
    		mClientIds = getClientIdList().toArray(new String[0]);
    	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
     	        android.R.layout.simple_spinner_item, mClientNames);
     	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
     	    spHolderList.setAdapter(adapter);
     	   // Loads the first holder's figures right away, and HolderListSelectedListener does the
     	   // same for later selections.
     	   UpdateClientId(0);
    	}
	}
	
    /**
     * pos indexes mClientIds. For a single-holder fund, a non-empty id from GetMainUserId replaces
     * the picked id, and then the asset figures are refreshed for whichever id remains.
     */
    private void UpdateClientId(int pos)
    {
   	    if (mClientIds.length > 0)
   	    {
		  mClientId = mClientIds[pos];
   	    }
   	    if (!IsMultiHolder()){//individual holder
	    	String cid = mFundInfor.GetMainUserId();
	    	if (!StrUtil.IsNullOrEmpty(cid) && mClientId != cid){
	    		mClientId = cid;
	    	}
	    }
   	    RefreshAssetInfor();	
    }
    
	private void SwitchTransType()
	{
		// Deposit ("0") shows the buy input and info layouts, and withdrawal ("1") shows the sell
		// ones. Each null check lets a layout that lacks a section skip it.
		LinearLayout lyInput = (LinearLayout)findViewById(R.id.layout_input_buy);
		if (lyInput != null)
		    lyInput.setVisibility(mTransTypeId=="0"?View.VISIBLE:View.GONE);
		
		lyInput = (LinearLayout)findViewById(R.id.layout_input_sell);
		if (lyInput != null)
		    lyInput.setVisibility(mTransTypeId=="1"?View.VISIBLE:View.GONE);
	
		LinearLayout lyInfor = (LinearLayout)findViewById(R.id.layout_infor_buy);
		if (lyInfor != null)
		    lyInfor.setVisibility(mTransTypeId=="0"?View.VISIBLE:View.GONE);
		
		lyInfor = (LinearLayout)findViewById(R.id.layout_infor_sell);
		if (lyInfor != null)
		    lyInfor.setVisibility(mTransTypeId=="1"?View.VISIBLE:View.GONE);
		
		RefreshTransResult();
	}
	
	private void SwitchSellWay()
	{
		RadioButton rb = (RadioButton)findViewById(R.id.chk_withCash);
		// A missing chk_withCash counts as unchecked, so the mode becomes by-share. The label
		// reads "withdraw amount:" or "withdraw share:".
		mSellWithCash = rb != null && rb.isChecked();
		TextView tv = (TextView) findViewById(R.id.tip_cashorshare);
		tv.setText(mSellWithCash ? "撤出金额：" : "撤出份额：");
		RefreshTransResult();
	}
	
	/**
	 * Builds a preview only and stores nothing. For a deposit, share = cash / price, so 1000 at
	 * 1.25 gives 800 shares. For a withdrawal by share, cash = share × price, so 400 × 1.25 gives
	 * 500. For a withdrawal by cash, the same field holds cash and share = cash / price, or 0 when
	 * price ≤ 0.
	 */
	private void RefreshTransResult()
	{
		double cash, share, price;
	if (mTransTypeId=="0") {
		EditText etNav = (EditText)findViewById(R.id.et_buy_nav);
	    EditText etCash = (EditText)findViewById(R.id.et_buy_cash);
	    price = NumUtil.ParseDecimal(etNav.getText().toString());
	    cash = NumUtil.ParseDecimal(etCash.getText().toString());
    	share = cash/price;
	    TextView tvCashRes = (TextView)findViewById(R.id.tv_buy_cashres);
	    tvCashRes.setText(NumUtil.FormatDecimal(cash,4));
	    
	    TextView tvNavRes = (TextView)findViewById(R.id.tv_buy_navres);
	    tvNavRes.setText(NumUtil.FormatDecimal(price,5));
	    
	    TextView tvShareRes = (TextView)findViewById(R.id.tv_buy_shareres);
	    tvShareRes.setText(NumUtil.FormatDecimal(share,4));
	}
	else
	{
	    EditText etNav = (EditText)findViewById(R.id.et_sell_nav);
	    EditText etShare = (EditText)findViewById(R.id.et_sell_cashorshare);
	    price = NumUtil.ParseDecimal(etNav.getText().toString());
	    share = NumUtil.ParseDecimal(etShare.getText().toString());
	    // The default reads the field as shares, and it is overwritten just below when
	    // mSellWithCash is set.
	    cash = share * price;
	    if (mSellWithCash)
	    {
		    cash = NumUtil.ParseDecimal(etShare.getText().toString());
		    share = price > 0 ? cash/price : 0;
	    }
	    TextView tvCashRes = (TextView)findViewById(R.id.tv_sell_cashres);
	    tvCashRes.setText(NumUtil.FormatDecimal(cash,4));
	    
	    TextView tvNavRes = (TextView)findViewById(R.id.tv_sell_navres);
	    tvNavRes.setText(NumUtil.FormatDecimal(price,5));
	    
	    TextView tvShareRes = (TextView)findViewById(R.id.tv_sell_shareres);
	    tvShareRes.setText(NumUtil.FormatDecimal(share,4));		
	}
}
	
	/**
	 * Market value is the fund Nav times the holder's Share, so Nav 1.2 with 1000 shares gives
	 * 1200. When GetClientInfor returns null, the text views keep their previous values.
	 */
	private void RefreshAssetInfor()
	{
		mClientInfor = mFundInfor.GetClientInfor(mClientId);
		if (mClientInfor != null)
		{
    	   double fundNav = mFundInfor.BaseInfor.Nav;
		   double marketVal = fundNav * mClientInfor.Share;
		   TextView tvHoldShare = (TextView)findViewById(R.id.tv_hold_share);
		   tvHoldShare.setText(NumUtil.FormatDecimal(mClientInfor.Share,4));
		   
		   TextView tvMarketVal = (TextView)findViewById(R.id.tv_hold_marketval);
		   tvMarketVal.setText(NumUtil.FormatDecimal(marketVal,4));
		   
		   TextView tvNav = (TextView)findViewById(R.id.tv_nav);
		   tvNav.setText(NumUtil.FormatDecimal(fundNav,5));
		}
	}

	/**
	 * Checks run in order, and each failure shows an alert and returns. A deposit needs a positive
	 * price and cash. A withdrawal by cash needs a positive cash and price with cash no more than
	 * MarketValue. A withdrawal by share needs a positive share and price with share no more than
	 * Share. The first alert asks the user to restart.
	 */
	View.OnClickListener BtnOKListener = new View.OnClickListener(){
	      public void onClick(View v) {
	    	  if (mClientInfor == null)
	    	  {
	  			new AlertDialog.Builder(mContext).setTitle("提示")
	  			.setMessage("有错误，注资不能进行，请重启程序再试试！")
	  			.setPositiveButton("确定", null)
	  			.show();    			
	  		    return;    		  	
	    	  }
	    	  double cash;
	    	  // For a deposit the share is never computed, so "0.0" is sent as the share.
	    	  double share=0;
	    	  double price;
	    	  if (mTransTypeId == "0")
	    	  {
	    	  EditText etNav = (EditText)FundClientTransNewActivity.this.findViewById(R.id.et_buy_nav);
		      EditText etCash = (EditText)FundClientTransNewActivity.this.findViewById(R.id.et_buy_cash);
		      price = NumUtil.ParseDecimal(etNav.getText().toString());
		      cash = NumUtil.ParseDecimal(etCash.getText().toString());
      	      if (price <=0 || cash <= 0)
      	      {
      	    	new AlertDialog.Builder(mContext).setTitle("提示")
      	    	.setMessage("注资金额或价格太小！")
      	    	.setPositiveButton("确定", null)
      	    	.show();    			
      	    	return;    		  	
      	      }
	    	  }
	    	  else
	    	  {
		    	  EditText etNav = (EditText)FundClientTransNewActivity.this.findViewById(R.id.et_sell_nav);
		    	  EditText etShare = (EditText)FundClientTransNewActivity.this.findViewById(R.id.et_sell_cashorshare);
		    	  price = NumUtil.ParseDecimal(etNav.getText().toString());
		    	  share = NumUtil.ParseDecimal(etShare.getText().toString());
	    		  if (mSellWithCash)
	    		  {
			    	  cash = NumUtil.ParseDecimal(etShare.getText().toString());		    	
	    	    	  if (cash <= 0 || price <=0)
	    	    	  {
	    	    		new AlertDialog.Builder(mContext).setTitle("提示")
	    	    		.setMessage("撤资金额或价格太小！")
	    	    		.setPositiveButton("确定", null)
	    	    		.show();    			
	    	    		return;    		  	
	    	    	  }
	    	    	  // This compares against the stored MarketValue, not the Nav × Share figure
	    	    	  // that RefreshAssetInfor displays.
	    	    	  if (mClientInfor.MarketValue < cash)
	    	    	  {
	    	    		  new AlertDialog.Builder(mContext).setTitle("提示")
	    	    		  .setMessage("撤出的金额超过了总资产市值，请重新输入！")
	    	    		  .setPositiveButton("确定", null)
	    	    		  .show();    			
	    	    		  return;    		  	
	    	    	  }
	    	    	  // For example, cash 500 at price 1.25 gives 400 shares.
	    	    	  share = cash/price;
	    		  }
	    		  else
	    		  {
	    	    	if (share <=0 || price <= 0)
	    	    	{
	    	    		new AlertDialog.Builder(mContext).setTitle("提示")
	    	    		.setMessage("撤出份额或价格太小！")
	    	    		.setPositiveButton("确定", null)
	    	    		.show();    			
	    	    		return;    		  	
	    	    	}
	    	    	if (mClientInfor.Share < share)
	    	    	{
	    	    		new AlertDialog.Builder(mContext).setTitle("提示")
	    	    		.setMessage("撤出的份额超过了总份额，请重新输入！")
	    	    		.setPositiveButton("确定", null)
	    	    		.show();    			
	    	    		return;    		  	
	    	    	}
	    	    	cash = share*price;
	    		  }
	    	  }
	    	  // String.valueOf gives Java double text, such as "800.0", or "1.0E7" from ten
	    	  // million upward.
	    	  final String fCash = String.valueOf(cash);
	    	  final String fShare = String.valueOf(share);
	    	  final String fPrice = String.valueOf(price);
		      // cb sends the transaction only when ConfirmActionOnItem invokes it, and it ignores
		      // its own info and bError arguments. The values captured above are the ones sent.
		      ICallBack cb = new ICallBack(){
              		public void execute(String info, Boolean bError){
		  		
		    	  mDataRetriever.AddClientTransaction(new ICallBack(){
                        public void execute(String info, Boolean bError)
                        {
		            		if (!bError){
		            			// Success marks the assets changed, toasts "success" and closes
		            			// the form. Failure only toasts "failed" and leaves the form open
		            			// for another try.
		            			SetDataEditStatus();
		        	    	    ShowToastTip("操作成功！");
		        	    	    FundClientTransNewActivity.this.finish();
		            		}
		            		else
		            		{
		            			ShowToastTip("操作失败！");
		            		}
                        }
                    },mClientId,mTransTypeId,fCash,fShare,fPrice);
         		}
		      };
	    	  ConfirmActionOnItem(null,null,"确定要操作吗？",cb);
	      }
	};
	
	/**
	 * Tells mFundInfor that asset data changed after a transaction was saved.
	 */
	private void SetDataEditStatus()
	{
		mFundInfor.OnOtherAssetChanged(true);
	}
}
