/*
 * Exercises the main navigation screen against the backend. It covers the index quote grid from
 * its primary source and its fallback, the logged-in panel of recent funds, clubs and messages,
 * the login gate on the grid entries, and the options menu and back-key dialog. The helpers read
 * the index grid's map items so that assertions compare title and price exactly as the adapter
 * holds them. Quotes.sinaOnline is a static switch shared by all tests, so the test that turns it
 * off turns it back on in finally.
 */
package com.almenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.almenix.club.ClubFrameActivity;
import com.almenix.fund.FundListFrameActivity;
import com.almenix.fund.FundNavActivity;
import com.almenix.security.SecurityFrameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Quotes;
import backend.UserService;

public class NavMainActivityTest extends AppTestBase {
	private static String indexRow(NavMainActivity act, int i) {
		@SuppressWarnings("unchecked")
		Map<String, Object> row = (Map<String, Object>) ((GridView) act.findViewById(R.id.gv_index)).getAdapter().getItem(i);
		// The empty string forces string concatenation, so a missing key shows as "null" instead
		// of throwing. The title carries its own colon, as in "上证指数：" + "3135.62 (0.88%)".
		return row.get("title") + "" + row.get("price");
	}

	private static boolean indexShown(NavMainActivity act) {
		ListAdapter a = ((GridView) act.findViewById(R.id.gv_index)).getAdapter();
		// Four entries mark a full index grid. A null adapter means the quotes have not arrived
		// yet.
		return a != null && a.getCount() == 4;
	}

	@Test
	public void showsIndexQuotesFromSina() {
		NavMainActivity act = start(NavMainActivity.class);
		waitFor(() -> indexShown(act));
		assertEquals(View.VISIBLE, act.findViewById(R.id.ly_index).getVisibility());
		assertEquals("上证指数：3135.62 (0.88%)", indexRow(act, 0));
		assertEquals("中小板综：9795.32 (-0.06%)", indexRow(act, 3));
		// The article classes (215) and the securities list (19) are loaded too.
		waitFor(() -> app().getClubArticleClassList().size() == 6);
		assertEquals("俱乐部公告", app().getClubArticleClassList().get("76"));
	}

	@Test
	public void fallsBackToDataCenterQuotesWhenSinaFails() {
		// With the primary quote source offline, the screen must take its index quotes from the
		// data center.
		Quotes.sinaOnline = false;
		try {
			NavMainActivity act = start(NavMainActivity.class);
			waitFor(() -> indexShown(act));
			assertEquals("深证成指：10212.48 (0.91%)", indexRow(act, 1));
		} finally {
			// Restored in finally so that a failed assertion cannot leave later tests without the
			// primary source.
			Quotes.sinaOnline = true;
		}
	}

	@Test
	public void loggedInPanelShowsPreferenceAndOpensLatestFund() {
		String uid = register(newEmail(), "pw123");
		// Funds are touched in the order F1 to F4, and the grid shows only three of them, newest
		// first, so position 0 is F4.
		for (int i = 1; i <= 4; i++)
			UserService.touchFund(uid, "F" + i, "基金" + i);
		UserService.touchClub(uid, "C1", "俱乐部一");
		// Two new messages produce the "有2条新消息" label checked below.
		UserService.addNewMsg(uid, 2);
		NavMainActivity act = start(NavMainActivity.class);
		GridView funds = (GridView) act.findViewById(R.id.gridview_latestfunds);
		waitFor(() -> funds.getAdapter() != null);
		assertEquals(View.VISIBLE, act.findViewById(R.id.ly_user).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.ly_login).getVisibility());
		assertEquals("有2条新消息", text(act, R.id.newmsgnum));
		assertTrue(text(act, R.id.lastlogintime).startsWith("上次登录时间："));
		assertEquals(3, funds.getAdapter().getCount());
		assertEquals(1, ((GridView) act.findViewById(R.id.gridview_latestclubs)).getAdapter().getCount());
		assertEquals(View.GONE, act.findViewById(R.id.latest_emptytip_club).getVisibility());

		// The row view comes from the adapter so the click passes a real view. The fund hub then
		// opens with that row's fid.
		View row = funds.getAdapter().getView(0, null, funds);
		funds.performItemClick(row, 0, 0);
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(FundNavActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("F4", it.getStringExtra("fid"));
	}

	@Test
	public void gridsCheckLoginFirst() {
		NavMainActivity act = start(NavMainActivity.class);
		GridView grid = (GridView) act.findViewById(R.id.gridview_nonloginitems);
		// The grid holds eight entries even without a login. Entry 0 needs a login; entry 3 does
		// not.
		assertEquals(8, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals("登录后才能正常使用此栏目！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
		// 市场/组合 opens without a login.
		grid.performItemClick(null, 3, 0);
		assertEquals(SecurityFrameActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// After registering, a fresh screen lets entry 0 through, and the login-only grid offers
		// two entries.
		register(newEmail(), "pw123");
		act = start(NavMainActivity.class);
		grid = (GridView) act.findViewById(R.id.gridview_nonloginitems);
		grid.performItemClick(null, 0, 0);
		assertEquals(FundListFrameActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		GridView grid2 = (GridView) act.findViewById(R.id.gridview_loginitems);
		assertEquals(2, grid2.getAdapter().getCount());
		grid2.performItemClick(null, 0, 0);
		assertEquals(FundListFrameActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		grid2.performItemClick(null, 1, 0);
		assertEquals(ClubFrameActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuOpensItsPagesAndBackAsksToQuit() {
		NavMainActivity act = start(NavMainActivity.class);
		// Menu ids are used as the activity defines them. Each click queues at most one start,
		// which the next assertion consumes.
		shadowOf(act).clickMenuItem(137);
		assertEquals(AppConfigActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		shadowOf(act).clickMenuItem(138);
		assertEquals(AboutFrameActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		shadowOf(act).clickMenuItem(146);
		Intent weibo = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, weibo.getAction());
		// The intent names the stock browser package explicitly, not just any ACTION_VIEW handler.
		assertEquals("com.android.browser", weibo.getComponent().getPackageName());
		// 文件/备份 needs a login.
		shadowOf(act).clickMenuItem(144);
		assertEquals("登录后才能正常使用此栏目！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());

		shadowOf(act).clickMenuItem(142);
		AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(feedback.isShowing());
		feedback.dismiss();

		// onKeyDown is called directly. Back answers with a confirm dialog instead of finishing.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(quit).getMessage().toString());
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the dismissal run before the dialog and activity state are
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(quit.isShowing());
		assertFalse(act.isFinishing());
	}
}
