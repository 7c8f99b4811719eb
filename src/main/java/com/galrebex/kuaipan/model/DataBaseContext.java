/*
 * Keeps one DataHelper for the current application context. A call that resolves to a different
 * context closes the old helper and opens a new one. If getApplicationContext returns null, the
 * given context is used instead.
 */
package com.galrebex.kuaipan.model;

import android.content.Context;

import com.galrebex.kuaipan.db.DataHelper;

/**
 * 账号数据库的共用入口，每个 Application 一个 DataHelper
 */
public class DataBaseContext {
	private static DataHelper dataHelper;
	private static Context appContext;

	public static synchronized DataHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (app == null)
			app = context;
		if (dataHelper == null || appContext != app) {
			if (dataHelper != null)
				dataHelper.Close();
			dataHelper = new DataHelper(app);
			appContext = app;
		}
		return dataHelper;
	}
}
