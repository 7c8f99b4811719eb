/*
 * Callback taking a string and any object, such as parsed lists.
 */
package com.almenix.util;

public interface ICallBack2 {
	public void execute(String data, Object obj);
}
