/*
 * Shows a paged list of daily fund notes and opens one of them in an article viewer when its row
 * is tapped. Fetching goes through mDataRetriever for the current mCurPage and mPerPage. On
 * success the list is rebuilt from mFundInfor's cached notes for that page, which is also what
 * NeedGetData checks to decide whether a fetch is needed. Each row carries the note id in a view,
 * and a tap reads that id to build the content URL.
 */
package com.almenix.fund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.almenix.R;
import com.almenix.club.ArticleInfor;
import com.almenix.util.ArticleContentActivity;
import com.almenix.util.ICallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundDailyNoteActivity extends FundPagedActivity {
    
    @Override
    protected void RegisterActivityOverride( ){
        RegisterActivity( R.layout.view_fund_notelist,
                FundDailyNoteActivity.class.getSimpleName( ), this );
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        // The first page is fetched on creation without consulting NeedGetData, so opening the
        // screen always requests fresh data.
        GetAndFillArticleList();
    }
    
    @Override
    protected Boolean NeedGetData( ) {
        // A fetch is needed only when the cache holds no notes for the current page; any cached
        // row, even one, skips the request.
        List<Map<String, Object>> listData = getArticleList( );
        return listData != null && listData.size( ) > 0 ? 
            false : true;
    }

    @Override
    protected void GetAndFillData( ) {
        GetAndFillArticleList();
    }
    
    private void GetAndFillArticleList( ){
        
        mDataRetriever.RetrieveFundDailyNotes( new ICallBack( ) {
            @Override
            public void execute( String result, Boolean failed ){
                if( !failed ){
                    FillArticleList();                	
                }
                else{
                    HandleFailedRetrievingAlert( failed, 
                			"获取数据失败", null );
                }
            }
        }, mCurPage, mPerPage );
    }

    private void FillArticleList( ) {
        List<Map<String, Object>> listData = getArticleList( );

        // When the page has no notes, the adapter is left unchanged, so the ListView keeps
        // whatever it showed before.
        if( listData.size( ) > 0 ){
            SimpleAdapter adapter = new SimpleAdapter( this, listData,
                    R.layout.item_fund_notelist, new String[] { "img", "id", "title",
                            "addtime" }, new int[] { R.id.img, R.id.id, R.id.title,
                            R.id.addtime } );

            ListView lv = (ListView)findViewById( R.id.listview );
            lv.setTextFilterEnabled( true );
            lv.setAdapter( adapter );

            lv.setOnItemClickListener( new AdapterView.OnItemClickListener( ) {
                @Override
                public void onItemClick( AdapterView<?> parent, View view,
                        int position, long id ) {
                    // The note id comes from the row's id view, which the adapter fills from the
                    // "id" key, rather than from the position argument.
                    TextView idView = (TextView)view.findViewById( R.id.id );
                    String aid = idView.getText( ).toString( );
                    Toast.makeText( getApplicationContext( ), aid,
                            Toast.LENGTH_SHORT ).show( );
                    LoadNoteContentActivity( aid );
                }
            } );
        }
    }
    
    private List<Map<String, Object>> getArticleList( ){
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>( );

        // The cache is keyed by the page number as a string, for example "3" for page 3.
        List<ArticleInfor> articleList = mFundInfor.GetDailyNotesList( Integer.toString(mCurPage));
        if( articleList != null ){
            int num = articleList.size( );
            // Row numbers continue across pages: with mPerPage 20 on page 3, index starts at 41,
            // so the first title reads "41. " followed by the note title.
            int index = ( mCurPage - 1 )  * mPerPage + 1;
            for( int i = 0; i < num; i++ ){
                ArticleInfor infor = articleList.get( i );
                Map<String, Object> map = new HashMap<String, Object>( );

                map.put( "id", infor.ID );
                map.put( "title", new StringBuilder(Integer.toString(index++)).append(". ").append(infor.Title).toString() );
                map.put( "addtime", infor.AddTime );
                map.put( "img", R.drawable.ic_article_24 );
                list.add( map );
            }
        }

        return list;
    }
    
    private void LoadNoteContentActivity( String aid ){
        // The note id is appended with "&id=" to the URL returned by GetFundNavUrl, and the result
        // is passed to ArticleContentActivity under the key "url".
        String url = GetFundNavUrl( this.getString( R.string.url_fund_notecontent ) ) 
        	+ "&id=" + aid;

        Intent intent = new Intent();
        intent.setClass( FundDailyNoteActivity.this, ArticleContentActivity.class );

        Bundle b = new Bundle();//存放数据
        b.putString("url", url );//此处的url是传向子页的值.

        intent.putExtras( b );

        startActivity( intent );

    }
}
