package com.almenix;

import static com.almenix.WebCheck.assertAsset;
import static com.almenix.WebCheck.assertLoads;
import static com.almenix.WebCheck.loadedUrl;
import static com.almenix.WebCheck.openTab;
import static com.almenix.WebCheck.tabIntent;
import static com.almenix.WebCheck.tabLabel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.almenix.community.ArticleFrameActivity;
import com.almenix.community.Article_MineActivity;
import com.almenix.community.Article_NoticedActivity;
import com.almenix.community.CommunityFrameActivity;
import com.almenix.community.CommunityWebActivity;
import com.almenix.community.MyArticleListWebActivity;
import com.almenix.help.HelpAppActivity;
import com.almenix.help.HelpFrameActivity;
import com.almenix.help.HelpFundFrameActivity;
import com.almenix.help.HelpIndexActivity;
import com.almenix.help.HelpWebsiteActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CommunityHelpAboutTest extends AppTestBase {
	private static Intent gridItem(NavMainActivity nav, int pos) {
		((GridView) nav.findViewById(R.id.gridview_nonloginitems)).performItemClick(null, pos, pos);
		return shadowOf(nav).getNextStartedActivity();
	}

	/** A tap on the website line (finger down, then up) opens the website in the browser once. */
	private static void assertTapOpensTheWebsiteOnce(Activity act) {
		View line = act.findViewById(R.id.version_main);
		// A down and an up are sent at the same point. The final assertNull fails if handling both
		// events started the browser twice.
		line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent site = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://localhost/", site.getDataString());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void communityAndArticlePagesCarryTheLogin() {
		String uid = register(newEmail(), "pw123");
		String code = "acccode=" + app().getMemberInfor().AccessCode;
		NavMainActivity nav = start(NavMainActivity.class);
		Activity comm = start(CommunityWebActivity.class, gridItem(nav, 5));
		assertLoads(comm, "mobile/Comm_UserHome.aspx", code);
		assertEquals("交流和分享", text(comm, R.id.title_text_left));
		// Clicking the new-message count opens the message page, which also carries the access
		// code.
		nav.findViewById(R.id.newmsgnum).performClick();
		assertLoads(start(CommunityWebActivity.class, shadowOf(nav).getNextStartedActivity()),
				"mobile/Comm_UserMsg.aspx", code);
		assertLoads(start(MyArticleListWebActivity.class, gridItem(nav, 4)), "mobile/Comm_ArticleNoticed.aspx", code);

		CommunityFrameActivity cf = start(CommunityFrameActivity.class);
		// The community frame opens on its third tab (index 2), not the first.
		assertEquals(2, cf.getTabHost().getCurrentTab());
		assertEquals("投资者广场", tabLabel(cf, "all"));
		assertLoads(openTab(cf, "all"), "mobile/Comm_ArticleAll.aspx", code);
		ArticleFrameActivity af = start(ArticleFrameActivity.class);
		// The article frame opens on its second tab (index 1).
		assertEquals(1, af.getTabHost().getCurrentTab());
		assertLoads(openTab(af, "mine"), "mobile/Comm_ArticleMine.aspx", code);
		// When started directly, the two article screens put the user id and a type (6 for mine, 0
		// for noticed) before the access code.
		assertLoads(start(Article_MineActivity.class), "mobile/Comm_ArticleMine.aspx", "uid=" + uid + "&type=6&" + code);
		assertLoads(start(Article_NoticedActivity.class), "mobile/Comm_ArticleNoticed.aspx", "uid=" + uid + "&type=0&" + code);
	}

	@Test
	public void otherHelpTabsOpen() {
		NavMainActivity nav = start(NavMainActivity.class);
		shadowOf(nav).clickMenuItem(135);
		HelpFrameActivity frame = start(HelpFrameActivity.class, shadowOf(nav).getNextStartedActivity());
		assertEquals(0, frame.getTabHost().getCurrentTab());
		assertEquals("其他帮助", text(frame, R.id.title_text_left));
		// The club tab loads the same index page as HelpIndexActivity, with type=1.
		assertLoads(openTab(frame, "club"), "mobile/Help_Index.aspx", "type=1");

		Activity app = openTab(frame, "app");
		assertTrue(app instanceof HelpAppActivity);
		assertEquals("file:///android_asset/Help_App.html", loadedUrl(app));
		assertTrue(app.getTitle().toString().startsWith("关于 AlmeNix"));
		assertEquals("官方网站：http://localhost/", text(app, R.id.version_main));
		Activity site = openTab(frame, "website");
		assertTrue(site instanceof HelpWebsiteActivity);
		assertEquals("file:///android_asset/Help_Website.html", loadedUrl(site));
		assertAsset(loadedUrl(app));
		assertAsset(loadedUrl(site));
		assertTapOpensTheWebsiteOnce(app);
		assertTapOpensTheWebsiteOnce(site);
		// A single ACTION_DOWN on Return is enough to finish the screen; no up event is needed.
		site.findViewById(R.id.Return).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(site.isFinishing());

		// The help index takes its type from the intent, 2 when none is given.
		assertLoads(start(HelpIndexActivity.class), "mobile/Help_Index.aspx", "type=2");
		// The type extra is passed as a String, and "5" goes straight into the query as type=5.
		assertLoads(start(HelpIndexActivity.class, new Intent().putExtra("type", "5")), "mobile/Help_Index.aspx", "type=5");
	}

	@Test
	public void fundSchoolNeedsALoginAndHasFourTabs() {
		NavMainActivity nav = start(NavMainActivity.class);
		shadowOf(nav).clickMenuItem(161);
		// Without a login, the fund school is refused with a toast and no activity starts.
		assertEquals("登录后才能正常使用此栏目！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(nav).getNextStartedActivity());

		String uid = register(newEmail(), "pw123");
		String code = "acccode=" + app().getMemberInfor().AccessCode;
		nav = start(NavMainActivity.class);
		shadowOf(nav).clickMenuItem(161);
		HelpFundFrameActivity frame = start(HelpFundFrameActivity.class, shadowOf(nav).getNextStartedActivity());
		assertEquals("常见问题 基础知识 实践案例 问答交流", tabLabel(frame, "faq") + " " + tabLabel(frame, "theo")
				+ " " + tabLabel(frame, "prac") + " " + tabLabel(frame, "comm"));
		// The three forum tabs share one page and differ only by type (2, 0 and 3). The community
		// tab uses a separate page with type 6.
		assertLoads(openTab(frame, "faq"), "mobile/Help_FundForum.aspx", "uid=" + uid + "&type=2&" + code);
		assertLoads(openTab(frame, "theo"), "mobile/Help_FundForum.aspx", "uid=" + uid + "&type=0&" + code);
		assertLoads(openTab(frame, "prac"), "mobile/Help_FundForum.aspx", "uid=" + uid + "&type=3&" + code);
		assertLoads(openTab(frame, "comm"), "mobile/Help_FundCommunity.aspx", "uid=" + uid + "&type=6&" + code);
	}

	@Test
	public void aboutPagesShowTheBundledPages() {
		NavMainActivity nav = start(NavMainActivity.class);
		shadowOf(nav).clickMenuItem(138);
		AboutFrameActivity frame = start(AboutFrameActivity.class, shadowOf(nav).getNextStartedActivity());
		assertEquals("关于信息", text(frame, R.id.title_text_left));
		// Each row holds a tab tag, its expected label and the asset name, and every tab must
		// target ReturnWebActivity.
		String[][] tabs = { { "android", "安卓版应用", "About_App" }, { "website", "通用版应用", "About_Webapp" },
				{ "webapp", "官方网站", "About_Website" } };
		for (String[] t : tabs) {
			assertEquals(t[1], tabLabel(frame, t[0]));
			assertEquals(ReturnWebActivity.class.getName(), tabIntent(frame, t[0]).getComponent().getClassName());
			Activity page = openTab(frame, t[0]);
			assertEquals("file:///android_asset/" + t[2] + ".html", loadedUrl(page));
			assertAsset(loadedUrl(page));
		}

		AboutAppActivity about = start(AboutAppActivity.class);
		assertEquals("file:///android_asset/About_App.html", loadedUrl(about));
		// When opened directly, AboutAppActivity shows the same asset as the android tab and has
		// the same one-tap website behaviour.
		assertTapOpensTheWebsiteOnce(about);
		assertEquals("file:///android_asset/About_Website.html", loadedUrl(start(AboutWebsiteActivity.class)));
	}
}
