package com.almenix.club;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.almenix.AppTestBase;
import com.almenix.R;
import com.almenix.permission.LoginActivity;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the club screens' tests: log in, create a club, long-press a row. */
abstract class ClubTestBase extends AppTestBase {
	static void login(String email, String pass, String uid) {
		Activity act = start(LoginActivity.class);
		type(act, R.id.username_edit, email);
		type(act, R.id.password_edit, pass);
		click(act, R.id.login);
		waitFor(() -> uid.equals(app().UserId()));
	}

	/** Creates a club through ClubCreateDlg as the logged-in user. */
	static void createClub(String name, boolean canAttend, boolean canAccess) {
		ClubCreateDlg dlg = start(ClubCreateDlg.class);
		type(dlg, R.id.edit_title, name);
		((CheckBox) dlg.findViewById(R.id.chk_canattend)).setChecked(canAttend);
		((CheckBox) dlg.findViewById(R.id.chk_canallaccess)).setChecked(canAccess);
		click(dlg, R.id.btn_ok);
		waitForToast("创建成功！");
	}

	static ListView list(Activity act, int id, int rows) {
		ListView lv = (ListView) act.findViewById(id);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	/** The text of view id in row pos of the list. */
	static String rowText(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	/** Long-presses row pos of the list; returns the context menu dialog shown. */
	static AlertDialog longPress(ListView lv, int pos) {
		shadowOf(Looper.getMainLooper()).idle();
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 2000);
		assertTrue(lv.showContextMenuForChild(lv.getChildAt(pos - lv.getFirstVisiblePosition())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static List<String> items(AlertDialog menu) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			titles.add(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString());
		return titles;
	}

	/** Long-presses row pos and picks the context menu item titled title. */
	static void pick(ListView lv, int pos, String title) {
		AlertDialog menu = longPress(lv, pos);
		int i = items(menu).indexOf(title);
		assertTrue(title + " in " + items(menu), i >= 0);
		shadowOf(menu).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the latest 确认 dialog. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
