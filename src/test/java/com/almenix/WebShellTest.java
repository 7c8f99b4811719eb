/*
 * Robolectric tests of the WebView shell screens, checked through WebCheck: a member registers,
 * web frame activities start, and every loaded URL, along with the backend page it serves, is
 * asserted. The tests drive option menus by item id and the grid dialog, call the WebViewClient's
 * link handling for in-site and foreign hosts, and open the feedback, cloud file and HTTP test
 * screens. They rely on AppTestBase for register, start, text, click, type and waitFor, and on
 * app() for the host and the member's access code.
 */
package com.almenix;

import static com.almenix.WebCheck.assertLoads;
import static com.almenix.WebCheck.loadedUrl;
import static com.almenix.WebCheck.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.almenix.security.MarketWebActivity;
import com.almenix.test.TestHttpActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class WebShellTest extends AppTestBase {
	/** Opens the 转到 grid from the option menu and taps its item at pos. */
	private static void goTo(WebFrameActivity act, int pos) {
		shadowOf(act).clickMenuItem(11);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		GridView grid = (GridView) dlg.findViewById(R.id.gridview);
		ListAdapter a = grid.getAdapter();
		// A freshly built row view is clicked with both position and id set to pos, and any item,
		// including the last, must close the dialog.
		grid.performItemClick(a.getView(pos, null, grid), pos, pos);
		assertTrue(!dlg.isShowing());
	}

	@Test
	public void webModeShellGoesToEachPage() {
		register(newEmail(), "pw123");
		// Once registered, every page in web mode carries this access code as its query.
		String code = "acccode=" + app().getMemberInfor().AccessCode;
		WebFrameActivity act = start(WebFrameActivity.class);
		assertLoads(act, "mobile/Default.aspx", code);
		String[] pages = { "Club_Home", "Fund_Home", "Rank_Home", "Motion_Home", "Market_Home", "User_Preference",
				"Help_Home" };
		// The grid keeps the order of pages, so item i must load pages[i].
		for (int i = 0; i < pages.length; i++) {
			goTo(act, i);
			assertLoads(act, "mobile/" + pages[i] + ".aspx", code);
		}
		goTo(act, 7); // 关闭菜单 loads nothing
		// The URL is still the one from the previous page.
		assertLoads(act, "mobile/Help_Home.aspx", code);

		NavMainWebActivity tabs = start(NavMainWebActivity.class);
		// Each openTab starts a new activity; the home tab puts sid=SH000300 ahead of the code in
		// its query.
		assertTrue(openTab(tabs, "home") instanceof MarketWebActivity);
		assertLoads(openTab(tabs, "home"), "mobile/Market_Home.aspx", "sid=SH000300&" + code);
		assertLoads(openTab(tabs, "Asset"), "mobile/Fund_Home.aspx", code);
		assertLoads(openTab(tabs, "Trans"), "mobile/Club_Home.aspx", code);
		assertLoads(openTab(tabs, "Client"), "mobile/Rank_Home.aspx", code);
	}

	@Test
	public void linksLoadInTheAppOnceOnlyForTheSite() {
		register(newEmail(), "pw123");
		String code = "acccode=" + app().getMemberInfor().AccessCode;
		WebFrameActivity act = start(WebFrameActivity.class);
		WebView wv = (WebView) act.findViewById(R.id.wv);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// Clears earlier intents so the later checks see only intents from link handling.
		shadowOf(act).clearNextStartedActivities();
		// The app loads an in-site link itself, with the access code, so the WebView must not load it again.
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://localhost/mobile/Fund_Home.aspx"));
		assertLoads(act, "mobile/Fund_Home.aspx", code);
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://localhost/"));
		assertEquals("http://localhost/?" + code, loadedUrl(act));
		// In-site links never hand off to the browser.
		assertNull(shadowOf(act).getNextStartedActivity());
		// A host that only contains the site's name is another site: the browser opens it, without the code.
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://notlocalhost.example/a.aspx"));
		assertEquals("http://notlocalhost.example/a.aspx", shadowOf(act).getNextStartedActivity().getDataString());
		// The foreign link leaves the WebView's URL unchanged.
		assertEquals("http://localhost/?" + code, loadedUrl(act));

		// On a site whose host has dots, its root is a page too, not a file for the browser.
		app().setHost("http://www.example.com/");
		WebFrameActivity site = start(WebFrameActivity.class);
		WebView siteView = (WebView) site.findViewById(R.id.wv);
		assertTrue(shadowOf(siteView).getWebViewClient().shouldOverrideUrlLoading(siteView, "http://www.example.com/"));
		assertNull(shadowOf(site).getNextStartedActivity());
		// Same member, so the same access code follows the new host's root.
		assertEquals("http://www.example.com/?" + code, loadedUrl(site));
	}

	@Test
	public void navMain2MenusWork() {
		// No one is registered here, so pages load without a query.
		NavMainActivity2 act = start(NavMainActivity2.class);
		assertLoads(act, "mobile/Default.aspx", null);
		RoboMenu menu = new RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < menu.size(); i++)
			titles.append(menu.getItem(i).getTitle()).append(' ');
		// Titles are joined with a trailing space each, so both their order and their count are
		// checked.
		assertEquals("全屏 后退 前进 刷新 转到 设置 关于... 退出 ", titles.toString());

		goTo(act, 2);
		assertLoads(act, "mobile/Rank_Home.aspx", null);
		// Item 130 makes the window full screen, 12 starts settings and 13 starts about, as the
		// assertions below check.
		shadowOf(act).clickMenuItem(130);
		assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		shadowOf(act).clickMenuItem(12);
		assertEquals(AppConfigActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		shadowOf(act).clickMenuItem(13);
		assertEquals(AboutAppActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackAndCloudFilePagesOpen() {
		// Opens without login, so the feedback page has no query.
		FeedbackWebActivity feedback = start(FeedbackWebActivity.class);
		assertLoads(feedback, "mobile/Feedback.aspx", null);
		assertEquals("AlmeNix 民间基金：反馈意见和建议", text(feedback, R.id.title_text_left));

		register(newEmail(), "pw123");
		NavMainActivity nav = start(NavMainActivity.class);
		// Menu item 144 starts the cloud file screen, and its intent is handed to start so its
		// extras arrive.
		shadowOf(nav).clickMenuItem(144);
		RemoteFileWebActivity files = start(RemoteFileWebActivity.class, shadowOf(nav).getNextStartedActivity());
		assertLoads(files, "mobile/CloudFile_Welcome.aspx", "acccode=" + app().getMemberInfor().AccessCode);
		assertEquals("我的网盘文件", text(files, R.id.title_text_left));
	}

	@Test
	public void httpTestScreenShowsTheReply() {
		NavMainActivity nav = start(NavMainActivity.class);
		// Menu item 139 starts the HTTP test screen, prefilled with a sample request.
		shadowOf(nav).clickMenuItem(139);
		TestHttpActivity act = start(TestHttpActivity.class, shadowOf(nav).getNextStartedActivity());
		assertEquals("<req action=\"get\" type=\"6\" />", text(act, R.id.etEdit));
		click(act, R.id.Button01);
		// The reply comes back asynchronously, so the test polls until it appears.
		waitFor(() -> text(act, R.id.TextView_HTTP).contains("ServerHost"));
		// The JSON reply escapes slashes, so the host reads "http:\/\/localhost\/".
		assertTrue(text(act, R.id.TextView_HTTP).contains("\"ServerHost\":\"http:\\/\\/localhost\\/\""));

		// Input that is only spaces counts as empty: the screen shows a toast and sends nothing.
		type(act, R.id.etEdit, "  ");
		click(act, R.id.Button01);
		assertEquals("请输入请求内容！", ShadowToast.getTextOfLatestToast());
	}
}
