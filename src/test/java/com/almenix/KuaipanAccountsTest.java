/*
 * Drives the two account screens through linking Kuaipan accounts against a server on localhost
 * that serves the authorize page and answers the API. Each link taps the add bar and starts
 * KpAuthorizeActivity from the queued intent. It then fetches the authorize URL with a user name
 * to get the 302 callback and hands that callback to the page's WebViewClient, as the WebView
 * would. Results are read back from the list rows, the default_user preferences and the stored
 * token rows, so each test relies on the database and KuaipanContext state that build up across
 * its links.
 */
package com.almenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.kuaipan.AccountActivity;
import com.galrebex.kuaipan.HomeActivity;
import com.galrebex.kuaipan.KpAuthorizeActivity;
import com.galrebex.kuaipan.model.DataBaseContext;
import com.galrebex.kuaipan.model.KuaipanContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KuaipanAccountsTest extends AppTestBase {
	/** As on Android 14 with target API 34: registering a receiver without an exported flag throws. */
	@BeforeClass
	public static void checkReceiverFlags() {
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
	}

	@AfterClass
	public static void stopCheckingReceiverFlags() {
		// Cleared so that test classes run later in the same JVM are not held to the receiver-flag
		// check.
		System.clearProperty("robolectric.validateReceiverExportFlags");
	}

	/**
	 * Taps the add bar of a list screen, then plays the user on the authorize page it opens: names
	 * the account and approves, and the page gets the redirect to the callback (with verifier, or a
	 * wrong one when given).
	 */
	private static void link(Activity list, String userName, String verifier) throws Exception {
		click(list, R.id.account_add_btn_bar);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(KpAuthorizeActivity.class.getName(), intent.getComponent().getClassName());
		KpAuthorizeActivity page = start(KpAuthorizeActivity.class, intent);
		WebView web = (WebView) page.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://localhost/kp/authorize?oauth_token="));

		// The user name is appended so the server knows which account approves. Redirects are
		// turned off so the 302 and its Location callback stay readable.
		HttpURLConnection c = (HttpURLConnection) new URL(url + "&user_name=" + URLEncoder.encode(userName, "UTF-8")).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String callback = c.getHeaderField("Location");
		if (verifier != null)
			callback = callback.replaceAll("oauth_verifier=\\w+", "oauth_verifier=" + verifier);
		// True means the page handles the callback URL itself instead of loading it. The page is
		// then expected to finish.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		assertTrue(page.isFinishing());
		// Runs the main-thread work the callback queued before the caller reads the list rows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows of a list screen as "nick @userid". */
	private static List<String> rows(ListActivity act) {
		List<String> rows = new ArrayList<String>();
		ListView lv = act.getListView();
		ListAdapter a = lv.getAdapter();
		// A null adapter counts as no rows, so a screen that never filled its list yields an empty
		// list.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			// Both text views come from a freshly built row view, giving "nick @id". Callers split
			// on '@' to get the id.
			rows.add(((TextView) v.findViewById(R.id.user_nick)).getText() + " " + ((TextView) v.findViewById(R.id.user_name)).getText());
		}
		return rows;
	}

	private static SharedPreferences defaults() {
		// Mode 0 is Context.MODE_PRIVATE. The tests read the user_default_nick and
		// user_default_name keys from this file.
		return app().getSharedPreferences("default_user", 0);
	}

	private static String startedClass(Activity act) {
		// Pops the next queued start, so each call consumes one intent. If nothing was started,
		// the null intent makes this throw.
		return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
	}

	/** Whether the stored row holds the access token the Kuaipan API gave last. */
	private static boolean storesLastToken(int row) {
		String last = KuaipanContext.getInstance().getAccessTokenKey();
		// The row index follows GetUserList(false) order. A null last token counts as not stored.
		return last != null && last.equals(DataBaseContext.getInstance(app()).GetUserList(false).get(row).getToken());
	}

	@Test
	public void linksChoosesDefaultOpensFilesAndDeletes() throws Exception {
		// nanoTime makes each name unique, so rows left in the store by other tests or runs cannot
		// match the patterns below.
		String a = "甲" + System.nanoTime(), b = "乙" + System.nanoTime();
		// A list screen opened and closed before takes no part in linking.
		Robolectric.buildActivity(KpAccountListActivity.class).setup().destroy();
		KpAccountListActivity act = start(KpAccountListActivity.class);
		// With no account the head icon does nothing.
		click(act, R.id.user_default_headicon);
		assertNull(shadowOf(act).getNextStartedActivity());
		link(act, a, null);
		link(act, b, null);
		List<String> two = rows(act);
		assertEquals(2, two.size());
		assertTrue(two.get(0), two.get(0).matches(a + " @\\d+"));
		assertTrue(two.get(1), two.get(1).matches(b + " @\\d+"));
		// The id is whatever follows '@' in the second row, so "乙… @123" gives "123".
		String idB = two.get(1).substring(two.get(1).indexOf('@') + 1);

		// A wrong verifier is refused by the Kuaipan API and nothing is saved.
		link(act, "丙" + System.nanoTime(), "wrong");
		// Equal to the two-row snapshot, so no third row was added.
		assertEquals(two, rows(act));

		// Linking an account again stores its new access token.
		link(act, a, null);
		assertEquals(two, rows(act));
		// Row 0 is the relinked account a, so its stored token must equal the one the API gave for
		// this latest link.
		assertTrue(storesLastToken(0));

		// Choose the second account and open its files page.
		act.getListView().performItemClick(null, 1, 1);
		click(act, R.id.user_default_headicon);
		assertEquals(RemoteFileWebActivity.class.getName(), startedClass(act));
		assertEquals(b, defaults().getString("user_default_nick", ""));
		assertEquals(idB, defaults().getString("user_default_name", ""));

		// Reopened, the default account is the current one: the head icon works before a row is tapped.
		KpAccountListActivity again = start(KpAccountListActivity.class);
		click(again, R.id.user_default_headicon);
		assertEquals(RemoteFileWebActivity.class.getName(), startedClass(again));
		assertEquals(b, defaults().getString("user_default_nick", ""));

		// Long press deletes the default account and clears the default.
		ListView lv = again.getListView();
		// The listener is called directly with position 1, which is the default account b.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Arrays.asList(two.get(0)), rows(again));
		// The fallback "x" shows that the key is still present but set to empty, not removed.
		assertEquals("", defaults().getString("user_default_name", "x"));
		// The deleted account is no longer the current one: the head icon neither stores nor opens it.
		click(again, R.id.user_default_headicon);
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals("", defaults().getString("user_default_name", "x"));
	}

	@Test
	public void accountActivityOpensHomeOfDefaultAccount() throws Exception {
		String name = "丁" + System.nanoTime();
		AccountActivity act = start(AccountActivity.class);
		// No account yet: the head icon does nothing. A second link stores the new access token.
		click(act, R.id.user_default_headicon);
		assertNull(shadowOf(act).getNextStartedActivity());
		link(act, name, null);
		String row = rows(act).get(0);
		String id = row.substring(row.indexOf('@') + 1);
		// Linking the same name again must refresh its token, which storesLastToken(0) then checks
		// against the API's last token.
		link(act, name, null);
		assertTrue(storesLastToken(0));

		AccountActivity again = start(AccountActivity.class);
		click(again, R.id.user_default_headicon);
		assertEquals(HomeActivity.class.getName(), startedClass(again));
		assertEquals(id, defaults().getString("user_default_name", ""));

		// Home shows what the Kuaipan API answers for the account's access token.
		HomeActivity home = start(HomeActivity.class);
		ListView info = (ListView) home.findViewById(R.id.homepagelist);
		// The info list fills asynchronously. Two entries mean the answer has arrived.
		waitFor(() -> info.getAdapter().getCount() == 2);
		assertEquals(name, text(home, R.id.home_nick));
		// Item 0 is a String array pair: the ID label and the same id shown in the account's list
		// row.
		assertEquals(Arrays.asList("账号ID", id), Arrays.asList((String[]) info.getAdapter().getItem(0)));
		assertEquals(View.GONE, home.findViewById(R.id.home_nomsg_text).getVisibility());
	}
}
