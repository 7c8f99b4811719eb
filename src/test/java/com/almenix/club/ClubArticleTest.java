/*
 * Tests a club's article screens against the in-process backend: two members register, the second
 * becomes current and creates a club, and the backend is seeded directly with 21 notices and three
 * articles of classes 71 to 73. Once NavMainActivity has loaded the article class list, the test
 * pages through notices and filters the shared article list, my articles and submissions by class
 * through a menu, deleting rows along the way. Each deletion changes backend state, so later steps
 * see the reduced counts.
 */
package com.almenix.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.almenix.NavMainActivity;
import com.almenix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import backend.Clubs;

public class ClubArticleTest extends ClubTestBase {
	/** Picks the article class named name from the screen's 选择类别 menu. */
	private static void chooseClass(ClubPagedActivity act, String name) {
		shadowOf(act).clickMenuItem(103);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Items are found by title, so the index follows the dialog's own order; idling the main
		// looper runs the list reload the choice queues.
		shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(name));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void noticesArticlesMyArticlesAndSubmissions() {
		String other = register(newEmail(), "pw");
		String me = register(newEmail(), "pw");
		// The nanoTime suffix keeps club names apart across tests that share the backend.
		String club = "文章会" + System.nanoTime() % 100000;
		createClub(club, true, false);
		openClub(club + " (1)");
		String cid = app().getCurClubId();
		for (int i = 1; i <= 21; i++)
			Clubs.addArticle(cid, me, Clubs.NOTICE_CLASS, "公告" + i, false);
		Clubs.addArticle(cid, me, "71", "心得", false);
		Clubs.addArticle(cid, other, "72", "分析", true);
		Clubs.addArticle(cid, other, "73", "研究", true);
		start(NavMainActivity.class);
		// chooseClass can find class names only after the class list has loaded, here with six
		// entries.
		waitFor(() -> app().getClubArticleClassList().size() == 6);

		// Notices: 20 a page, the second page holds the oldest; a manager deletes it.
		ClubNoticeListActivity notices = start(ClubNoticeListActivity.class);
		list(notices, R.id.listview, 20);
		assertEquals("总 2 页，当前第 1 页，每页 20 条，共 21 条", text(notices, R.id.tiptitle));
		// Item 152 moves to the second page, which holds only the oldest notice, numbered 21.
		shadowOf(notices).clickMenuItem(152);
		ListView lv = list(notices, R.id.listview, 1);
		assertEquals("21. 公告1", rowText(lv, 0, R.id.title));
		pick(lv, 0, "删除公告");
		confirm();
		waitForToast("删除成功！");
		// After the delete the total drops to 20 while the page stays at 2, and that page's list
		// adapter is cleared.
		waitFor(() -> text(notices, R.id.tiptitle).equals("总 1 页，当前第 2 页，每页 20 条，共 20 条"));
		assertNull(lv.getAdapter());

		// Shared articles of one class; a manager deletes another member's.
		ClubArticleListActivity articles = start(ClubArticleListActivity.class);
		list(articles, R.id.listview, 20);
		chooseClass(articles, "市场分析");
		lv = list(articles, R.id.listview, 1);
		assertEquals("1. 分析", rowText(lv, 0, R.id.title));
		// A shared article's source shows the club's name.
		assertEquals(club, rowText(lv, 0, R.id.srcname));
		pick(lv, 0, "删除文章");
		confirm();
		waitForToast("删除文章成功！");
		waitFor(() -> articles.findViewById(R.id.emptytip).getVisibility() == View.VISIBLE);

		// My articles: only mine (20 notices and 心得), here of one class.
		ClubMyArticleListActivity mine = start(ClubMyArticleListActivity.class);
		list(mine, R.id.listview, 20);
		// 21 means the 20 remaining notices plus 心得; the other member's articles are not counted.
		assertTrue(text(mine, R.id.tiptitle).endsWith("共 21 条"));
		chooseClass(mine, "投资心得");
		lv = list(mine, R.id.listview, 1);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// Opening a row starts a reader whose url extra carries the club id and the article id.
		assertTrue(shadowOf(mine).getNextStartedActivity().getStringExtra("url").contains("accid=" + cid + "&id="));
		pick(lv, 0, "删除文章");
		confirm();
		waitForToast("删除文章成功！");
		waitFor(() -> mine.findViewById(R.id.emptytip).getVisibility() == View.VISIBLE);

		// Submissions: the shared articles of every club, of one class.
		CB_PublisherActivity subs = start(CB_PublisherActivity.class);
		lv = (ListView) subs.findViewById(R.id.listview);
		chooseClass(subs, "基金研究");
		ListView sub = lv;
		// Submissions span every club, so the row is found by source name rather than position,
		// once the asynchronous load has filled the list.
		waitFor(() -> sub.getAdapter() != null && rowOf(sub, R.id.srcname, club) >= 0);
		assertEquals("[基金研究]", rowText(sub, rowOf(sub, R.id.srcname, club), R.id.classname));
	}
}
