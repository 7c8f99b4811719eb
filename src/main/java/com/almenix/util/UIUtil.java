/*
 * Static Android helpers that look views up by id to set text or visibility, skip views that are
 * missing, size a ListView to its rows, and build intents carrying one string extra to open a web
 * page activity.
 */
package com.almenix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.almenix.ReturnWebActivity;
import com.almenix.control.TabBaseActivity;

public class UIUtil {
	//设置TextView的内容
	public static void SetTextViewContent(Activity parent, int tvId, String content){		
		TextView tv = (TextView)parent.findViewById(tvId);
		if (tv != null)
			tv.setText(content);
	}
	
	//设置Spinner的值
	public static void setSelection(Spinner spinner, String selectedVal, String[] valItems){
		// Falls back to position 0 when no item equals selectedVal; the first match wins.
		int pos = 0;
		int num = valItems.length;
		for(int i=0; i< num;i++){
			if (valItems[i].equals(selectedVal)){
				pos = i;
				break;
			}
		}
		spinner.setSelection(pos);
	}
	
	// ScrollView的ListView的resizeListView
	public static void ResizeView(ListView lv, SimpleAdapter adapter) {
		int h = 0;
		int cnt = adapter.getCount();
		for (int i = 0; i < cnt; i++) {
			View item = adapter.getView(i, null, lv);
			// Measuring with unspecified specs gives each row its natural height, and these
			// heights are summed.
			item.measure(0, 0);
			h += item.getMeasuredHeight();
		}

		ViewGroup.LayoutParams lp = lv.getLayoutParams();
		// Adds dividers between rows plus a fixed 45 pixels: three 40-pixel rows with 2-pixel
		// dividers give 2*2 + 120 + 45 = 169.
		lp.height = lv.getDividerHeight() * (cnt - 1) + h + 45;
		lv.setLayoutParams(lp);
	}
	
	//显示或隐藏View
	public static void ShowHideView(Activity parent, int vId, boolean isShow){
		View vChild = parent.findViewById(vId);
		if (vChild != null)
			vChild.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	//显示或隐藏View
	public static void ShowHideView(View parent, int vId, boolean isShow) {
		View vChild = parent.findViewById(vId);
		if (vChild != null)
			vChild.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	//显示或隐藏ListView
	public static void ShowHideListView(ListView lv, TextView tvEmptyTip, boolean isShow){
		ShowHideListView(lv, tvEmptyTip, 0, isShow);
	}
	
	//显示或隐藏ListView
	public static void ShowHideListView(ListView lv, TextView tvEmptyTip, int tipId, boolean isShow){
		// Hiding clears the adapter and shows the tip, while showing hides the tip; a tipId of 0
		// leaves the tip's current text unchanged.
		if (lv != null) { 
			if (!isShow)
				lv.setAdapter(null);
		}

		if (tvEmptyTip != null) {
			if (tipId > 0 && !isShow) {
				tvEmptyTip.setText(tipId);
			}
			tvEmptyTip.setVisibility(isShow ? View.GONE : View.VISIBLE);
		}
	}
	
	//显示或隐藏ListView
	public static void ShowHideListView(ListView lv, View showView, boolean isEmpty){
		// Here the flag means empty: true clears the adapter and shows showView, and false hides
		// showView and keeps the adapter.
		if (isEmpty && lv != null)
			lv.setAdapter(null);
	
		if (showView != null)
			showView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}
	
	//绑定事件
	public static void BindBtnListener(Button btn,View.OnClickListener listener){
		if (btn != null)
			btn.setOnClickListener(listener);
	}
	
	/**
	 * 退出父容器的子模块
	 */
	public static boolean QuitParentTabActivity(Activity act) {
		Activity parent = act.getParent();
		// Only a TabBaseActivity parent can close the child; otherwise nothing happens and false
		// is returned.
		if (parent instanceof TabBaseActivity) {
			((TabBaseActivity) parent).QuitActivity();
			return true;
		}

		return false;
	}

	/**
	 * 起动WEB浏览网页
	 */
	public static Intent CreateWebActivityIntent(Context packageContext,
			Class<?> cls, String url) {
		return CreateIntent(packageContext, cls, "url", url);
	}

	public static Intent CreateIntent(Context packageContext, Class<?> cls,
			String pName, String pVal) {
		Intent intent = new Intent().setClass(packageContext, cls);
		BindParam(intent, pName, pVal);
		return intent;
	}

	public static void BindParam(Intent intent, String name, String val) {
		// Reuses any extras already on the intent, so earlier parameters are kept alongside the
		// new string.
		Bundle b = intent.getExtras();
		if (b == null)
			b = new Bundle();

		b.putString(name, val);
		intent.putExtras(b);
	}

	public static void StartNormalWebActivity(Activity parent, int urlId) {
		// Resolves the server URL from urlId and opens ReturnWebActivity with it under the url
		// key.
		parent.startActivity(UIUtil.CreateWebActivityIntent(parent,
				ReturnWebActivity.class, Env.ServerUrl(urlId)));
	}
}
