/*
 * Shows a paged list of articles shared by members of club mCid, with an optional class filter.
 * Every activation fetches again, because NeedGetData always returns true. On a successful,
 * non-empty result, FillArticleList builds rows from getArticleList for the current page, keeps
 * them in mCurListData and opens an article by its id when tapped. Club managers get a
 * context-menu delete, which confirms through DeleteItemById, calls DeleteClubArticle, reloads on
 * success and shows a toast with the outcome.
 */
package com.almenix.club;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almenix.MenuItemDefine;
import com.almenix.R;
import com.almenix.util.ICallBack;
import com.almenix.util.IMenuCallBack;
import com.almenix.util.StrUtil;
import com.almenix.util.UIUtil;

import java.util.List;
import java.util.Map;

public class ClubArticleListActivity extends ClubPagedActivity {
  
	/**
	 * An empty value means all classes; it is passed as the class argument of each retrieval.
	 */
	private String mClass="";

	public ClubArticleListActivity() {
		 mSubTitle = "成员共享文章";
	}
	
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_club_articlelist, CB_PublisherActivity.class.getSimpleName(),this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that long-pressing a row reaches AttachContextMenu.
		RegisterListViewContextMenu(R.id.listview);
		// 填充分类列表
        ArticleClassList=GetArticleClassList();
        // Index-aligned with ArticleClassList, which ShowArticleClassMenu depends on when it maps
        // a choice back to a class id.
        ArticleClassNameList=GetArticleClassNameList();
	}

	@Override
	protected Boolean NeedGetData() {
		// No cache check: every call asks for a fresh fetch.
		Boolean bNeedGet=true;
        return bNeedGet;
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
    	RetrieveClubArticleList(new ICallBack(){
			@Override
			public void execute(String result,Boolean failed) {
				// A failed or empty result leaves the current list and tips unchanged, with no
				// alert.
				if(!failed && !StrUtil.IsNullOrEmpty(result)) {
			         FillArticleList();
				}
			}
    	},mCid,"",mClass,mCurPage,mPerPage);
    }
	
	private void FillArticleList() {
		SetTipTitle();
		
        TextView tvEmptyTip=(TextView)findViewById(R.id.emptytip);
		
		ListView lv = (ListView) findViewById(R.id.listview);
        List<Map<String, Object>> list = getArticleList(mCurPage,mPerPage);
        
        // Kept for onContextItemSelected, which maps a menu position to a row's id and title.
        mCurListData = list;
        Boolean bValidData=(list==null || list.size()<=0)?false:true;
        if(bValidData) {
	        // Now create a simple adapter and set it to display
	        SimpleAdapter adapter = new SimpleAdapter(this,list, R.layout.item_club_articlelist,
	        		            new String[] {"img","id","title","username","classname","srcname","addtime"},
	        		            new int[]{R.id.img,R.id.id,R.id.title,R.id.username,R.id.classname,R.id.srcname,R.id.addtime});
	        lv.setTextFilterEnabled(true);
	        lv.setAdapter(adapter);

	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
			    public void onItemClick(AdapterView<?> av, View view, int index, long id)
		        {
			  		TextView tv = (TextView)view.findViewById(R.id.id);
			  		String strId = tv.getText().toString();
		            // The article id from the row's id view is passed as-is to the inherited
		            // loader.
		            LoadArticleContentActivity(strId);
		        }
		    });
        } else {
	         // An empty page also triggers HandleDataEmptyTip, in addition to the empty-view tip
	         // set below.
	         HandleDataEmptyTip("没有获取到数据",null);
        }

        UIUtil.ShowHideListView(lv,tvEmptyTip,R.string.emptytip_clubmemberarticle,bValidData);
	}

	@Override
	protected List<MenuItemDefine> GetOptionMenus()
	{
		List<MenuItemDefine> defMenus=super.GetOptionMenus();
		
	    // 只有俱乐部有文章类别时，才添加选择类别菜单项
        Map<String,String> classList=App.getClubArticleClassList();
        if(classList.size()>0) {
			defMenus.add(new MenuItemDefine(1,103, 1,"选择类别", R.drawable.ic_client_48));	
        }
        return defMenus;
	}

	@Override
	protected boolean onMenuClicked(int itemId)
	{
	  boolean bHandled=false;
	  switch (itemId) {
		  case 103:
			  ShowArticleClassMenu();
			  return true;
	  }
	  if(!bHandled) {
	    bHandled=super.onMenuClicked(itemId);
	  }
	  return bHandled;
	}
	
	public void ShowArticleClassMenu() {
	    List<String> tmpList=ArticleClassNameList;
	    
	    int iCount=tmpList.size();
	    // With no class names, the chooser is not shown.
	    if(iCount<=0) return;
	    final String[] classItems=new String[tmpList.size()+1];
	    classItems[0]="所有类别";
    	for(int i=0;i<iCount;i++) {
    		classItems[i+1]=tmpList.get(i);
    	}
    	 ShowMenuDlg(classItems,new IMenuCallBack() {
 			public void execute(int iValue,Object item) {
 				// The page resets to 1 so the chosen class is listed from its first page.
 				mCurPage=1;      // 重置
 				switch (iValue) {
 				case 0:
 					mClass="";
 					GetAndFillArticleList();
 	 				break;
 				default:
 					// A choice n, for n of 1 or more, picks ArticleClassList index n-1, because
 					// slot 0 is "all classes".
 					mClass=ArticleClassList.get(iValue-1);
 				    GetAndFillArticleList();
 				}  
 			}
        });
	}

	@Override
	protected void GetAndFillData() {
	    GetAndFillArticleList();
	}
	
	@Override
	protected void AttachContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
        // Only managers of the current club get a delete item; other users get an empty context
        // menu.
        if(mClubInfor.IsManager) {
            menu.add(0, ITEM_DELETE, 0, "删除文章");
        }
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		boolean bHandled=false;
		// The row position comes straight from AdapterContextMenuInfo and indexes mCurListData.
		AdapterView.AdapterContextMenuInfo itemInfo = ( AdapterView.AdapterContextMenuInfo )item.getMenuInfo();
		if(mCurListData==null) return false;
		Map<String, Object> dataItem=mCurListData.get(itemInfo.position);
		final String selItemId= dataItem.get("id").toString();
		final String selItemTitle= dataItem.get("title").toString();

		switch (item.getItemId()) {
		case ITEM_DELETE:
			// After confirmation, DeleteClubArticle runs with mCid, an empty second argument and
			// the article id; success refetches the current page, and a toast reports the outcome
			// either way.
			DeleteItemById(selItemId,selItemTitle,new ICallBack() {
			@Override
			   public void execute(String result,Boolean failed) {
			       DeleteClubArticle(new ICallBack() {
			           public void execute(String result,Boolean failed) {
			               if(!failed) {
			                   RetrieveAndRefreshData();
			               }
			               ShowToastTip(failed?"删除文章失败！":"删除文章成功！");
			           }
			         },mCid,"",selItemId);
			       }
			});
			bHandled=true;
			break;
        }
		
		// Menu items not handled here fall through to the base class.
		if(!bHandled) {
		  bHandled=super.onContextItemSelected(item);
		}
		return bHandled;
	}
}
