/*
 * Adds paging to club list screens. It supplies a refresh menu item and first, previous, next and
 * last items that keep mCurPage within 1 to mPageNum and call GetAndFillData, which subclasses
 * override to fetch that page. The tip title summarises the paging counters.
 */
package com.almenix.club;

import android.view.Menu;
import android.widget.TextView;

import com.almenix.MenuItemDefine;
import com.almenix.R;

import java.util.ArrayList;
import java.util.List;

public class ClubPagedActivity extends ClubActivity {

	@Override
	public void RetrieveAndRefreshData(){
		GetAndFillData();
	}

	@Override
	protected List<MenuItemDefine> GetOptionMenus(){
		List<MenuItemDefine> menus = new ArrayList<MenuItemDefine>(); 

		menus.add(new MenuItemDefine(0, ITEM_REFRESH, 0, "刷新", R.drawable.ic_refresh_48));

		// 每个翻页项单独成组，以便分别启用或禁用
		menus.add(new MenuItemDefine(5, ITEM_PAGE_FIRST, 5, "首页", R.drawable.ic_page_first_48));
		menus.add(new MenuItemDefine(6, ITEM_PAGE_PREVIOUS, 6, "上页", R.drawable.ic_page_prev_48));
		menus.add(new MenuItemDefine(7, ITEM_PAGE_NEXT, 7, "下页", R.drawable.ic_page_next_48));
		menus.add(new MenuItemDefine(8, ITEM_PAGE_LAST, 8, "尾页", R.drawable.ic_page_last_48));

		return menus;
	}
	
	@Override
	protected void UpdateMenuStatus(Menu menu){
		int curPage = mCurPage;
		// Example: with mCurPage 1 and mPageNum 3, first and previous are disabled while next and
		// last are enabled. With mPageNum 1, all four are disabled.
		menu.setGroupEnabled(5, curPage > 1);
		menu.setGroupEnabled(6, curPage > 1);
		menu.setGroupEnabled(7, curPage < mPageNum);
		menu.setGroupEnabled(8, curPage < mPageNum);
	}
	
	@Override
    protected boolean onMenuClicked(int id){
		switch(id){
		case ITEM_PAGE_FIRST:
			// A page is fetched only when the page actually changes; at the first or last page the
			// click does nothing.
			if(mCurPage > 1){
				mCurPage = 1;
				GetAndFillData();
			}
			break;
		case ITEM_PAGE_PREVIOUS:
			if(mCurPage > 1){
				mCurPage = mCurPage -1;
				GetAndFillData();
			}
			break;
		case ITEM_PAGE_NEXT:
			if(mCurPage < mPageNum){
				mCurPage = mCurPage + 1;
				GetAndFillData();
			}
			break;
		case ITEM_PAGE_LAST:
			if(mCurPage < mPageNum){
				mCurPage = mPageNum;
				GetAndFillData();
			}
			break;
		default:
			break;
		}
	   	// Every id, whether it is a paging item or not, is also passed to the base handler.
	   	return super.onMenuClicked(id);
	}
	
	/**
	 * Empty here, so paging fetches nothing until a subclass overrides this method.
	 */
	protected void GetAndFillData(){
	}
	
	@Override
	protected void SetTipTitle(){
		TextView itemsTitleView = (TextView)findViewById(R.id.tiptitle);
        if(itemsTitleView != null)
		{
			itemsTitleView.setText(GetTipTitle());
        }
	}

	@Override
	protected String GetTipTitle() {
		// Example: 3 pages, current page 2, 10 per page and 25 items fill the four numbers in that
		// order.
		return "总 " + mPageNum + " 页，当前第 " + mCurPage + " 页，每页 " + mPerPage + " 条，共 " + mTotalNum + " 条";
	}
}
