/*
 * Hosts the sections of one fund as five tabs, each a separate activity: overview, assets,
 * transactions, holders and daily notes. Before any tab is built, it stores the "fid" extra from
 * the launching intent as the application's current fund id.
 */
package com.almenix.fund;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.almenix.AlmeNixApp;
import com.almenix.R;

public class FundManaActivity extends TabActivity
{
	Drawable mTabImage = null;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate(savedInstanceState);
		
		/* Remove the title bar from the screen */
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		setContentView( R.layout.tabhost_fundmana );
		
	    Intent intent = this.getIntent();
	    ((AlmeNixApp) getApplicationContext()).setCurFundId( intent.getExtras().getString( "fid" ) );
	    
	    Resources res = getResources();
		TabHost tabHost = getTabHost();  // The activity TabHost
		
		TabHost.TabSpec spec = null;  	// Reusable TabSpec for each tab

		// One drawable is loaded once and used as the indicator image of all five tabs.
		mTabImage = res.getDrawable( R.drawable.button_tab_48 );
		// Dashboard
		intent = new Intent().setClass(this, FundOverallActivity.class);
		spec = tabHost.newTabSpec( "home" ).setIndicator( "主页", mTabImage ).setContent( intent );
		tabHost.addTab( spec );
		
		// Assets
		intent = new Intent().setClass(this, FundAssetCashActivity.class);
		spec = tabHost.newTabSpec( "Asset" ).setIndicator( "资产" , mTabImage ).setContent( intent );
		tabHost.addTab( spec );

		// Transaction & Dividend
		intent = new Intent().setClass(this, FundHoldingTransActivity.class);
		spec = tabHost.newTabSpec( "Trans" ).setIndicator( "交易" , mTabImage).setContent( intent );
		tabHost.addTab( spec );
		
		// Fund holders
		intent = new Intent().setClass(this, FundClientInforListActivity.class);
		spec = tabHost.newTabSpec( "Client" ).setIndicator( "持有人" , mTabImage ).setContent( intent );
		tabHost.addTab( spec );
		
		// Manage daily note
		intent = new Intent().setClass(this, FundDailyNoteActivity.class);
		spec = tabHost.newTabSpec( "Notes" ).setIndicator( "日记" , mTabImage )
		                  .setContent( intent );
		tabHost.addTab(spec);
		
		// Tab 0 is the "home" tab showing FundOverallActivity.
		tabHost.setCurrentTab( 0 ); // Default tab
	}	
}
