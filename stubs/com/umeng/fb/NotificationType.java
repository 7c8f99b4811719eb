// Stand-in for the Umeng feedback SDK that lets the app's code run; it is not the SDK.
package com.umeng.fb;

/**
 * How new replies to feedback would be announced.
 */
public enum NotificationType {
	AlertDialog
}
