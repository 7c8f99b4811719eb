/*
 * Runs one club's membership through the member list screen. User a makes a club that takes
 * applications, b and c apply, and a admits b, refuses c, makes b a manager and then removes b.
 * Next, a invites d by e-mail; d applies, is a member at once, and leaves again. Users switch
 * through register and login, and the market and my-clubs lists are refreshed after a switch. Each
 * step waits for the toast, tip or row count the previous step should produce.
 */
package com.almenix.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.almenix.R;

import org.junit.Test;

public class ClubMemberTest extends ClubTestBase {
	/**
	 * The test expects member rows to be titled with the part of the e-mail before '@'. For an
	 * address without '@', indexOf gives -1 and substring throws.
	 */
	private static String name(String email) {
		return email.substring(0, email.indexOf('@'));
	}

	private static void applyTo(String club) {
		CB_ClubMarketActivity market = start(CB_ClubMarketActivity.class);
		ListView lv = (ListView) market.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null);
		// The market may still show the list fetched for the previous account, so it is refreshed
		// before the club's row is looked up.
		refresh(market, lv);
		pick(lv, rowOf(lv, R.id.title, club), "申请加入俱乐部");
		waitForToast("发送申请成功！");
	}

	@Test
	public void admitRefuseManageRemoveAndInvite() {
		String a = newEmail(), b = newEmail(), c = newEmail(), d = newEmail();
		String uidA = register(a, "pw");
		String club = "成员会" + System.nanoTime() % 100000;
		createClub(club, true, false);
		register(b, "pw");
		applyTo(club + " (1)");
		register(c, "pw");
		applyTo(club + " (1)");
		String uidD = register(d, "pw");

		login(a, "pw", uidA);
		openClub(club + " (1)");
		ClubMemberListActivity act = start(ClubMemberListActivity.class);
		// Only a is admitted, so the list has one row. The two applicants appear only in the tip
		// and in the list that btn_apply switches to.
		ListView lv = list(act, R.id.listview, 1);
		assertEquals("有2个加入申请待批准!", text(act, R.id.tiptitle));
		// The owner's own row offers no context menu items.
		assertTrue(items(longPress(lv, 0)).isEmpty());
		click(act, R.id.btn_apply);
		lv = list(act, R.id.listview, 2);
		pick(lv, rowOf(lv, R.id.title, name(b)), "批准加入");
		waitFor(() -> text(act, R.id.tiptitle).equals("有1个加入申请待批准!"));
		click(act, R.id.btn_apply);
		lv = list(act, R.id.listview, 1);
		pick(lv, 0, "拒绝加入");
		confirm();
		waitFor(() -> act.findViewById(R.id.ly_tiptitle).getVisibility() == View.GONE);

		lv = list(act, R.id.listview, 2);
		// Setting a manager reloads the list, so the test waits for a new adapter before reading
		// b's menu, which now offers the item that takes the role back.
		ListAdapter before = lv.getAdapter();
		pick(lv, rowOf(lv, R.id.title, name(b)), "设为管理员");
		waitForToast("设置管理员成功！");
		ListView members = lv;
		waitFor(() -> members.getAdapter() != before && members.getAdapter() != null);
		assertTrue(items(longPress(members, rowOf(members, R.id.title, name(b)))).contains("取消管理员"));
		pick(members, rowOf(members, R.id.title, name(b)), "请出俱乐部");
		confirm();
		list(act, R.id.listview, 1);

		// An invited user who applies is a member at once.
		shadowOf(act).clickMenuItem(104);
		Intent invite = shadowOf(act).getNextStartedActivity();
		ClubSendRequestDlg dlg = start(ClubSendRequestDlg.class, invite);
		type(dlg, R.id.edit_title, d);
		click(dlg, R.id.btn_ok);
		waitForToast("发送成功！");
		login(d, "pw", uidD);
		applyTo(club + " (1)");
		CB_MyListActivity my = start(CB_MyListActivity.class);
		ListView mine = list(my, R.id.listview, 1);
		refresh(my, mine);
		// The count is 2: a and d, since b was removed and c refused.
		assertEquals(club + " (2)", rowText(mine, 0, R.id.title));
		pick(mine, 0, "退出俱乐部");
		confirm();
		// After leaving, d has no clubs, so only the empty view shows.
		waitFor(() -> my.findViewById(R.id.ly_empty).getVisibility() == View.VISIBLE);
	}
}
