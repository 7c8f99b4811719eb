/*
 * ReturnWebActivity for feedback: the constructor clears mHandleWebHistory before onCreate runs,
 * onCreate sets the title, and the preload address is App's host plus the feedback path.
 */
package com.almenix;

import android.os.Bundle;

public class FeedbackWebActivity extends ReturnWebActivity {

	public FeedbackWebActivity()
	{
		mHandleWebHistory = false;
	}
	
	@Override
	protected void RegisterActivityOverride()
	{
		RegisterActivity(FeedbackWebActivity.class.getSimpleName(), this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SetTitle(null, "反馈意见和建议");

	}

	
	@Override
	public String GetPreloadUrl()
	{
		return App.getHost() + getString(R.string.url_feedback);
	}
}
