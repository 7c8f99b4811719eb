/*
 * Shows a horizontally paged set of help pictures with a row of page points under it. OnCreated
 * first builds the picture list from the "iid" intent value, then gives it to the ScrollLayout and
 * builds its screens. Next it sizes the ScrollPoints from the screen count and current screen.
 * Finally it links the layout to the points and to this activity. Subclasses change only the
 * layout registration and how the picture list is chosen.
 */
package com.almenix.launcher;

import android.view.LayoutInflater;

import com.almenix.R;
import com.almenix.util.AppActivity;
import com.almenix.util.NumUtil;

import java.util.ArrayList;
import java.util.List;

public class D_multiScreenActivity extends AppActivity {
	private ScrollLayout mScrollLayout;

	private ScrollPoints mScrollPoints;
	private LayoutInflater mInflater;
	protected List<Integer> images ;

	@Override
	protected void RegisterActivityOverride() {
		RegisterActivity(R.layout.view_launcher,
				D_multiScreenActivity.class.getSimpleName(), this);
	}

	@Override
	public boolean UseCustomTitle() {
		return false;
	}

	@Override
	public void OnCreated() 
	{

		mInflater = LayoutInflater.from(this);
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
		mScrollPoints = (ScrollPoints) findViewById(R.id.scrollPoints);
		
		// images is null until this runs, so it must come before setCategories.
		InitImageList();
		mScrollLayout.setCategories(images);
		mScrollLayout.initScreen(this, mInflater);
		// The screen count exists only after initScreen, so the points must be set up after it.
		mScrollPoints.initPoints(this, this.mScrollLayout.getScreenCount(),
				this.mScrollLayout.getCurScreen());
		mScrollLayout.setChacgePoint(mScrollPoints);
		mScrollLayout.setParent(this);
	}
	
	protected void InitImageList()
	{
		images = new ArrayList<Integer>();
		// iid 0 (or none) to 3: the fund, basic, app and method picture sets.
		int[][] sets = {
			{ R.drawable.help_fund_nav1, R.drawable.help_fund_nav2, R.drawable.help_fund_nav3,
				R.drawable.help_fund_nav4, R.drawable.help_fund_nav5 },
			{ R.drawable.help_basic_nav1, R.drawable.help_basic_nav2, R.drawable.help_basic_nav3,
				R.drawable.help_basic_nav4, R.drawable.help_basic_nav5 },
			{ R.drawable.help_app_nav1, R.drawable.help_app_nav2, R.drawable.help_app_nav3, R.drawable.help_app_nav4,
				R.drawable.help_app_nav5, R.drawable.help_app_nav6, R.drawable.help_app_nav7 },
			{ R.drawable.help_method_nav1, R.drawable.help_method_nav2, R.drawable.help_method_nav3,
				R.drawable.help_method_nav4, R.drawable.help_method_nav5 } };
		// For example, iid "2" adds the seven app pictures in order. Any value outside 0 to 3
		// leaves the list empty, so no screens are built.
		int iid = NumUtil.ParseInt(GetIntentValue("iid"));
		if (iid >= 0 && iid < sets.length)
			for (int id : sets[iid])
				images.add(id);
	}
}
