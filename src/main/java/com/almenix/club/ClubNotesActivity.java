/*
 * Shows the club message board as a web page and adds an option-menu item that loads the
 * add-message page. Menu ids go to LoadNavPage first, and ids it does not handle fall through to
 * the base class.
 */
package com.almenix.club;

import android.os.Bundle;

import com.almenix.MenuItemDefine;
import com.almenix.R;

import java.util.List;

public class ClubNotesActivity extends ClubWebActivity {

	/**
	 * Of these ids, LoadNavPage matches only ITEM_RETURN, which finishes the activity.
	 */
	protected final int ITEM_RETURN = 2;
	protected final int ITEM_NAV = 3;
	protected final int ITEM_ASSET = 4;
	protected final int ITEM_RATE = 5;
	
	boolean mAfterEdit = false;
	
	public ClubNotesActivity(){
    	mSubTitle = "成员留言";
    }

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_club_articlecontent, ClubNotesActivity.class.getSimpleName(), this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onNormalActivated(){
		// While mAfterEdit is false, reactivation keeps the page already loaded.
		if(mAfterEdit){
			Load(GetHomeUrl());
		}
	}

	@Override
	protected List<MenuItemDefine> GetOptionMenus(){
		List<MenuItemDefine> menus = super.GetOptionMenus();
		
		menus.add(new MenuItemDefine(0, ITEM_NEW, 2, "添加留言", R.drawable.ic_message_add_48));

		return menus;
	}
	
	@Override
    protected boolean onMenuClicked(int id){
	   	boolean bRes = LoadNavPage(id);
	   	// Because || short-circuits, the base handler runs only when LoadNavPage returns false.
	   	return bRes || super.onMenuClicked(id);
	}
	
	@Override
	public String GetHomeUrl(){
		// Both URLs join App.getHost() with a path string resource and pass the result through
		// GetClubNavUrl.
		return GetClubNavUrl(App.getHost() + getString(R.string.url_club_noteslist));
	}
	

	public String GetNewUrl(){
		String url = App.getHost() + getString(R.string.url_club_addnote);
		return GetClubNavUrl(url);
	}
	
	
	public boolean LoadNavPage(int id){
		boolean bRes = true;
		switch(id){
		case ITEM_REFRESH:
			Load(GetHomeUrl());
			break;
		case ITEM_NEW:
			Load(GetNewUrl());
			break;
		case ITEM_RETURN:
			this.finish();
			break;
		default:
			bRes = false;
			break;
		}
		return bRes;
	}
}
