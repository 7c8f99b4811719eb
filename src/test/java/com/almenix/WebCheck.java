/*
 * Robolectric helpers that read the URL a screen's WebView last loaded, compare it with the app's
 * host plus a path and query, and then fetch that URL from the running backend to confirm the
 * served page echoes both back. The tab helpers look up a TabActivity's tab spec by tag through
 * the shadow tab host, and return its content intent or its label text, or start the activity that
 * intent names through AppTestBase.start. Every method is static and the class keeps no state.
 */
package com.almenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Checks for the WebView screens: the URL a screen loaded, the backend's answer to it, tab contents. */
final class WebCheck {
	private WebCheck() {
	}

	static String loadedUrl(Activity act) {
		// The URL comes from the Robolectric shadow's record of loads, not from a real page.
		return shadowOf((WebView) act.findViewById(R.id.wv)).getLastLoadedUrl();
	}

	/** The URL must be host + path + "?" + query exactly, and the backend's stand-in page must name both. */
	static void assertLoads(Activity act, String path, String query) {
		String url = loadedUrl(act);
		assertEquals(AppTestBase.app().getHost() + path + (query == null ? "" : "?" + query), url);
		assertServed(url);
	}

	static void assertServed(String url) {
		try {
			URI u = new URI(url);
			String body = fetch(url);
			// The body is the failure message, so a mismatch prints the whole page; getPath is
			// decoded and keeps its leading slash, as in "/mobile/Default.aspx".
			assertTrue(body, body.contains("<h3>" + u.getPath() + "</h3>"));
			String q = u.getRawQuery();
			// The page writes the raw query as HTML, so each & appears as &amp;, and a missing
			// query must show as an empty paragraph.
			assertTrue(body, body.contains("<p>" + (q == null ? "" : q.replace("&", "&amp;")) + "</p>"));
		} catch (Exception e) {
			// A bad URI, a network failure or an empty reply all surface as one assertion error
			// naming the URL.
			throw new AssertionError(url, e);
		}
	}

	/** The page at url as the backend serves it. */
	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// With "\\A" as delimiter, next() returns the whole stream as a single token.
			return s.useDelimiter("\\A").next();
		}
	}

	/** The asset page exists and is a small HTML page. */
	static void assertAsset(String fileUrl) {
		String name = fileUrl.replace("file:///android_asset/", "").replaceAll("\\?.*", "");
		try (InputStream in = AppTestBase.app().getAssets().open(name)) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("<body>"));
		} catch (Exception e) {
			throw new AssertionError(fileUrl, e);
		}
	}

	static Intent tabIntent(TabActivity frame, String tag) {
		TabHost.TabSpec spec = shadowOf(frame.getTabHost()).getSpecByTag(tag);
		return shadowOf(spec).getContentAsIntent();
	}

	static String tabLabel(TabActivity frame, String tag) {
		TabHost.TabSpec spec = shadowOf(frame.getTabHost()).getSpecByTag(tag);
		return ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tv_tab)).getText().toString();
	}

	/** Starts the activity of the frame's tab, as the tab host would. */
	@SuppressWarnings("unchecked")
	static Activity openTab(TabActivity frame, String tag) {
		Intent it = tabIntent(frame, tag);
		try {
			// The same intent is passed on, so the tab's activity receives the extras the tab host
			// would give it.
			return AppTestBase.start((Class<Activity>) Class.forName(it.getComponent().getClassName()), it);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
