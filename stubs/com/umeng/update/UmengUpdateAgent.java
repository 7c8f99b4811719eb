// Stand-in for the Umeng update SDK that lets the app's code run; it is not the SDK and never checks for updates.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static void update(Context context) {
		Log.d("UmengUpdateAgent", "update check skipped");
	}
}
