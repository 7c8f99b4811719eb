/*
 * Shows a paged list of club submission articles, which can be opened without logging in. Each
 * page's articles are cached in the app under the page number as a string, and a fetch is needed
 * only when that page's cache is empty. GetAndFillArticleList requests the current page with the
 * class filter mClass; on success, FillArticleList reads the cache back and numbers the rows
 * continuously across pages. Tapping a row builds a content URL and opens ArticleContentActivity.
 * When the club has article classes, an extra menu item lets the user pick a class, which resets
 * to page 1 and fetches again.
 */
package com.almenix.club;

import android.content.Intent;
import android.os.Bundle;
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

public class CB_PublisherActivity extends ClubPagedActivity {
    /**
     * An empty value means all classes; ShowArticleClassMenu sets it, and every retrieval passes
     * it.
     */
    private String mClass="";
	public CB_PublisherActivity() {
		 mNeedLogin=false;
	     mRedirectToLogin=false;
	     mSubTitle = "俱乐部投稿";
	}
	
	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_club_articlelist, CB_PublisherActivity.class.getSimpleName(),this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // 填充分类列表
        ArticleClassList=GetArticleClassList();
        ArticleClassNameList=GetArticleClassNameList();
	}
		
	@Override
	protected Boolean NeedGetData() {
		// 本地没有缓存数据时才需要获取
		Boolean bNeedGet=false;
	    // The cache key is the page number as text, so page 3 is looked up as "3".
	    List<ArticleInfor> list = App.GetClubShareArticles(Integer.toString(mCurPage));
	    if(list==null || list.size()<=0) bNeedGet=true;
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
		RetrieveClubShareArticleList(new ICallBack(){
			@Override
			public void execute(String result,Boolean failed) {
				// An empty result counts as a failure here, so it raises the same alert as a
				// failed request.
				if(!failed && !StrUtil.IsNullOrEmpty(result)) {
			         FillArticleList();
				} else {
					HandleFailedRetrievingAlert(failed,"获取俱乐部投稿列表失败",null);
				}
			}
    	},mClass,mCurPage,mPerPage);
    }
	
	private void FillArticleList() {
		SetTipTitle();
		
		TextView tvEmptyTip=(TextView)findViewById(R.id.emptytip);
		
        ListView lv = (ListView) findViewById(R.id.listview);
        
        final AlmeNixApp iApp = App;

        List<Map<String, Object>> list = getArticleList();
        
        Boolean bValidData=(list==null || list.size()<=0)?false:true;
        if(bValidData) {
	        // Now create a simple adapter and set it to display
	        SimpleAdapter adapter = new SimpleAdapter(this,list, R.layout.item_club_articlelist,
	        		            new String[] {"img","id","title","username","classname","srcname","addtime"},
	        		            new int[]{R.id.img,R.id.id,R.id.title,R.id.username,R.id.classname,R.id.srcname,R.id.addtime});
	        lv.setTextFilterEnabled(true);
	        lv.setAdapter(adapter);
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> av, View view, int index, long id) {
	        		TextView tv = (TextView)view.findViewById(R.id.id);
	        		String strId = tv.getText().toString();

	        	    // Built from the app host, the club id mCid and the tapped article id, passed
	        	    // as the accid and id query parameters.
	        	    String strArticleMiniUrl=iApp.getHost()+"/Club/Club_ArticleContentMini.aspx?accid="+mCid+"&id="+strId;
				    LoadArticleContentActivity(strArticleMiniUrl);
                }
            });
        }
        
        UIUtil.ShowHideListView(lv,tvEmptyTip,R.string.emptytip_clubpublisher,bValidData);
	}
	
	private List<Map<String, Object>> getArticleList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        List<ArticleInfor> articleList = App.GetClubShareArticles(Integer.toString(mCurPage));
        
        int iStep=1;
        // A missing cache gives an empty list, which makes FillArticleList show the empty tip.
        if(articleList==null) return list;
        int iCount=articleList.size();
        // 序号从当前页的第一条开始连续编号
        int iIndex=(mCurPage-1)*mPerPage+iStep;
        for(int i=0;i<iCount;i++) {
        	ArticleInfor blog=articleList.get(i);
            Map<String, Object> map = new HashMap<String, Object>();                           
            map.put("id",blog.ID);
            map.put("title",Integer.toString(iIndex)+". "+blog.Title);
            map.put("username",blog.UserName);
            map.put("classname","["+blog.ClassName+"]");
            map.put("addtime",blog.AddTime);
            map.put("srcname",blog.SrcName);
            map.put("img", R.drawable.ic_article_24);
            list.add(map);
            iIndex+=iStep;
        }
        return list;
	}

	@Override
	protected void GetAndFillData() {
	    GetAndFillArticleList();
	}

	@Override
	protected void LoadArticleContentActivity(String strArticleMiniUrl)
	{
		Intent intent = new Intent();
		intent.setClass(this,ArticleContentActivity.class);
		
		Bundle bundle = new Bundle();               
		// The content activity receives the full URL under the "url" key.
		bundle.putString("url", strArticleMiniUrl);             
        intent.putExtras(bundle);
        
		startActivity(intent); 
	}
	
	@Override
	protected List<MenuItemDefine> GetOptionMenus()
	{
		List<MenuItemDefine> defMenus=super.GetOptionMenus();
		
	    // 只有俱乐部有投稿类别时，才添加选择类别菜单项
		final AlmeNixApp iApp = App;
        Map<String,String> classList=iApp.getClubArticleClassList();
        // Menu id 103 is added only when the app's club article class map is non-empty.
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
			  // Id 103 returns true at once; any other id is left to the base class.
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
	    // With no class names, no dialog is shown.
	    if(iCount<=0) return;
	    // Slot 0 holds "all classes", so a dialog choice n maps to ArticleClassList index n-1.
	    final String[] classItems=new String[tmpList.size()+1];
	    classItems[0]="所有类别";
    	for(int i=0;i<iCount;i++) {
    		classItems[i+1]=tmpList.get(i);
    	}
    	 ShowMenuDlg(classItems,new IMenuCallBack() {
 			public void execute(int iValue,Object item) {
 				// The page resets to 1 before fetching, so a new filter always starts at its first
 				// page.
 				mCurPage=1;      // 重置
 				switch (iValue) {
 				case 0:
 					mClass="";
 					GetAndFillArticleList();
 	 				break;
 				default:
 					mClass=ArticleClassList.get(iValue-1);
 				    GetAndFillArticleList();
 				}    
 			}
        });
	}
}
