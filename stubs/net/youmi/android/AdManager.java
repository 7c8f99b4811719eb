// Stand-in for the Youmi ads SDK that lets the app's code run; it is not the SDK and fetches no ads.
package net.youmi.android;

import android.content.Context;
import android.util.Log;

public class AdManager {

	public static void init(Context context, String appId, String appSecret, int refreshSeconds, boolean testMode) {
		// Ignores every argument, unlike Youmi's init, which registers the app ID and secret with
		// the SDK.
		Log.d("AdManager", "init skipped");
	}
}
