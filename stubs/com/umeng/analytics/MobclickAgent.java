// Stand-in for the Umeng analytics SDK that lets the app's code run; it is not the SDK and records nothing.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	
	private static final String TAG = "MobclickAgent";

	/**
	 * Only logs the call, unlike Umeng's SDK, which starts session statistics here.
	 */
	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
