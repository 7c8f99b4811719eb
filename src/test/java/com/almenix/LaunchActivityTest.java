/*
 * Checks that the launch screen fetches server settings, then starts the main screen and finishes,
 * leaving the fetched host and a ten-character update value in the app.
 */
package com.almenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class LaunchActivityTest extends AppTestBase {
	@Test
	public void fetchesServerSettingsThenOpensMainScreen() {
		LaunchActivity act = start(LaunchActivity.class);
		Intent next = waitForStarted(act);
		assertEquals(NavMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(act.isFinishing()); // Back on the main screen leaves the app
		// Type 6 names the host the app reached and the day the securities list changed.
		assertEquals("http://localhost/", app().getHost());
		assertEquals(10, app().SecServerUpdated.length());
	}
}
