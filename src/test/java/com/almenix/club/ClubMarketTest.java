/*
 * Checks the club market as seen by a user who belongs to no club. One account makes two clubs,
 * one taking applications and one not, and a second account then browses them. The test taps and
 * long-presses rows found by their title text, then switches lists with the radio buttons and
 * watches the paging tip. Every step polls the UI through the ClubTestBase helpers, so the order
 * matters: a row can only be pressed once the list holds it.
 */
package com.almenix.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.almenix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ClubMarketTest extends ClubTestBase {
	@Test
	public void browseAndApplyToJoin() {
		// A suffix below 100000 (nanoTime modulo 100000) keeps this run's club names apart from
		// clubs the shared backend already holds. The " (1)" appended to each name later is the
		// member count the title shows, here only the creator.
		String tag = "" + System.nanoTime() % 100000;
		register(newEmail(), "pw");
		// Only this club takes applications (canAttend true); neither club has chk_canallaccess
		// checked.
		createClub("开放会" + tag, true, false);
		createClub("私密会" + tag, false, false);
		// This register makes the browsing account a fresh one that belongs to neither club.
		register(newEmail(), "pw");

		CB_ClubMarketActivity market = start(CB_ClubMarketActivity.class);
		ListView lv = (ListView) market.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null && rowOf(lv, R.id.title, "私密会" + tag + " (1)") >= 0);
		assertEquals(View.GONE, market.findViewById(R.id.ly_tiptitle).getVisibility());
		int closed = rowOf(lv, R.id.title, "私密会" + tag + " (1)");
		// Tapping a club the user is not a member of gives the members-only toast.
		lv.performItemClick(lv.getAdapter().getView(closed, null, lv), closed, 0);
		assertEquals("只有俱乐部成员才能访问此栏目", ShadowToast.getTextOfLatestToast());
		// The closed club (canAttend false) offers no apply item, while the open one does and its
		// application is sent.
		assertFalse(items(longPress(lv, closed)).contains("申请加入俱乐部"));
		pick(lv, rowOf(lv, R.id.title, "开放会" + tag + " (1)"), "申请加入俱乐部");
		waitForToast("发送申请成功！");

		((RadioButton) market.findViewById(R.id.chk_all)).setChecked(true);
		// Checking chk_all switches to the paged list, whose tip gives the page count, 10 rows per
		// page and the total; the default list and chk_hot keep the tip hidden.
		waitFor(() -> market.findViewById(R.id.ly_tiptitle).getVisibility() == View.VISIBLE);
		assertTrue(text(market, R.id.tiptitle).matches("总 \\d+ 页，当前第 1 页，每页 10 条，共 \\d+ 条"));
		waitFor(() -> rowOf(lv, R.id.title, "开放会" + tag + " (1)") >= 0);
		((RadioButton) market.findViewById(R.id.chk_hot)).setChecked(true);
		waitFor(() -> market.findViewById(R.id.ly_tiptitle).getVisibility() == View.GONE);
	}
}
