/*
 * Web frame activity for the club section: onCreate calls LoadHomePage, and GetHomePage builds the
 * address from App's host plus a string-resource path. GetOptionMenus defines seven menu entries,
 * four with first argument 0 and three with 1, and onMenuClicked finishes the activity for the
 * exit entry before passing every id to the base handler.
 */
package com.almenix;

import android.os.Bundle;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

public class ClubWebActivity extends WebFrameActivity 
{

	@Override
	protected void RegisterActivityOverride() 
	{
		RegisterActivity(ClubWebActivity.class.getSimpleName(), this);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LoadHomePage();
	}
	
	@Override
	public String GetHomePage()
	{
		// The resource holds only a path, so the host must be prefixed here.
		return App.getHost() + getString(R.string.url_club_home);
	}	

	@Override
	protected List<MenuItemDefine> GetOptionMenus() 
	{
		List<MenuItemDefine> menuList = new ArrayList<MenuItemDefine>() ;
		menuList.add(new MenuItemDefine(0, Menu.FIRST + 1,   
				Menu.NONE, "市场估值", android.R.drawable.ic_menu_add)); 
		menuList.add(new MenuItemDefine(0, Menu.FIRST + 2, 
				Menu.FIRST, "我的基金", android.R.drawable.ic_menu_add)); 
		menuList.add(new MenuItemDefine(0, Menu.FIRST + 3, 
				Menu.FIRST+1, "基金龙虎榜", android.R.drawable.ic_menu_edit)); 
		menuList.add(new MenuItemDefine(0, Menu.FIRST + 4,   
				Menu.FIRST+2, "投资俱乐部", android.R.drawable.ic_menu_save)); 
		menuList.add(new MenuItemDefine(1, Menu.FIRST+5,    
				Menu.FIRST+3, "选项设置", android.R.drawable.ic_menu_delete)); 
		menuList.add(new MenuItemDefine(1, Menu.FIRST+6,   
				Menu.FIRST+4, "关于...", R.drawable.ic_refresh_48)); 
		menuList.add(new MenuItemDefine(1, Menu.FIRST+7,   
				Menu.FIRST+5, "退出", R.drawable.ic_refresh_48)); 	
		
		return menuList;
	}
	
	@Override
	protected boolean onMenuClicked(int menuId)
	{
		switch (menuId)
		{
		// Menu.FIRST + 7 is the id given to the "退出" entry; after finish() the id still reaches
		// the base handler.
		case Menu.FIRST + 7:
			finish();
			break;
		default:
			break;
		}
		
		// Every id, handled here or not, is also passed to the base class, whose result is
		// returned.
		return super.onMenuClicked(menuId);
	}
}
