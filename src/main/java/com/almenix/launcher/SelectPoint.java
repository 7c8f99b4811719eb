/*
 * Callback that moves the selection to the point with the given id.
 */
package com.almenix.launcher;

public interface SelectPoint {
	public void changeSelectedPoint(int id);
}
