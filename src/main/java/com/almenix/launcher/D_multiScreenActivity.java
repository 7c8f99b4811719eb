package com.almenix.launcher;

import android.view.LayoutInflater;

import com.almenix.R;
import com.almenix.util.AppActivity;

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
		
		InitImageList();
		mScrollLayout.setCategories(images);
		mScrollLayout.initScreen(this, mInflater);
		mScrollPoints.initPoints(this, this.mScrollLayout.getScreenCount(),
				this.mScrollLayout.getCurScreen());
		mScrollLayout.setChacgePoint(mScrollPoints);
		mScrollLayout.setParent(this);
	}
	
	protected void InitImageList()
	{
		images = new ArrayList<Integer>();
		
		
	}
}
