/*
 * Callback taking result data and a flag marking failure.
 */
package com.almenix.util;

public interface ICallBack {
	public void execute(String data, Boolean isFail);
}
