/*
 * Serves as a base for fund pages that show data a page at a time. Its menu has a refresh item and
 * first, previous, next and last items. Page moves change mCurPage within 1 to mPageNum and then
 * call GetAndFillData, the hook subclasses override to load that page. UpdateMenuStatus greys out
 * moves that cannot go anywhere, and the tip title reports the paging counters.
 */
package com.almenix.fund;

import android.view.Menu;
import android.widget.TextView;

import com.almenix.MenuItemDefine;
import com.almenix.R;

import java.util.ArrayList;
import java.util.List;

public class FundPagedActivity extends UFundActivity {

	@Override
	public void RetrieveAndRefreshData() {
		GetAndFillData();
	}

	@Override
	protected List<MenuItemDefine> GetOptionMenus() {
		List<MenuItemDefine> items = new ArrayList<MenuItemDefine>();
		items.add(new MenuItemDefine(0, ITEM_REFRESH, 0,
				"刷新", R.drawable.ic_refresh_48));
		items.add(new MenuItemDefine(1, ITEM_PAGE_FIRST, 1,
				"首页", R.drawable.ic_page_first_48));
		items.add(new MenuItemDefine(2, ITEM_PAGE_PREVIOUS, 2,
				"上页", R.drawable.ic_page_prev_48));
		items.add(new MenuItemDefine(3, ITEM_PAGE_NEXT, 3,
				"下页", R.drawable.ic_page_next_48));
		items.add(new MenuItemDefine(4, ITEM_PAGE_LAST, 4,
				"尾页", R.drawable.ic_page_last_48));

		return items;
	}

	protected void UpdateMenuStatus(Menu menu) {
		int curPage = mCurPage;

		// Groups 1 to 4 match the first argument given to the paging items in GetOptionMenus. For
		// example, page 1 of 3 disables first and previous and enables next and last.
		menu.setGroupEnabled(1, curPage > 1);
		menu.setGroupEnabled(2, curPage > 1);
		menu.setGroupEnabled(3, curPage < mPageNum);
		menu.setGroupEnabled(4, curPage < mPageNum);
	}

	@Override
	protected boolean onMenuClicked(int menuId) {
		switch (menuId) {
		case ITEM_PAGE_FIRST:
			// Each move is guarded, so a click at a bound fetches nothing. For example, with
			// mCurPage 3 and mPageNum 5, previous gives 2 and last gives 5.
			if (mCurPage > 1) {
				mCurPage = 1;
				GetAndFillData();
			}
			break;
		case ITEM_PAGE_PREVIOUS:
			if (mCurPage > 1) {
				mCurPage -= 1;
				GetAndFillData();
			}
			break;
		case ITEM_PAGE_NEXT:
			if (mCurPage < mPageNum) {
				mCurPage += 1;
				GetAndFillData();
			}
			break;
		case ITEM_PAGE_LAST:
			if (mCurPage < mPageNum) {
				mCurPage = mPageNum;
				GetAndFillData();
			}
			break;
		}
		// The base handler always runs too, which is where ITEM_REFRESH is left to be handled.
		return super.onMenuClicked(menuId);
	}

	/**
	 * Empty by default; subclasses fill it to fetch and show page mCurPage.
	 */
	protected void GetAndFillData() {
	}

	protected void SetTipTitle() {
		TextView itemsTitleView = (TextView) findViewById(R.id.tiptitle);
		// Layouts without a tiptitle view are skipped without error.
		if (itemsTitleView != null)
			itemsTitleView.setText(GetTipTitle());
	}

	protected String GetTipTitle() {
		return "总 " + mPageNum + " 页，当前第 " + mCurPage + " 页，每页 " + mPerPage
				+ " 条，共 " + mTotalNum + " 条";
	}
}
