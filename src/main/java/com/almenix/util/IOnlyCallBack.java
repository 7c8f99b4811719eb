/*
 * Callback interface whose single execute method takes no arguments.
 */
package com.almenix.util;

public interface IOnlyCallBack {
	public void execute();
}
