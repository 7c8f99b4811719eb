/*
 * Checks that AppConfigActivity saves the chosen user agent and the local-server switch to the
 * AppConfig preferences and applies them to the running app immediately. It also checks that a
 * later LaunchActivity start keeps the local host.
 */
package com.almenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;

public class AppConfigActivityTest extends AppTestBase {
	@Test
	public void savesAndAppliesUserAgentAndLocalServer() {
		AppConfigActivity act = start(AppConfigActivity.class);
		assertEquals("http://localhost/", app().getHost());
		((Spinner) act.findViewById(R.id.list_useragent)).setSelection(4);
		// Idling the main looper lets the Spinner deliver its selection before Save reads it.
		// Index 4 is the entry whose saved key the test expects.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		((CheckBox) act.findViewById(R.id.chk_local)).setChecked(true);
		click(act, R.id.btnSave);
		assertTrue(act.isFinishing());

		assertEquals("NOKIA5700/UCWEB7.0.2.37/28/999", app().getUserAgentValue());
		assertEquals("http://localhost:8086/", app().getHost());
		SharedPreferences saved = app().getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
		assertEquals("UC浏览器", saved.getString("UserAgentKey", ""));
		assertEquals("1", saved.getString("IsLocalServer", ""));

		// Server settings (type 6) keep the local server in debug mode.
		LaunchActivity launch = start(LaunchActivity.class);
		waitForStarted(launch);
		assertEquals("http://localhost:8086/", app().getHost());
	}
}
