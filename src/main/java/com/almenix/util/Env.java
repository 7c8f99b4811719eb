/*
 * Holds host, uid and app statically once Init runs; ServerUrl prefixes ServerHost unless the path
 * starts with "http", so "a.aspx" becomes ServerHost + "a.aspx".
 */
package com.almenix.util;

import com.almenix.AlmeNixApp;

public class Env {
	public static String ServerHost = "";
	public static String Uid = "";
	public static AlmeNixApp App = null;
	
	public static void Init(AlmeNixApp app, String host, String uid) {
		ServerHost = host;
		App = app;
		Uid = uid;
	}
	
	public static String ServerUrl(String url) {
		if (url.indexOf("http") != 0) {
			url = ServerHost + url;
		}
		return url;
	}
	
	public static String ServerUrl(int resId) {
		return ServerUrl(App.getString(resId));
	}
}
