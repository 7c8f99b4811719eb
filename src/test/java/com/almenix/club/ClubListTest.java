/*
 * One test follows a member's own club from start to finish: the club frame's current tab switches
 * from market to home once the member logs in, and the club is then created, listed with its
 * member count, edited and dissolved through CB_MyListActivity and ClubCreateDlg.
 */
package com.almenix.club;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.almenix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ClubListTest extends ClubTestBase {
	@Test
	public void createSeeEditAndDissolveMyClub() {
		// Nobody is registered yet, so the frame opens on the market tab.
		assertEquals("market", start(ClubFrameActivity.class).getTabHost().getCurrentTabTag());
		register(newEmail(), "pw");
		ClubFrameActivity frame = start(ClubFrameActivity.class);
		assertEquals("home", frame.getTabHost().getCurrentTabTag());

		CB_MyListActivity my = start(CB_MyListActivity.class);
		click(my, R.id.btn_add);
		assertEquals(ClubCreateDlg.class.getName(), waitForStarted(my).getComponent().getClassName());
		ClubCreateDlg dlg = start(ClubCreateDlg.class);
		// An empty name is refused with a toast.
		click(dlg, R.id.btn_ok);
		assertEquals("请输入俱乐部名称！", ShadowToast.getTextOfLatestToast());
		createClub("价值投资会", true, false);

		my = start(CB_MyListActivity.class);
		ListView lv = list(my, R.id.listview, 1);
		// The title shows the name followed by the member count.
		assertEquals("价值投资会 (1)", rowText(lv, 0, R.id.title));
		((RadioButton) my.findViewById(R.id.chk_create)).setChecked(true);
		// The created-clubs filter reloads the list, so it is fetched again.
		lv = list(my, R.id.listview, 1);
		assertEquals("是", rowText(lv, 0, R.id.canattend));

		pick(lv, 0, "修改俱乐部");
		Intent edit = shadowOf(my).getNextStartedActivity();
		dlg = start(ClubCreateDlg.class, edit);
		assertEquals("价值投资会", text(dlg, R.id.edit_title));
		type(dlg, R.id.edit_title, "成长投资会");
		click(dlg, R.id.btn_ok);
		waitForToast("修改成功！");

		my = start(CB_MyListActivity.class);
		lv = list(my, R.id.listview, 1);
		assertEquals("成长投资会 (1)", rowText(lv, 0, R.id.title));
		pick(lv, 0, "删除俱乐部");
		confirm();
		CB_MyListActivity after = my;
		// After dissolving, the empty layout shows once the list reloads.
		waitFor(() -> after.findViewById(R.id.ly_empty).getVisibility() == android.view.View.VISIBLE);
	}
}
