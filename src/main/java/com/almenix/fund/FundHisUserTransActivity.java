/*
 * Shows a fund's cash movement history as a web page, optionally filtered by one holder. The first
 * URL takes the holder id from the intent's cid value. OnCreated copies the holder records and
 * their names from mFundInfor, and the choose-holder menu item appears only when there is at least
 * one holder. ShowClientsMenu lists an all-holders entry followed by the names and reloads the
 * page for the choice.
 */
package com.almenix.fund;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.util.IMenuCallBack;

import java.util.List;

public class FundHisUserTransActivity extends UFundWebActivity {
	//-------------------------------------------------
	// Constructor
	//-------------------------------------------------
	public FundHisUserTransActivity(){
		this.mSubTitle = "资金变动历史";
	}
	
	//-------------------------------------------------
	// OnContructing Interface Methods and Method
	//-------------------------------------------------
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(FundHisUserTransActivity.class.getSimpleName(), this);
	}
	
	//-------------------------------------------------
	// OnContructed Interface Methods and Method
	//-------------------------------------------------	
	@Override
	protected void OnCreated(){
		super.OnCreated();
		ClientList = mFundInfor.GetClientList();
		ClientNameList = mFundInfor.GetClientNameList();
	}

	//-------------------------------------------------
	// Interface Methods
	//-------------------------------------------------	
	@Override
	public String GetPreloadUrl()
	{
		String url = GetFundHistoryUrl(getString(R.string.url_fund_history_usertrans)
				,null, null, null, GetIntentValue("cid"));
		return url;
	}
	
	public String GetUrl(String cid)
	{
		String url = GetFundHistoryUrl(getString(R.string.url_fund_history_usertrans)
				,null, null, null, cid);
		return url;
	}
	
	@Override
	protected Boolean NeedGetData() {
		// Retrieval is needed only while mFundInfor.ClientMap has no entries.
		int count = mFundInfor.ClientMap.size();
		return count<=0 ? true : false;
	}
	
	@Override
	public void RetrieveAndRefreshData() {
		RefreshClientListData();
	}
	
	//=============================================
	// Override Option Menu
	//=============================================
	@Override
	protected List<MenuItemDefine> GetOptionMenus(){
		List<MenuItemDefine> menus = super.GetOptionMenus();
		// Added only if holders exist; ShowClientsMenu also returns without a dialog when the name
		// list is empty.
		if(ClientList.size()>0)
			menus.add(new MenuItemDefine(1, 103, 1, "选择持有人", R.drawable.ic_client_48));
		return menus;
	}	

	@Override
	protected boolean onMenuClicked(int id){
		switch(id){
			case 103: // choose client
				ShowClientsMenu();
				break;
			
		}
		return super.onMenuClicked(id);
	}
	
	
	//-------------------------------------------------
	// Menu
	//-------------------------------------------------
	public void ShowClientsMenu(){
		if(ClientNameList!=null && ClientNameList.size()>0){
			// One slot more than the names, because index 0 is the all-holders entry.
			String[] CLItems = new String[ClientNameList.size()+1];
			CLItems[0] = "所有持有人";
			for(int i=0;i<ClientNameList.size();i++){
				CLItems[i+1] = ClientNameList.get(i);
			}
			
			ShowMenuDlg(CLItems, new IMenuCallBack(){
				@Override
				public void execute(int id, Object value){
					switch(id){
						case 0:
							// "All holders" loads the page without a cid.
							Load(GetUrl(null));
							break;
							
						default:
							// Menu index id maps to ClientList index id-1, so the names and
							// records must share the same order; choosing the second entry loads
							// the first holder's cid.
							FundClientInfor client = ClientList.get(id-1);
							String url = GetUrl(client.CID);
							Load(url);
							break;
					}
				}
			});
		}
	}
}
