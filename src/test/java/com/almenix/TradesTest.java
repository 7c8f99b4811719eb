/*
 * Drives the fund screens end to end against the backend: cash and other assets, trades in the
 * holding-transaction tabs, statistical holdings, and trade requests sent straight to the data
 * center. Every test begins with openFund, which registers a fresh user, creates one fund and
 * opens its hub so the app's current fund is set. Screens started later without a fund extra work
 * on that fund. Each test checks on-screen figures together with the nav and cash that Funds holds
 * for the fund id.
 */
package com.almenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.almenix.fund.FundAssetCashActivity;
import com.almenix.fund.FundAssetOtherActivity;
import com.almenix.fund.FundCashAssetEditDlg;
import com.almenix.fund.FundCreateDlg;
import com.almenix.fund.FundHoldingEditDlg_Statis;
import com.almenix.fund.FundHoldingEditDlg_Trans;
import com.almenix.fund.FundHoldingStatisActivity;
import com.almenix.fund.FundHoldingTransActivity;
import com.almenix.fund.FundHoldingTransFrameActivity;
import com.almenix.fund.FundListActivity;
import com.almenix.fund.FundNavActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.DataCenter;
import backend.Funds;
import backend.Req;

public class TradesTest extends AppTestBase {
	/** Registers, creates a fund through FundCreateDlg and opens its hub from the list; its fid. */
	private static String openFund(String asset, int fundType) {
		register(newEmail(), "pw123");
		FundCreateDlg dlg = start(FundCreateDlg.class);
		type(dlg, R.id.edit_title, "交易基金");
		type(dlg, R.id.edit_asset, asset);
		((Spinner) dlg.findViewById(R.id.list_fundtype)).setSelection(fundType);
		click(dlg, R.id.btn_ok);
		waitForToast("创建成功！");
		FundListActivity list = start(FundListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		// A freshly registered user owns exactly this one fund, so the list shows one row.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		FundNavActivity nav = start(FundNavActivity.class, shadowOf(list).getNextStartedActivity());
		waitFor(() -> !text(nav, R.id.fund_nav).isEmpty());
		// The securities list (type 19) goes into the local table, as the main screen does.
		app().setAllSecurityList(java.util.Arrays.asList(backend.Quotes.securityList()
				.replaceAll("[\\[\\]\"]", "").split(",")));
		// Opening the hub set the current fund id that this returns.
		return app().getCurFundId();
	}

	/** The list's rows once it shows count of them (0: the empty view). */
	private static ListView rows(Activity act, int count) {
		ListView lv = (ListView) act.findViewById(R.id.listview);
		// With a count of 0, the wait is for the empty view to become visible instead of an
		// adapter count.
		waitFor(() -> count == 0 ? act.findViewById(R.id.ly_empty).getVisibility() == View.VISIBLE
				: lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return lv;
	}

	@SuppressWarnings("unchecked")
	private static String cell(ListView lv, int i, String key) {
		// String.valueOf turns a missing key into "null", so a wrong key fails the comparison
		// instead of throwing.
		return String.valueOf(((Map<String, Object>) lv.getAdapter().getItem(i)).get(key));
	}

	/** Taps row i and picks entry which of its menu; the screen that entry starts, if any. */
	private static Intent rowMenu(Activity act, ListView lv, int i, int which) {
		lv.performItemClick(null, i, 0);
		// The latest dialog is the row's menu, and which is the position of the item picked in it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return shadowOf(act).getNextStartedActivity();
	}

	private static void confirm() {
		// Presses the positive button of the latest dialog, which in these tests is a delete
		// confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Fills FundCashAssetEditDlg and saves it, waiting for the toast. */
	private static void saveAsset(Intent it, String name, String value, int currency, String toast) {
		FundCashAssetEditDlg dlg = start(FundCashAssetEditDlg.class, it);
		type(dlg, R.id.edit_title, name);
		type(dlg, R.id.edit_value, value);
		((Spinner) dlg.findViewById(R.id.list_currency)).setSelection(currency);
		// Clears earlier toasts so that one with the same text from a previous save cannot end the
		// wait.
		ShadowToast.reset();
		click(dlg, R.id.btn_ok);
		waitForToast(toast);
	}

	@Test
	public void cashAndOtherAssetsAreAddedEditedAndDeleted() {
		String fid = openFund("10000", 0);
		FundAssetCashActivity cash = start(FundAssetCashActivity.class);
		rows(cash, 0);
		click(cash, R.id.btn_add);
		Intent add = shadowOf(cash).getNextStartedActivity();
		FundCashAssetEditDlg empty = start(FundCashAssetEditDlg.class, add);
		// Opened from the cash screen, the dialog hides its asset-type choice. Saving it empty
		// only raises a toast.
		assertEquals(View.GONE, empty.findViewById(R.id.layout_assettype).getVisibility());
		click(empty, R.id.btn_ok);
		assertEquals("请输入资产名称和金额！", ShadowToast.getTextOfLatestToast());
		saveAsset(add, "备用金", "2000", 0, "添加成功！");

		ListView lv = rows(start(FundAssetCashActivity.class), 1);
		assertEquals("备用金", cell(lv, 0, "title"));
		// 2000 of cash against the fund's 10000: 2000 / 12000 = 16.67%.
		assertEquals("16.67%", cell(lv, 0, "rmbmarketrate"));
		cash = start(FundAssetCashActivity.class);
		Intent edit = rowMenu(cash, rows(cash, 1), 0, 0);
		// Menu entry 0 edits. The dialog opens with the stored value at two decimal places.
		assertEquals("2000.00", text(start(FundCashAssetEditDlg.class, edit), R.id.edit_value));
		// Saving again through the edit intent changes the row and gives the edit toast.
		saveAsset(edit, "备用金", "3000", 1, "修改成功！");
		// 3000 Hong Kong dollars at the server's rate of 0.92: the total is in RMB.
		cash = start(FundAssetCashActivity.class);
		rows(cash, 1);
		// 3000 × 0.92 = 2760.00.
		assertEquals("共 1 条，总金额：2760.00", text(cash, R.id.tiptitle));

		// 500 US dollars of gold at the server's rate of 7.10.
		FundAssetOtherActivity other = start(FundAssetOtherActivity.class);
		click(other, R.id.btn_add);
		saveAsset(shadowOf(other).getNextStartedActivity(), "黄金", "500", 2, "添加成功！");
		other = start(FundAssetOtherActivity.class);
		lv = rows(other, 1);
		// 500 × 7.10 = 3550.00.
		assertEquals("3550.00", cell(lv, 0, "rmbmarketvalue"));
		assertEquals("共 1 条，总金额：3550.00", text(other, R.id.tiptitle));
		// nav = (10000 + 2760 + 3550) / 10000 = 1.631, so both assets count on top of the initial
		// 10000.
		assertEquals(1.631, Funds.state(Funds.fund(fid)).nav, 1e-9);

		// Menu entry 1 deletes the asset once it is confirmed.
		rowMenu(other, lv, 0, 1);
		confirm();
		rows(other, 0);
		// Without the gold: (10000 + 2760) / 10000 = 1.276.
		assertEquals(1.276, Funds.state(Funds.fund(fid)).nav, 1e-9);
	}

	/** A tab of FundHoldingTransFrameActivity (termtype -1, 0 or 1) with count rows. */
	private static FundHoldingTransActivity tab(String termType, int count) {
		FundHoldingTransActivity act = start(FundHoldingTransActivity.class,
				new Intent().putExtra("termtype", termType));
		rows(act, count);
		return act;
	}

	/** The trade dialog in its mode, its security looked up. */
	private static FundHoldingEditDlg_Trans tradeDlg(Intent it, String ticker) {
		FundHoldingEditDlg_Trans dlg = start(FundHoldingEditDlg_Trans.class, it);
		if (ticker != null) {
			type(dlg, R.id.edit_ticker, ticker);
			click(dlg, R.id.btn_secinfor);
		}
		waitFor(() -> !text(dlg, R.id.label_secname).isEmpty());
		return dlg;
	}

	@Test
	public void tradesAreRecordedEditedClosedAndDeleted() throws Exception {
		String fid = openFund("100000", 0);
		FundHoldingTransFrameActivity frame = start(FundHoldingTransFrameActivity.class);
		// The short tab's content intent carries termtype "0", the same value tab passes for it.
		assertEquals("0", shadowOf(shadowOf(frame.getTabHost()).getSpecByTag("short")).getContentAsIntent()
				.getStringExtra("termtype"));
		FundHoldingTransActivity all = tab("-1", 0);

		// A buy of 1000 浦发银行 at its price 7.92, with the charge the dialog works out.
		click(all, R.id.btn_add);
		FundHoldingEditDlg_Trans dlg = tradeDlg(shadowOf(all).getNextStartedActivity(), "SH600000");
		assertEquals("浦发银行", text(dlg, R.id.label_secname));
		assertEquals("7.920", text(dlg, R.id.edit_transprice));
		type(dlg, R.id.edit_transshare, "1000");
		type(dlg, R.id.edit_curshare, "1000");
		// For 1000 shares at 7.920, the dialog fills in a charge of 6.000.
		assertEquals("6.000", text(dlg, R.id.edit_totalcharge));
		click(dlg, R.id.btn_add);
		waitForToast("添加交易成功！");
		// Only the charge lowers the fund's value: (100000 − 6) / 100000 = 0.99994.
		assertEquals(0.99994, Funds.state(Funds.fund(fid)).nav, 1e-9);

		// A short sell of 400 at 8.00 with a charge of 5.
		Intent add = new Intent().putExtra("mode", "0");
		dlg = tradeDlg(add, "SH600000");
		((android.widget.Spinner) dlg.findViewById(R.id.list_transtype)).setSelection(1);
		type(dlg, R.id.edit_transprice, "8.00");
		type(dlg, R.id.edit_transshare, "400");
		type(dlg, R.id.edit_curshare, "400");
		type(dlg, R.id.edit_totalcharge, "5");
		// Without this reset, the buy's toast with the same text would end the wait before this
		// save finished.
		ShadowToast.reset(); // the buy's toast must not count as this one's
		click(dlg, R.id.btn_add);
		waitForToast("添加交易成功！");

		all = tab("-1", 1);
		ListView lv = (ListView) all.findViewById(R.id.listview);
		// Buys and sells of one security form a single group row that carries their counts.
		assertEquals("[SH600000]浦发银行 (买:1, 卖:1)", cell(lv, 0, "title"));
		assertEquals("1000.00", cell(lv, 0, "hold_share"));
		assertEquals("400.00", cell(lv, 0, "sell_share"));
		assertEquals("7920.00", cell(lv, 0, "buy_mktval"));
		// Tapping the group row expands it, so the list then shows its buy and its sell as two
		// rows.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		rows(all, 2);

		// Edit the buy down to 800 shares held, on the short tab's buy list.
		FundHoldingTransActivity shortTab = tab("0", 1);
		((RadioGroup) shortTab.findViewById(R.id.transTypeGroup)).check(R.id.transTypeBuyRadio);
		lv = rows(shortTab, 1);
		// The raw share value is an unformatted double, "1000.0", while the dialog shows
		// "1000.00".
		assertEquals("1000.0", cell(lv, 0, "curshare"));
		dlg = tradeDlg(rowMenu(shortTab, lv, 0, 0), null);
		assertEquals("1000.00", text(dlg, R.id.edit_curshare));
		type(dlg, R.id.edit_curshare, "800");
		click(dlg, R.id.btn_edit);
		waitForToast("修改交易成功！");

		// Close the sell at the price now: it leaves the open list for the closed list (111).
		shortTab = tab("0", 1);
		((RadioGroup) shortTab.findViewById(R.id.transTypeGroup)).check(R.id.transTypeSellRadio);
		lv = rows(shortTab, 1);
		// Menu entry 3 closes the trade. The dialog hides the trade details and fills in the
		// current 7.920 as the close price.
		dlg = tradeDlg(rowMenu(shortTab, lv, 0, 3), null);
		assertEquals(View.GONE, dlg.findViewById(R.id.layout_transinfor).getVisibility());
		assertEquals("7.920", text(dlg, R.id.edit_closeprice));
		click(dlg, R.id.btn_close);
		waitForToast("关闭交易成功！");
		// Reads closed trades (type 111) straight from the data center to check the recorded
		// price.
		JSONObject closed = new JSONObject(DataCenter.handle(Req.parse(
				"<req action=\"get\" type=\"111\" uid=\"\" fid=\"" + fid + "\" page=\"1\" perpage=\"10\" />", null), "h"));
		assertEquals(7.92, closed.getJSONArray("ItemList").getJSONObject(0).getDouble("ClosedPrice"), 1e-9);
		all = tab("-1", 1);
		// The group now counts only the buy that is still open.
		assertEquals("[SH600000]浦发银行 (买:1, 卖:0)", cell((ListView) all.findViewById(R.id.listview), 0, "title"));

		// Delete the buy: its cash comes back; only the closed sell's gain and charge stay.
		lv = (ListView) all.findViewById(R.id.listview);
		// The row is expanded again so that its remaining buy can be opened from the menu.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// Menu entry 4 deletes the trade once it is confirmed.
		rowMenu(all, rows(all, 1), 0, 4);
		confirm();
		waitForToast("删除交易成功！");
		rows(all, 0);
		// Deleting the buy returns its cost, leaving 100000 + 400 × 0.08 − 5 = 100027.
		assertEquals(100000 + 400 * (8.00 - 7.92) - 5, Funds.fund(fid).cash, 1e-6);
	}

	@Test
	public void statisticsHoldingIsAddedAndEdited() {
		openFund("50000", 1);
		FundHoldingStatisActivity act = start(FundHoldingStatisActivity.class);
		rows(act, 0);
		click(act, R.id.btn_add);
		FundHoldingEditDlg_Statis dlg = start(FundHoldingEditDlg_Statis.class, shadowOf(act).getNextStartedActivity());
		type(dlg, R.id.edit_ticker, "SH600036");
		click(dlg, R.id.btn_secinfor);
		waitFor(() -> text(dlg, R.id.label_secname).equals("招商银行"));
		type(dlg, R.id.edit_curshare, "300");
		click(dlg, R.id.btn_add);
		waitForToast("添加持仓成功！");

		act = start(FundHoldingStatisActivity.class);
		ListView lv = rows(act, 1);
		assertEquals("[SH600036]招商银行", cell(lv, 0, "title"));
		// 300 shares × 32.48 = 9744.000.
		assertEquals("9744.000", cell(lv, 0, "marketval"));
		FundHoldingEditDlg_Statis edit = start(FundHoldingEditDlg_Statis.class, rowMenu(act, lv, 0, 0));
		assertEquals("300.00", text(edit, R.id.edit_curshare));
		type(edit, R.id.edit_curshare, "500");
		click(edit, R.id.btn_edit);
		waitForToast("修改持仓成功！");
		// 500 shares × 32.48 = 16240.000.
		assertEquals("16240.000", cell(rows(start(FundHoldingStatisActivity.class), 1), 0, "marketval"));
	}

	@Test
	public void lookupAutocompleteAndRelatedTrades() throws Exception {
		String fid = openFund("100000", 0);
		// The uid and access code let trade() send requests straight to the data center as this
		// user.
		String uid = app().UserId(), code = app().getMemberInfor().AccessCode;
		FundHoldingEditDlg_Trans dlg = tradeDlg(new Intent().putExtra("mode", "0"), "SH999999");
		assertEquals("不支持此证券:(", text(dlg, R.id.label_secname));
		// An unsupported ticker leaves the add button disabled.
		assertFalse(dlg.findViewById(R.id.btn_add).isEnabled());
		android.database.Cursor c = ((android.widget.CursorAdapter) ((android.widget.AutoCompleteTextView) dlg
				.findViewById(R.id.edit_ticker)).getAdapter()).runQueryOnBackgroundThread("浦发");
		c.moveToFirst();
		assertEquals("SH600000 浦发银行", c.getString(0));
		c.close();
		// The picked suggestion is looked up as its security.
		dlg = tradeDlg(new Intent().putExtra("mode", "0"), "SH600000 浦发银行");
		assertEquals("浦发银行", text(dlg, R.id.label_secname));
		assertTrue(dlg.findViewById(R.id.btn_add).isEnabled());

		String r = "<r ticker=\"SH600000\" exlevel=\"0\" transdate=\"2026-12-01\" transprice=\"7.50\" transcost=\"5\""
				+ " transtype=\"0\" origshare=\"1000\" curshare=\"1000\" shorttrans=\"0\" desc=\"\"";
		assertEquals(0, trade(code, "add", uid, fid, r + " i=\"\" />"));
		String id = Funds.fund(fid).positions.get(0).id;
		// Another user may not trade in the fund; a closing trade may not close more than is held.
		assertEquals(1, trade(code, "add", "x", fid, r + " i=\"\" />"));
		// leg repeats the buy's fields and adds its id plus the new leg's price, cost and share
		// count, which are appended per call.
		String leg = r + " i=\"" + id + "\" newtransdate=\"2026-12-02\" newtransprice=\"8.00\" newtranscost=\"5\" newtransshare=";
		// Closing 1200 while only 1000 are held is refused with status 1.
		assertEquals(1, trade(code, "closeandnew", uid, fid, leg + "\"1200\" />"));
		// Closing 300 of the 1000 sells them (a closed trade in 111) and leaves 700 open.
		assertEquals(0, trade(code, "closeandnew", uid, fid, leg + "\"300\" />"));
		assertEquals(700, Funds.fund(fid).positions.get(0).share, 1e-9);
		// Adding 200 more at 8.00 is a new open buy; the form sends the 700 the trade now holds.
		assertEquals(0, trade(code, "updateandnew", uid, fid, leg.replace("\"1000\" shorttrans", "\"700\" shorttrans") + "\"200\" />"));
		assertEquals(2, Funds.fund(fid).positions.size());
		// Cash is −(1000 × 7.50 + 5) = −7505, then +(300 × 8.00 − 5) = +2395, then −(200 × 8.00 +
		// 5) = −1605.
		assertEquals(100000 - 7505 + 2395 - 1605, Funds.fund(fid).cash, 1e-6);
		// Closing the 700 at 8.00 and reopening them puts cash and holding back as they were.
		assertEquals(0, trade(code, "close", uid, fid, "<r i=\"" + id + "\" closedate=\"2026-12-03\" closeprice=\"8.00\" />"));
		// Closing the 700 at 8.00, with no charge, adds 5600.
		assertEquals(100000 - 7505 + 2395 - 1605 + 5600, Funds.fund(fid).cash, 1e-6);
		assertEquals(0, trade(code, "open", uid, fid, "<r i=\"" + id + "\" />"));
		// Reopening takes the 5600 back out.
		assertEquals(100000 - 7505 + 2395 - 1605, Funds.fund(fid).cash, 1e-6);
		// Only the 300 closed through closeandnew remain in the closed list.
		assertEquals(1, new JSONObject(DataCenter.handle(Req.parse("<req action=\"get\" type=\"111\" fid=\"" + fid
				+ "\" page=\"1\" perpage=\"10\" />", null), "h")).getInt("TotalCount"));
	}

	private static int trade(String code, String action, String uid, String fid, String row) throws Exception {
		// Wraps one row in a type 22 request sent with the access code, and returns its Status. In
		// these tests 0 means accepted and 1 means refused.
		return new JSONObject(DataCenter.handle(Req.parse("<req action=\"" + action + "\" type=\"22\" uid=\"" + uid
				+ "\" fid=\"" + fid + "\"><dat>" + row + "</dat></req>", "acccode=" + code), "h")).getInt("Status");
	}
}
