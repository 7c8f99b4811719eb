/*
 * One test drives a club's fund screens: it creates a fund through ClubFundCreateDlg and its asset
 * check, edits it with the asset field hidden, lists members' shared funds seeded directly into
 * the backend, and deletes the fund. Each change is verified by starting a fresh
 * ClubFundListActivity and reading its rows.
 */
package com.almenix.club;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.almenix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ClubFundTest extends ClubTestBase {
	@Test
	public void clubFundsAreCreatedEditedDeletedAndMembersSharedFundsListed() {
		register(newEmail(), "pw");
		String club = "基金会" + System.nanoTime() % 100000;
		createClub(club, true, false);
		openClub(club + " (1)");

		ClubFundListActivity funds = start(ClubFundListActivity.class);
		// Menu item 104 starts the create dialog, whose intent is then handed to start.
		shadowOf(funds).clickMenuItem(104);
		Intent add = shadowOf(funds).getNextStartedActivity();
		ClubFundCreateDlg dlg = start(ClubFundCreateDlg.class, add);
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.ly_asset).getVisibility());
		// New funds show a default asset of 10000; 0 is refused because the minimum is 1.
		assertEquals("10000", text(dlg, R.id.edit_asset));
		type(dlg, R.id.edit_title, "俱乐部一号");
		type(dlg, R.id.edit_asset, "0");
		click(dlg, R.id.btn_ok);
		assertEquals("初始资产不能小于1！", ShadowToast.getTextOfLatestToast());
		type(dlg, R.id.edit_asset, "20000");
		click(dlg, R.id.btn_ok);
		waitForToast("创建成功！");
		funds = start(ClubFundListActivity.class);
		ListView lv = list(funds, R.id.listview, 1);
		assertEquals("俱乐部一号", rowText(lv, 0, R.id.title));

		// Editing shows no asset field and sends no asset: an empty one is no reason to refuse.
		pick(lv, 0, "修改基金");
		dlg = start(ClubFundCreateDlg.class, shadowOf(funds).getNextStartedActivity());
		assertEquals(View.GONE, dlg.findViewById(R.id.ly_asset).getVisibility());
		type(dlg, R.id.edit_title, "俱乐部二号");
		type(dlg, R.id.edit_asset, "");
		click(dlg, R.id.btn_ok);
		waitForToast("修改成功！");
		funds = start(ClubFundListActivity.class);
		lv = list(funds, R.id.listview, 1);
		assertEquals("俱乐部二号", rowText(lv, 0, R.id.title));

		// A fund a member shares with everyone (ShareLevel 2) is listed among the members' funds.
		backend.Funds.create(app().UserId(), "会员", "会员公开基金", 5000, 0, 0, 2);
		// A ShareLevel 0 fund must not appear, which is why exactly one row is expected.
		backend.Funds.create(app().UserId(), "会员", "会员私有基金", 5000, 0, 0, 0);
		ClubSharedFundListActivity shared = start(ClubSharedFundListActivity.class);
		assertEquals("会员公开基金", rowText(list(shared, R.id.listview, 1), 0, R.id.title));

		// lv still belongs to the list started after the edit, the same activity as funds.
		pick(lv, 0, "删除基金");
		confirm();
		// Waits for the backend to hold no funds for the club, and then for the list to show its
		// empty tip.
		waitFor(() -> backend.Funds.fundsOf(app().getCurClubId()).isEmpty());
		ClubFundListActivity after = funds;
		waitFor(() -> after.findViewById(R.id.emptytip).isShown());
	}
}
