/*
 * Lazily creates one shared MyKuaipanSync, so the request token it holds survives until the
 * access-token step.
 */
package com.galrebex.kuaipan.model;

import com.galrebex.kuaipan.api.MyKuaipanSync;

/**
 * 全应用共用一个快盘客户端: 添加账号时取得的 request token 要在授权页回调后继续使用
 */
public class KuaipanContext {
	private static MyKuaipanSync kuaipan;

	public static synchronized MyKuaipanSync getInstance() {
		if (kuaipan == null)
			kuaipan = new MyKuaipanSync();
		return kuaipan;
	}
}
