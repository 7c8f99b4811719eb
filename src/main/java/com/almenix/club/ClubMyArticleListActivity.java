package com.almenix.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almenix.AlmeNixApp;
import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.util.ArticleContentActivity;
import com.almenix.util.ICallBack;
import com.almenix.util.IMenuCallBack;
import com.almenix.util.StrUtil;
import com.almenix.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a paged list of the current user's articles in the club, optionally filtered by article
 * class. Every activation fetches through RetrieveClubArticleList with the club id, the user id,
 * the class, the page and the page size. The callback then builds rows from
 * mClubInfor.GetMyArticleList for the current page. Tapping a row opens the article in
 * ArticleContentActivity. The context menu deletes an article and fetches again, and picking a
 * class restarts at page 1.
 */
public class ClubMyArticleListActivity extends ClubPagedActivity {

	public ClubMyArticleListActivity() {
		mSubTitle = "我的文章";
	}

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_club_articlelist,
				ClubMyArticleListActivity.class.getSimpleName(), this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RegisterListViewContextMenu(R.id.listview);
		// The class ids and names are loaded once and used by the same index: the menu displays
		// names, and the chosen position picks the id.
		ArticleClassList = GetArticleClassList();
		ArticleClassNameList = GetArticleClassNameList();
	}

	/**
	 * An empty string requests articles of all classes.
	 */
	private String mClass = "";

	@Override
	protected Boolean NeedGetData() {
		return true;
	}

	@Override
	public void RetrieveAndRefreshData() {
		GetAndFillArticleList();
	}

	@Override
	public void RefreshData() {
		FillArticleList();
	}

	private void GetAndFillArticleList() {
		ICallBack cb = new ICallBack() {
			@Override
			public void execute(String result, Boolean errorFlag) {
				// On a failed or empty result the list is left as it was, and no message is shown.
				if (!errorFlag && !StrUtil.IsNullOrEmpty(result)) {
					FillArticleList();
				}
			}
		};
		RetrieveClubArticleList(cb, mCid, mUid, mClass, mCurPage, mPerPage);
	}

	private void FillArticleList() {
		SetTipTitle();

		final AlmeNixApp app = App;
		TextView tvEmptyTip = (TextView) this.findViewById(R.id.emptytip);
		ListView lv = (ListView) this.findViewById(R.id.listview);

		boolean isValid = false;
		List<Map<String, Object>> listData = getArticleList();
		mCurListData = listData;
		if (listData != null && listData.size() > 0)
			isValid = true;

		if (isValid) {

			SimpleAdapter listItemAdapter = new SimpleAdapter(
					this,
					listData,
					R.layout.item_club_articlelist,
					new String[] { "img", "id", "title", "username",
							"classname", "srcname", "addtime" },
					new int[] { R.id.img, R.id.id, R.id.title, R.id.username,
							R.id.classname, R.id.srcname, R.id.addtime });
			// 添加并且显示
			lv.setTextFilterEnabled(true);
			lv.setAdapter(listItemAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The article id comes from the row's id view and goes into the mini content
					// page's query with the club id as accid.
					TextView idView = (TextView) view.findViewById(R.id.id);
					String aid = idView.getText().toString();

					String url = app.getHost()
							+ "/Club/Club_ArticleContentMini.aspx?accid="
							+ mCid + "&id=" + aid;
					LoadArticleContentActivity(url);
				}
			});
		}
		UIUtil.ShowHideListView(lv, tvEmptyTip, R.string.emptytip_myclubarticle,
				isValid);
	}

	private List<Map<String, Object>> getArticleList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Cached articles are looked up by the page number as a string, so the page fetched and
		// the page read must agree.
		List<ArticleInfor> articleList = mClubInfor.GetMyArticleList(Integer
				.toString(mCurPage));

		if (articleList != null) {
			int num = articleList.size();
			// Rows are numbered across pages: page 3 with 10 per page starts at 21, giving titles
			// like "21. …". That prefixed title is also what the delete confirmation receives.
			int startIndex = (mCurPage - 1) * mPerPage + 1;
			for (int i = 0; i < num; ++i) {
				ArticleInfor infor = articleList.get(i);

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", infor.ID);
				map.put("title", startIndex++ + ". " + infor.Title);
				map.put("username", infor.UserName);
				map.put("classname", "[" + infor.ClassName + "]");
				map.put("addtime", infor.AddTime);
				map.put("srcname", infor.SrcName);
				map.put("img", R.drawable.ic_article_24);
				list.add(map);
			}
		}
		return list;
	}
	@Override
	protected List<MenuItemDefine> GetOptionMenus() {
		List<MenuItemDefine> menuList = super.GetOptionMenus();
		
		Map<String, String> classList = App.getClubArticleClassList();
		// The class menu item appears only when the app holds at least one article class.
		if (classList.size() > 0) {
			menuList.add(new MenuItemDefine(1,
					103, 1, "选择类别",
					R.drawable.ic_client_48));
		}
		return menuList;
	}
	
	@Override
	protected boolean onMenuClicked(int featureId) {
		boolean flag = false;
		switch (featureId) {
		case 103:
			ShowArticleClassMenu();
			flag = true;
			break;
		default:
			flag = super.onMenuClicked(featureId);
			break;

		}
		return flag;
	}

	public void ShowArticleClassMenu() {
		List<String> classList = ArticleClassNameList;
		int num = classList.size();
		if (num <= 0)
			return;

		// Slot 0 is "all classes", so the menu is one longer than the name list, and selection k
		// maps to ArticleClassList.get(k - 1); picking item 2 uses the id at index 1.
		String[] strArray = new String[classList.size() + 1];
		strArray[0] = "所有类别";
		for (int i = 0; i < num; ++i) {
			strArray[i + 1] = classList.get(i);
		}

		ShowMenuDlg(strArray, new IMenuCallBack() {
			@Override
			public void execute(int selectItem, Object result) {
				// A new filter always starts from its first page, because the old page number may
				// not exist in the filtered list.
				mCurPage = 1;
				switch (selectItem) {
				case 0:
					mClass = "";
					GetAndFillArticleList();
					break;
				default:
					mClass = ArticleClassList.get(selectItem - 1);
					GetAndFillArticleList();
					break;
				}
			}
		});

	}

	@Override
	protected void GetAndFillData() {
		GetAndFillArticleList();
	}

	@Override
	protected void AttachContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Every row offers deletion, with no role check, since all listed articles are the user's
		// own.
		menu.add(Menu.NONE, ITEM_DELETE, Menu.NONE, "删除文章");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (mCurListData == null)
			return false;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The menu position indexes mCurListData, which holds the rows the adapter was built from.
		Map<String, Object> dataItem = mCurListData.get(info.position);

		// 读取aid
		String selItemId = dataItem.get("id").toString();
		// 读取标题
		String selItemTitle = dataItem.get("title").toString();

		switch (item.getItemId()) {
		case ITEM_DELETE: {
			DeleteItemById(selItemId, selItemTitle, new ICallBack() {
				@Override
				public void execute(String result, Boolean errorFlag) {
					DeleteClubArticle(new ICallBack() {
						@Override
						public void execute(String result, Boolean errorFlag) {
							if (!errorFlag) {
								RetrieveAndRefreshData();
							}
							// The toast reports either outcome, and the list is fetched again only
							// after a successful delete.
							ShowToastTip(errorFlag ? "删除文章失败！" : "删除文章成功！");
						}
					}, mCid, mUid, selItemId);
				}
			});
		}
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void LoadArticleContentActivity(String url) {
		Intent intent = new Intent();
		intent.setClass(this, ArticleContentActivity.class);
		Bundle b = new Bundle();
		b.putString("url", url);
		intent.putExtras(b);
		this.startActivity(intent);
	}
}
