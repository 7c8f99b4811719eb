/*
 * Drives the club screens the way a user would and polls for the outcome. Screens are started,
 * fields typed and buttons clicked through AppTestBase. Rows are found by the text a freshly built
 * row view shows, and context menus come from a long-press on a laid-out list. Helpers idle the
 * main looper after a click so that posted work has run before the next step.
 */
package com.almenix.club;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almenix.AppTestBase;
import com.almenix.R;
import com.almenix.permission.LoginActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the club screens' tests: log in, create a club, long-press a row. */
abstract class ClubTestBase extends AppTestBase {
	static void login(String email, String pass, String uid) {
		Activity act = start(LoginActivity.class);
		type(act, R.id.username_edit, email);
		type(act, R.id.password_edit, pass);
		click(act, R.id.login);
		// Login finishes asynchronously, so this waits until the app's user id equals the one
		// given; a refused login never satisfies it.
		waitFor(() -> uid.equals(app().UserId()));
	}

	/** Creates a club through ClubCreateDlg as the logged-in user. */
	static void createClub(String name, boolean canAttend, boolean canAccess) {
		ClubCreateDlg dlg = start(ClubCreateDlg.class);
		type(dlg, R.id.edit_title, name);
		((CheckBox) dlg.findViewById(R.id.chk_canattend)).setChecked(canAttend);
		((CheckBox) dlg.findViewById(R.id.chk_canallaccess)).setChecked(canAccess);
		ShadowToast.reset(); // an earlier club's toast must not count as this one's
		click(dlg, R.id.btn_ok);
		waitForToast("创建成功！");
	}

	static ListView list(Activity act, int id, int rows) {
		ListView lv = (ListView) act.findViewById(id);
		// Waits for an exact row count, which also waits out a reload that changes how many rows
		// there are.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	/** Refreshes the list's screen (menu 刷新) and waits for the new rows: after a user switch the app's lists are the other user's. */
	static void refresh(Activity act, ListView lv) {
		ListAdapter cached = lv.getAdapter();
		shadowOf(act).clickMenuItem(129);
		// A reload installs a new adapter, so comparing by reference tells the fresh rows from the
		// cached ones.
		waitFor(() -> lv.getAdapter() != cached && lv.getAdapter() != null);
	}

	/** The text of view id in row pos of the list. */
	static String rowText(ListView lv, int pos, int id) {
		// Builds the row view anew with no view to reuse, so it also works for rows that are not
		// laid out.
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	/** The row of the list whose view id shows text, or -1. */
	static int rowOf(ListView lv, int id, String text) {
		// Scans from the top, so when two rows show the same text the first is returned.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (rowText(lv, i, id).equals(text))
				return i;
		return -1;
	}

	/** Opens the club from my clubs, as a tap on its row does; returns the club home started. */
	static Intent openClub(String title) {
		CB_MyListActivity my = start(CB_MyListActivity.class);
		ListView lv = (ListView) my.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null && rowOf(lv, R.id.title, title) >= 0);
		int row = rowOf(lv, R.id.title, title);
		// The row view comes from the adapter, as a tap would pass it; the intent this starts is
		// what the caller gets back.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
		return waitForStarted(my);
	}

	/** Long-presses row pos of the list; returns the context menu dialog shown (null: no menu). */
	static AlertDialog longPress(ListView lv, int pos) {
		// Idling runs pending main-thread work. Measuring plus a 480 by 2000 layout makes the list
		// create its child views; without them getChildAt finds no child.
		shadowOf(Looper.getMainLooper()).idle();
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 2000);
		// getChildAt counts from the first visible row, so pos is shifted by it. A false result
		// means no menu was shown, which gives null.
		boolean shown = lv.showContextMenuForChild(lv.getChildAt(pos - lv.getFirstVisiblePosition()));
		return shown ? ShadowAlertDialog.getLatestAlertDialog() : null;
	}

	static List<String> items(AlertDialog menu) {
		List<String> titles = new ArrayList<String>();
		// A null menu, as for a row with no actions, gives an empty list, so callers can still use
		// contains or isEmpty.
		if (menu == null)
			return titles;
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			titles.add(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString());
		return titles;
	}

	/** Long-presses row pos and picks the context menu item titled title. */
	static void pick(ListView lv, int pos, String title) {
		AlertDialog menu = longPress(lv, pos);
		int i = items(menu).indexOf(title);
		// The failure message lists the titles the menu did offer.
		assertTrue(title + " in " + items(menu), i >= 0);
		shadowOf(menu).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the latest 确认 dialog. */
	static void confirm() {
		// Clicks the positive button of whichever dialog was shown last, so this must directly
		// follow the step that opened the confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
