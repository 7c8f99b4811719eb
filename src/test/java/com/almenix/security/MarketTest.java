/*
 * Tests the securities screens against the backend. It covers the valuation and quote lists and
 * the web pages their rows open, and a portfolio's life from creation through rename, adding and
 * removing a security, to deletion. Rows are found by title text and read through freshly built
 * row views. Robolectric only records an activity a tap starts, so startFrom replays the recorded
 * intent. Portfolio tests first call loadSecurities, which waits for the local securities table to
 * fill.
 */
package com.almenix.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.almenix.AppTestBase;
import com.almenix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MarketTest extends AppTestBase {
	/** The row of the list whose view idView shows text, or -1. */
	static int rowOf(ListView lv, int idView, String text) {
		// Unlike the club helpers' rowOf, a missing adapter gives -1 instead of throwing, so it
		// can be polled before the list loads.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			if (text.equals(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(idView)).getText().toString()))
				return i;
		return -1;
	}

	static String cell(ListView lv, int row, int idView) {
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(idView)).getText().toString();
	}

	static Intent tapRow(Activity act, ListView lv, int row) {
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
		// Returns the intent the tap started; that activity runs only once startFrom is called
		// with it.
		return waitForStarted(act);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T startFrom(Intent it) {
		try {
			// The class is looked up by the intent's component name and started with the intent,
			// so its extras arrive. An unknown class fails the test as an AssertionError rather
			// than a checked exception.
			return start((Class<T>) Class.forName(it.getComponent().getClassName()), it);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static String loadedUrl(Activity act) {
		return shadowOf((WebView) act.findViewById(R.id.wv)).getLastLoadedUrl();
	}

	@Test
	public void valuationListAndPage() {
		SecurityFrameActivity frame = start(SecurityFrameActivity.class);
		TabHost tabs = frame.getTabHost();
		// The frame opens on the home tab. The value and user tabs are checked only by the classes
		// their intents name, without starting them.
		assertEquals("home", tabs.getCurrentTabTag());
		assertEquals(MarketValListActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("value"))
				.getContentAsIntent().getComponent().getClassName());
		assertEquals(InvestmentListActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("user"))
				.getContentAsIntent().getComponent().getClassName());

		MarketValListActivity act = start(MarketValListActivity.class);
		ListView lv = (ListView) act.findViewById(R.id.listview);
		// The list is ready once it holds four rows.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		int row = rowOf(lv, R.id.title, "沪深300估值");
		// incrate shows the level followed by the percent change in brackets.
		assertEquals("3668.95 (0.76%)", cell(lv, row, R.id.incrate));
		assertEquals("11.92", cell(lv, row, R.id.spe));
		assertEquals("1.30", cell(lv, row, R.id.spb));

		MarketWebActivity web = startFrom(tapRow(act, lv, row));
		// The page URL carries the row's security code as sid.
		assertEquals(app().getHost() + "mobile/Market_Home.aspx?sid=SH000300", loadedUrl(web));
	}

	@Test
	public void indexAndClosedFundQuotes() {
		SecTransListActivity act = start(SecTransListActivity.class);
		ListView lv = (ListView) act.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		int row = rowOf(lv, R.id.title, "深证成指[SZ399001]");
		assertEquals("10212.480", cell(lv, row, R.id.price));
		assertEquals("0.91%", cell(lv, row, R.id.incrate));

		// Menu item 103 swaps the list for another one, recognised by its three rows.
		shadowOf(act).clickMenuItem(103);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		row = rowOf(lv, R.id.title, "基金普惠[SZ184689]");
		assertEquals("-1.11%", cell(lv, row, R.id.incrate));
		assertEquals("0.975", cell(lv, row, R.id.lprice));

		SecTransDetailWebActivity web = startFrom(tapRow(act, lv, row));
		assertEquals(app().getHost() + "mobile/Sec_TransDetail.aspx?sid=SZ184689", loadedUrl(web));
	}

	/** Long-presses row pos and picks the context menu item titled title. */
	static void pick(ListView lv, int pos, String title) {
		// Unlike ClubTestBase.pick, the result of showContextMenuForChild is not used: the latest
		// dialog is searched, and a title it lacks fails with that title named.
		shadowOf(Looper.getMainLooper()).idle();
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 2000);
		lv.showContextMenuForChild(lv.getChildAt(pos - lv.getFirstVisiblePosition()));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString().equals(title)) {
				shadowOf(menu).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no menu item " + title);
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user's portfolio list, once fetched with n rows. */
	static ListView portfolios(InvestmentListActivity act, int n) {
		ListView lv = (ListView) act.findViewById(R.id.listview);
		// An empty list is recognised by its empty view, since its adapter may then be absent or
		// hold no rows; otherwise the exact count is awaited.
		waitFor(() -> n == 0 ? act.findViewById(R.id.ly_empty).getVisibility() == View.VISIBLE
				: lv.getAdapter() != null && lv.getAdapter().getCount() == n);
		return lv;
	}

	/** Creates a portfolio through the list's 添加 button and the create dialog. */
	static void createPortfolio(String name) {
		InvestmentListActivity list = start(InvestmentListActivity.class);
		click(list, R.id.btn_add);
		InvestmentListCreateDlg dlg = startFrom(waitForStarted(list));
		type(dlg, R.id.edit_title, name);
		// Clears earlier toasts, so the awaited 创建成功！ belongs to this portfolio and not to a
		// previous call.
		ShadowToast.reset();
		click(dlg, R.id.btn_ok);
		waitForToast("创建成功！");
	}

	/** Types text into the add-security dialog and picks the first suggestion; returns it. */
	static String pickSecurity(InvestmentListItemCreateDlg dlg, String text) {
		AutoCompleteTextView tx = (AutoCompleteTextView) dlg.findViewById(R.id.edit_title);
		// Setting the text starts the filter. The first suggestion's cursor row is then turned
		// into text with the adapter's convertToString and written back, the same text a choice
		// from the drop-down fills in.
		tx.setText(text);
		waitFor(() -> tx.getAdapter().getCount() > 0);
		tx.setText(((CursorAdapter) tx.getAdapter()).convertToString((Cursor) tx.getAdapter().getItem(0)));
		return tx.getText().toString();
	}

	/** Waits until the main screen has loaded the securities list (type 19) into the local table. */
	static void loadSecurities() {
		start(com.almenix.NavMainActivity.class);
		// Opening the main screen starts the loading. Each poll opens the database file anew and
		// counts the rows, closing both again through try-with-resources.
		waitFor(() -> {
			try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app().GetDBPath(), null);
					Cursor c = db.rawQuery("select count(*) from securities", null)) {
				return c.moveToFirst() && c.getInt(0) > 0;
			} catch (RuntimeException e) {
				return false;
			}
		});
	}

	@Test
	public void portfolioCreatedRenamedFilledAndDeleted() {
		register(newEmail(), "pw123");
		loadSecurities();
		InvestmentListActivity list = start(InvestmentListActivity.class);
		// A new user has no portfolio, so the empty view and its tip show.
		portfolios(list, 0);
		assertEquals("您还没有投资组合", text(list, R.id.emptytip));
		click(list, R.id.btn_add);
		InvestmentListCreateDlg create = startFrom(waitForStarted(list));
		// With nothing typed, the check answers at once, so the toast is read without waiting.
		click(create, R.id.btn_ok);
		assertEquals("请输入投资组合名称！", ShadowToast.getTextOfLatestToast());
		type(create, R.id.edit_title, "稳健组合");
		click(create, R.id.btn_ok);
		waitForToast("创建成功！");

		list = start(InvestmentListActivity.class);
		ListView lv = portfolios(list, 1);
		// The 修改信息 item reopens the create dialog with the current name filled in.
		pick(lv, 0, "修改信息");
		InvestmentListCreateDlg edit = startFrom(waitForStarted(list));
		assertEquals("稳健组合", text(edit, R.id.edit_title));
		type(edit, R.id.edit_title, "成长组合");
		click(edit, R.id.btn_ok);
		waitForToast("修改成功！");

		list = start(InvestmentListActivity.class);
		lv = portfolios(list, 1);
		assertEquals("成长组合", cell(lv, 0, R.id.title));
		// The intent is kept so the items screen can be opened a second time after the security is
		// added.
		Intent open = tapRow(list, lv, 0);
		SecTransListActivity items = startFrom(open);
		ListView ilv = (ListView) items.findViewById(R.id.listview);
		waitFor(() -> items.findViewById(R.id.emptytip).getVisibility() == View.VISIBLE);
		assertEquals("投资组合中还没有证券", text(items, R.id.emptytip));
		// Menu item 145 opens the add-security dialog, which first refuses an empty field.
		shadowOf(items).clickMenuItem(145);
		InvestmentListItemCreateDlg add = startFrom(waitForStarted(items));
		click(add, R.id.btn_ok);
		assertEquals("请输入证券，您可先输入名称、代码、或拼音首字母组合，再从提示列表中选择！",
				ShadowToast.getTextOfLatestToast());
		// The suggestion reads code then name; the items list shows the same security as
		// name[code].
		assertEquals("SH600000 浦发银行", pickSecurity(add, "浦发"));
		click(add, R.id.btn_ok);
		waitForToast("添加成功！");

		SecTransListActivity items2 = startFrom(open);
		ListView ilv2 = (ListView) items2.findViewById(R.id.listview);
		waitFor(() -> ilv2.getAdapter() != null && ilv2.getAdapter().getCount() == 1);
		assertEquals("浦发银行[SH600000]", cell(ilv2, 0, R.id.title));
		assertEquals("1.54%", cell(ilv2, 0, R.id.incrate));
		// Removing the security empties the portfolio but keeps it: the portfolio list still has
		// one row until 删除.
		pick(ilv2, 0, "从组合中删除");
		confirm();
		waitFor(() -> items2.findViewById(R.id.emptytip).getVisibility() == View.VISIBLE);

		list = start(InvestmentListActivity.class);
		lv = portfolios(list, 1);
		pick(lv, 0, "删除");
		confirm();
		portfolios(list, 0);
	}

	@Test
	public void chosenPortfolioIsTheOneShown() {
		register(newEmail(), "pw123");
		loadSecurities();
		createPortfolio("组合甲");
		// The quote screen learns the portfolios while there is one.
		SecTransListActivity quotes = start(SecTransListActivity.class);
		// The quote screen is opened while only 组合甲 exists, and the test waits until the app's
		// member info lists exactly that one portfolio.
		ListView qlv = (ListView) quotes.findViewById(R.id.listview);
		waitFor(() -> qlv.getAdapter() != null && qlv.getAdapter().getCount() == 4);
		waitFor(() -> app().getMemberInfor().getInvestmentList().size() == 1);

		createPortfolio("组合乙");
		InvestmentListActivity list = start(InvestmentListActivity.class);
		ListView lv = portfolios(list, 2);
		int row = rowOf(lv, R.id.title, "组合乙");
		// The add dialog is started directly with the fid shown in 组合乙's row, so the security goes
		// into the second portfolio.
		InvestmentListItemCreateDlg add = start(InvestmentListItemCreateDlg.class,
				new Intent().putExtra("fid", cell(lv, row, R.id.fid)));
		pickSecurity(add, "招商");
		click(add, R.id.btn_ok);
		waitForToast("添加成功！");

		// Menu item 135 shows a chooser whose second entry must be 组合乙, although the screen was
		// opened when only one portfolio existed. Choosing it must show that portfolio's single
		// security.
		shadowOf(quotes).clickMenuItem(135);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("组合乙", menu.getListView().getAdapter().getItem(1));
		shadowOf(menu).clickOnItem(1);
		waitFor(() -> qlv.getAdapter() != null && qlv.getAdapter().getCount() == 1);
		assertEquals("招商银行[SH600036]", cell(qlv, 0, R.id.title));
	}
}
