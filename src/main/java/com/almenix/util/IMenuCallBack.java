/*
 * Callback taking a menu item id and an accompanying object.
 */
package com.almenix.util;

public interface IMenuCallBack {
	public void execute(int itemId, Object obj);
}
