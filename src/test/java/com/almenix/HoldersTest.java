/*
 * Covers fund holders and the screens around them: adding, editing and deleting holders, deposits
 * and withdrawals that move holder shares, turning on multi-holder mode through a settings web
 * form, history and report pages, daily notes and closed trades. Tests build state in the order
 * the app needs it: newFund registers and creates a fund, loadFund opens the fund list and makes
 * that fund current, and screens started afterwards without extras work on it. Server rules are
 * checked by posting request XML straight to DataCenter.handle through status, where 0 is
 * acceptance and 1 refusal. Screens fill from replies, so each read first waits on an adapter
 * count or a text field.
 */
package com.almenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.almenix.fund.FundClientAssetActivity;
import com.almenix.fund.FundClientInforListActivity;
import com.almenix.fund.FundClientTransNewActivity;
import com.almenix.fund.FundCreateClientDlg;
import com.almenix.fund.FundCreateDlg;
import com.almenix.fund.FundClientTransListActivity;
import com.almenix.fund.FundDailyNoteActivity;
import com.almenix.fund.FundHisChartActivity;
import com.almenix.fund.FundHisClientAssetActivity;
import com.almenix.fund.FundHisInvestActivity;
import com.almenix.fund.FundHisReturnActivity;
import com.almenix.fund.FundHisTransActivity;
import com.almenix.fund.FundHisUserTransActivity;
import com.almenix.fund.FundListActivity;
import com.almenix.fund.FundManaActivity;
import com.almenix.fund.FundNavActivity;
import com.almenix.fund.FundOptionFrameActivity;
import com.almenix.fund.FundReportDetailActivity;
import com.almenix.fund.FundReportEditDlg;
import com.almenix.fund.FundReportListActivity;
import com.almenix.util.AppActivity;
import com.almenix.util.ArticleContentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.DataCenter;
import backend.Funds;
import backend.Req;

public class HoldersTest extends AppTestBase {
	/** Registers and creates a fund of asset through FundCreateDlg. */
	private static String newFund(String asset) {
		register(newEmail(), "pw123");
		FundCreateDlg dlg = start(FundCreateDlg.class);
		type(dlg, R.id.edit_title, "持有人基金");
		type(dlg, R.id.edit_asset, asset);
		click(dlg, R.id.btn_ok);
		waitForToast("创建成功！");
		// The newly registered user owns only this fund, so it is the first one fundsOf returns
		// for the current user id.
		return Funds.fundsOf(app().UserId()).get(0).fid;
	}

	/** Loads the user's fund list, as FundListActivity does, and makes its first fund current. */
	private static String loadFund() {
		FundListActivity list = start(FundListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		// Waits for the single row a new user has, so loadFund assumes exactly one fund.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		String fid = row(lv, 0, "fid");
		// Screens started later without a fid extra read this current fund id.
		app().setCurFundId(fid);
		return fid;
	}

	@SuppressWarnings("unchecked")
	private static String row(ListView lv, int i, String key) {
		return String.valueOf(((Map<String, Object>) lv.getAdapter().getItem(i)).get(key));
	}

	/** The screen's list once it shows rows rows. */
	private static ListView rows(Activity act, int rows) {
		ListView lv = (ListView) act.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	/** Taps row i and picks entry item of the menu it opens. */
	private static void rowMenu(ListView lv, int i, int item) {
		// A row view built by the adapter is passed to the click; the tap opens an AlertDialog
		// menu, and its entry item is then picked by index.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void holdersAreAddedEditedAndDeleted() {
		newFund("10000");
		loadFund();
		FundClientInforListActivity list = start(FundClientInforListActivity.class);
		// A new fund already has one holder row, its own main account.
		rows(list, 1);
		click(list, R.id.btn_add);
		FundCreateClientDlg add = start(FundCreateClientDlg.class, shadowOf(list).getNextStartedActivity());
		// OK with an empty name is refused with a toast, and the dialog stays open.
		click(add, R.id.btn_ok);
		assertEquals("请输入持有人账户名称！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edit_title, "张三");
		type(add, R.id.edit_mobile, "13800000000");
		click(add, R.id.btn_ok);
		waitForToast("添加成功！");

		// Menu 129 fetches the list again; the new holder comes second, after the main account.
		shadowOf(list).clickMenuItem(129);
		ListView lv = rows(list, 2);
		assertEquals("张三", row(lv, 1, "title"));
		assertEquals("13800000000", row(lv, 1, "mobile"));
		rowMenu(lv, 1, 0);
		FundCreateClientDlg edit = start(FundCreateClientDlg.class, shadowOf(list).getNextStartedActivity());
		assertEquals("张三", text(edit, R.id.edit_title));
		type(edit, R.id.edit_title, "李四");
		click(edit, R.id.btn_ok);
		waitForToast("修改成功！");
		shadowOf(list).clickMenuItem(129);
		// rows is called inside the wait, so each check reads the adapter again after the refetch.
		waitFor(() -> row(rows(list, 2), 1, "title").equals("李四"));

		// The main holder is the fund's own account; another holder goes after a confirmation.
		rowMenu(lv, 0, 1);
		// Row 0 is the main account; entry 1 of its menu is refused with a toast and no
		// confirmation.
		assertEquals("不允许删除基金资产账户！", ShadowToast.getTextOfLatestToast());
		rowMenu(lv, 1, 1);
		assertEquals("确定要删除此持有人吗？", alert());
		// Only after the confirmation is the second holder removed, which leaves one row.
		confirm();
		rows(list, 1);
	}

	/** Where the page's one form goes as a browser submits it: its action with its inputs as the query. */
	private static String formTarget(String pageUrl) throws Exception {
		// The page is fetched and scanned with regexes: the first action attribute gives the
		// target, and every name and value input pair becomes a query parameter.
		String page = WebCheck.fetch(pageUrl);
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
		assertTrue(page, action.find());
		StringBuilder q = new StringBuilder();
		Matcher input = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
		// Inputs are added in page order; values are URL-encoded, while names are matched as word
		// characters and used as they are.
		while (input.find())
			q.append(q.length() == 0 ? "?" : "&").append(input.group(1)).append('=').append(URLEncoder.encode(input.group(2), "UTF-8"));
		// The action is resolved against the page URL, so a relative action keeps the page's host.
		return new URL(new URL(pageUrl), action.group(1) + q).toString();
	}

	@Test
	public void multiHolderManagementIsTurnedOnInTheSettingsAndTheHubThenShowsTheHolders() throws Exception {
		String fid = newFund("10000");
		FundListActivity list = start(FundListActivity.class);
		rows(list, 1).performItemClick(null, 0, 0);
		// The hub is built with a controller rather than start so the test can pause and resume it
		// later.
		ActivityController<FundNavActivity> hub = Robolectric.buildActivity(FundNavActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		FundNavActivity nav = hub.get();
		waitFor(() -> !text(nav, R.id.fund_nav).isEmpty());
		// A fund starts as single-holder, so the holder layout is hidden.
		assertEquals(View.GONE, nav.findViewById(R.id.ly_client).getVisibility());

		// 信息和设置 -> 账户设置: the page's form turns multi-holder management on; another user's changes nothing.
		shadowOf(nav).clickMenuItem(137);
		Activity frame = start(FundOptionFrameActivity.class, shadowOf(nav).getNextStartedActivity());
		// The user tab of the option frame loads the settings page, whose form becomes one GET URL
		// that carries this user's access code.
		String target = formTarget(WebCheck.loadedUrl(WebCheck.openTab((TabActivity) frame, "user")));
		String code = app().getMemberInfor().AccessCode;
		// Prefixing the code with "x" sends the same form with an access code that is not this
		// user's, and the fund stays single-holder.
		WebCheck.fetch(target.replace(code, "x" + code));
		assertFalse(Funds.fund(fid).isMultiHolder());
		// Sent with the real code, the form turns the mode on, and the reply page says so.
		assertTrue(WebCheck.fetch(target).contains("多持有人管理：已开启"));

		// Back on the hub, the holder grid shows; two holders are added and one of them deposits.
		hub.pause().resume();
		// Pausing and resuming makes the hub read the fund again, and only then does the holder
		// layout show.
		waitFor(() -> nav.findViewById(R.id.ly_client).getVisibility() == View.VISIBLE);
		GridView grid = (GridView) nav.findViewById(R.id.gridview_holdermana);
		grid.performItemClick(null, 0, 0);
		FundClientInforListActivity holders = start(FundClientInforListActivity.class, shadowOf(nav).getNextStartedActivity());
		rows(holders, 1);
		for (String name : new String[] { "张三", "李四" }) {
			click(holders, R.id.btn_add);
			FundCreateClientDlg add = start(FundCreateClientDlg.class, shadowOf(holders).getNextStartedActivity());
			type(add, R.id.edit_title, name);
			// Reset before each add, so the second wait can't be met by the toast from the first
			// add.
			ShadowToast.reset();
			click(add, R.id.btn_ok);
			waitForToast("添加成功！");
		}
		shadowOf(holders).clickMenuItem(129);
		// The main account plus the two added holders gives three rows.
		rows(holders, 3);
		// Cell 2 of the holder grid opens the deposit screen.
		grid.performItemClick(null, 2, 2);
		FundClientTransNewActivity dep = start(FundClientTransNewActivity.class, shadowOf(nav).getNextStartedActivity());
		Spinner who = (Spinner) dep.findViewById(R.id.list_holder);
		// The holder spinner lists the same three holders once they load; the loop finds 李四 by
		// name rather than by a fixed position.
		waitFor(() -> who.getAdapter() != null && who.getAdapter().getCount() == 3);
		int li = 0;
		while (!"李四".equals(who.getAdapter().getItem(li)))
			li++;
		// The spinner's listener is called directly with 李四's position, as a user's pick would
		// call it.
		who.getOnItemSelectedListener().onItemSelected(who, null, li, li);
		type(dep, R.id.et_buy_cash, "2000");
		click(dep, R.id.btn_add);
		// The add asks for a confirmation, and the request is sent only after the positive button.
		confirm();
		waitForToast("操作成功！");
		// At a NAV of 1 the 2000 deposit buys 李四 2000 shares; 张三 has none, and the main account
		// keeps its initial 10000.
		for (Funds.Holder h : Funds.fund(fid).holders)
			assertEquals(h.name.equals("李四") ? 2000 : h.name.equals("张三") ? 0 : 10000, h.share, 1e-9);
	}

	private static FundClientTransNewActivity transScreen(int transType) {
		FundClientTransNewActivity act = start(FundClientTransNewActivity.class);
		// The screen fills the holder's share from a reply, so an empty field means it has not
		// loaded yet.
		waitFor(() -> !text(act, R.id.tv_hold_share).isEmpty());
		Spinner sp = (Spinner) act.findViewById(R.id.list_transtype);
		// In these tests 0 is a deposit and 1 a withdrawal; calling the listener switches which
		// inputs the screen shows.
		sp.getOnItemSelectedListener().onItemSelected(sp, null, transType, transType);
		return act;
	}

	@Test
	public void depositAndWithdrawChangeTheHoldersSharesAndValue() throws Exception {
		String fid = newFund("10000");
		buyShares(fid);
		loadFund();
		FundClientTransNewActivity dep = transScreen(0);
		assertEquals("基金份额：", text(dep, R.id.lbl_curshare));
		// After buyShares the NAV is 1.012, and the deposit screen prefills it as the price.
		assertEquals("1.01200", text(dep, R.id.et_buy_nav));
		type(dep, R.id.et_buy_cash, "5060");
		// 5060 / 1.012 = 5000 shares, shown to four decimals as soon as the amount is typed.
		assertEquals("5000.0000", text(dep, R.id.tv_buy_shareres));
		click(dep, R.id.btn_add);
		confirm();
		waitForToast("操作成功！");

		FundClientTransNewActivity wd = transScreen(1);
		assertEquals(View.VISIBLE, wd.findViewById(R.id.layout_input_sell).getVisibility());
		// The main holder now holds the initial 10000 shares plus the 5000 just bought.
		assertEquals("15000.0000", text(wd, R.id.tv_hold_share));
		// By cash: more than the holder's value is refused.
		type(wd, R.id.et_sell_cashorshare, "15181");
		// 15000 shares are worth 15000 × 1.012 = 15180, so asking for 15181 in cash is refused
		// with an alert before any request is sent.
		click(wd, R.id.btn_add);
		assertEquals("撤出的金额超过了总资产市值，请重新输入！", alert());
		((android.widget.RadioButton) wd.findViewById(R.id.chk_withshare)).setChecked(true);
		assertEquals("撤出份额：", text(wd, R.id.tip_cashorshare));
		type(wd, R.id.et_sell_cashorshare, "3000");
		// With shares chosen, 3000 × 1.012 = 3036 is shown as the cash paid out.
		assertEquals("3036.0000", text(wd, R.id.tv_sell_cashres));
		ShadowToast.reset();
		click(wd, R.id.btn_add);
		confirm();
		waitForToast("操作成功！");

		// 15000 shares cost 15060; 3000 of them are sold for 3036, and the rest are worth 12144.
		FundClientAssetActivity assets = start(FundClientAssetActivity.class);
		ListView lv = rows(assets, 1);
		assertEquals("12000.0000", row(lv, 0, "share"));
		// The cost basis shrinks in proportion: 15060 / 15000 = 1.004 per share, so 12000 shares
		// cost 12048, and the gain is 12144 − 12048 = 96.
		assertEquals("12048.00", row(lv, 0, "buy"));
		assertEquals("12144.00", row(lv, 0, "marketval"));
		assertEquals("96.00", row(lv, 0, "incval"));
		// The fund's cash gains the 5060 deposited and loses the 3036 paid out, counted from the
		// 2200 the test expects before the deposit.
		assertEquals(2200 + 5060 - 3036, Funds.fund(fid).cash, 1e-6);

		// Once the fund is deleted elsewhere, 刷新 finds no holders and no row stays.
		assertEquals(0, status(app().getMemberInfor().AccessCode, "<req action=\"delete\" type=\"20\" uid=\""
				+ app().UserId() + "\"><dat><r i=\"" + fid + "\" /></dat></req>"));
		// After the fund is deleted on the server, the refresh leaves the list with no adapter at
		// all rather than an empty one.
		shadowOf(assets).clickMenuItem(129);
		waitFor(() -> lv.getAdapter() == null);
	}

	@Test
	public void withdrawalsNeedAPriceAndTheHoldersSharesAndTheFundsCash() throws Exception {
		String fid = newFund("1000");
		loadFund();
		FundClientTransNewActivity wd = transScreen(1);
		((android.widget.RadioButton) wd.findViewById(R.id.chk_withshare)).setChecked(true);
		// A price of 0 is refused on the screen with an alert, before any request is sent.
		type(wd, R.id.et_sell_nav, "0");
		type(wd, R.id.et_sell_cashorshare, "100");
		click(wd, R.id.btn_add);
		assertEquals("撤出份额或价格太小！", alert());

		String code = app().getMemberInfor().AccessCode, uid = app().UserId();
		// holders.get(0) is the fund's main account, which holds the initial 1000 shares.
		String cid = Funds.fund(fid).holders.get(0).cid;
		// %s takes the holder id, and each use completes the tag with transtype, cash, share and
		// price; 1001 shares exceed the holder's 1000.
		String req = "<req action=\"add\" type=\"26\" uid=\"" + uid + "\" fid=\"" + fid + "\" cid=\"%s\" ";
		// More shares than the holder's, a price of 0, or more cash than the fund holds are refused.
		assertEquals(1, status(code, String.format(req, cid) + "transtype=\"1\" cash=\"1001\" share=\"1001\" price=\"1\"/>"));
		// A deposit at a price of 0 is refused as well.
		assertEquals(1, status(code, String.format(req, cid) + "transtype=\"0\" cash=\"100\" share=\"0\" price=\"0\"/>"));
		buyShares(fid);
		Funds.fund(fid).cash += 7000;
		// With the added cash, the 200 withdrawal goes through while 500 is still refused, so the
		// fund's cash here is at least 200 and below 500.
		assertEquals(1, status(code, String.format(req, cid) + "transtype=\"1\" cash=\"500\" share=\"500\" price=\"1\"/>"));
		assertEquals(0, status(code, String.format(req, cid) + "transtype=\"1\" cash=\"200\" share=\"200\" price=\"1\"/>"));
		// Only the accepted 200 shares left the holder: 1000 − 200 = 800.
		assertEquals(800, Funds.fund(fid).holders.get(0).share, 1e-9);
		// A holder who still holds shares is not deleted; another user may not deposit.
		String fund = "uid=\"" + uid + "\" fid=\"" + fid + "\"";
		// Type 25 adds a holder named 王五, who becomes second in the fund's holder list.
		assertEquals(0, status(code, "<req action=\"add\" type=\"25\" " + fund + "><dat><r name=\"王五\"/></dat></req>"));
		String cid2 = Funds.fund(fid).holders.get(1).cid;
		assertEquals(0, status(code, String.format(req, cid2) + "transtype=\"0\" cash=\"100\" share=\"0\" price=\"1\"/>"));
		// After the deposit of 100 the new holder holds shares, so deleting that holder is
		// refused.
		assertEquals(1, status(code, "<req action=\"delete\" type=\"25\" " + fund + "><dat><r i=\"" + cid2 + "\"/></dat></req>"));
		// Registering again makes app() return the new user's access code for the next request.
		register(newEmail(), "pw123");
		assertEquals(1, status(app().getMemberInfor().AccessCode, String.format(req, cid) + "transtype=\"0\" cash=\"100\" share=\"0\" price=\"1\"/>"));
		// None of the refused requests added or removed a holder.
		assertEquals(2, Funds.fund(fid).holders.size());
	}

	@Test
	public void aHoldersTransactionListShowsItsDepositsAndWithdrawals() throws Exception {
		String fid = newFund("1000");
		loadFund();
		String code = app().getMemberInfor().AccessCode;
		String cid = Funds.fund(fid).holders.get(0).cid;
		String req = "<req action=\"add\" type=\"26\" uid=\"" + app().UserId() + "\" fid=\"" + fid + "\" cid=\"" + cid + "\" ";
		// A deposit of 500 at a price of 1 and a withdrawal of 300 shares for the main holder are
		// sent straight to the backend.
		assertEquals(0, status(code, req + "transtype=\"0\" cash=\"500\" share=\"0.0\" price=\"1.0\"/>"));
		assertEquals(0, status(code, req + "transtype=\"1\" cash=\"300\" share=\"300.0\" price=\"1.0\"/>"));
		Intent it = new Intent().putExtra("cid", cid);
		// Opened before the holders are loaded, the list shows no rows; once they are, it shows the holder's.
		rows(start(FundClientTransListActivity.class, it), 0);
		rows(start(FundClientAssetActivity.class), 1);
		FundClientTransListActivity act = start(FundClientTransListActivity.class, it);
		ListView lv = rows(act, 2);
		// The subtitle shows the name of the holder chosen by the cid extra.
		assertEquals(Funds.fund(fid).holders.get(0).name, text(act, R.id.actsubtitle));
		assertEquals("500.0", row(lv, 0, "share"));
		assertEquals("300.0", row(lv, 1, "share"));
		assertEquals("1.0000", row(lv, 1, "price"));
		// The notes column names the withdrawal with its cash to two decimals.
		assertEquals("撤资 300.00", row(lv, 1, "notes"));
		// 刷新 fetches the list again without repeating its rows.
		shadowOf(act).clickMenuItem(7);
		// Runs all pending main-looper work so that the refetch has finished before the count; 2
		// rows means the old rows were replaced and not appended to.
		shadowOf(Looper.getMainLooper()).idle();
		rows(act, 2);
	}

	private static String loadedUrl(Activity act) {
		return shadowOf((WebView) act.findViewById(R.id.wv)).getLastLoadedUrl();
	}

	/** Opens the date range dialog (menu 141) and picks 2025-01-02 to 2025-06-30. */
	private static void pickDates(Activity act) {
		shadowOf(act).clickMenuItem(141);
		// The pickers of the latest dialog are set and apply reloads the page with that range;
		// updateDate counts months from zero, so 0 and 5 are the first and sixth month.
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.startDatePicker)).updateDate(2025, 0, 2);
		((DatePicker) d.findViewById(R.id.endDatePicker)).updateDate(2025, 5, 30);
		d.findViewById(R.id.apply).performClick();
	}

	@Test
	public void historyPagesLoadWithTheFundAndTheChosenDates() {
		String fid = newFund("1000");
		loadFund();
		// Every history URL starts with the user and fund ids, and the date range and other
		// parameters follow them.
		String q = ".aspx?uid=" + app().UserId() + "&fid=" + fid;
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar from = Calendar.getInstance();
		from.add(Calendar.YEAR, -1);
		// The default range runs from one year back plus one day up to today.
		from.add(Calendar.DAY_OF_YEAR, 1);
		String year = "&from=" + day.format(from.getTime()) + "&to=" + day.format(new Date());
		String picked = "&from=2025-01-02&to=2025-06-30";

		assertTrue(loadedUrl(start(FundHisReturnActivity.class)).contains("/portfolio/FDAcc_mb_HisReturn" + q));
		FundHisChartActivity chart = start(FundHisChartActivity.class);
		assertTrue(loadedUrl(chart).contains("/portfolio/FDAcc_mb_HisNav" + q + year));
		// Menu items 4 and 5 switch the chart page, and the range in use is kept across the
		// switch.
		shadowOf(chart).clickMenuItem(4);
		assertTrue(loadedUrl(chart).contains("/portfolio/FDAcc_mb_HisAsset" + q + year));
		pickDates(chart);
		assertTrue(loadedUrl(chart).contains("/portfolio/FDAcc_mb_HisAsset" + q + picked));
		shadowOf(chart).clickMenuItem(5);
		assertTrue(loadedUrl(chart).contains("/portfolio/FDAcc_mb_HisSecRate" + q + picked));
		FundHisInvestActivity invest = start(FundHisInvestActivity.class);
		// The invest page starts with type=0, while menu 5 after a picked range loads type=2 with
		// that range.
		assertTrue(loadedUrl(invest).contains("/portfolio/FDAcc_mb_HisInvest" + q + year + "&type=0"));
		pickDates(invest);
		shadowOf(invest).clickMenuItem(5);
		assertTrue(loadedUrl(invest).contains("/portfolio/FDAcc_mb_HisInvest" + q + picked + "&type=2"));

		// A holder's row menu opens the holder's asset history and money movements.
		ListView lv = rows(start(FundClientAssetActivity.class), 1);
		String cid = row(lv, 0, "cid");
		rowMenu(lv, 0, 0);
		// lv belongs to the FundClientAssetActivity started above, so the started intent is read
		// from that activity through the list's context.
		Activity assets = start(FundHisClientAssetActivity.class, shadowOf((Activity) lv.getContext()).getNextStartedActivity());
		assertTrue(loadedUrl(assets).contains("/portfolio/FDAcc_mb_HisClientAsset" + q + year + "&cid=" + cid));
		pickDates(assets);
		assertTrue(loadedUrl(assets).contains("/portfolio/FDAcc_mb_HisClientAsset" + q + picked + "&cid=" + cid));
		rowMenu(lv, 0, 1);
		FundHisUserTransActivity moves = start(FundHisUserTransActivity.class, shadowOf((Activity) lv.getContext()).getNextStartedActivity());
		assertTrue(loadedUrl(moves).contains("/portfolio/FDAcc_mb_HisUserTrans" + q + "&cid=" + cid));
		// Menu 103 opens a chooser; its entry 0 reloads the moves page without a cid parameter.
		shadowOf(moves).clickMenuItem(103);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(loadedUrl(moves).contains("/portfolio/FDAcc_mb_HisUserTrans" + q));
		assertFalse(loadedUrl(moves).contains("cid="));
	}

	/** Opens the report row's menu as a long press does and picks entry item. */
	private static void reportMenu(FundReportListActivity act, ListView lv, int i, int item) throws Exception {
		// The context-menu listener sits in AppActivity's private MenuLis field, so it is read by
		// reflection and called with the row's position as a long press would; the menu it builds
		// is an AlertDialog whose entry item is then picked.
		Field f = AppActivity.class.getDeclaredField("MenuLis");
		f.setAccessible(true);
		((View.OnCreateContextMenuListener) f.get(act)).onCreateContextMenu(null, lv,
				new AdapterView.AdapterContextMenuInfo(null, i, i));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void reportsAreSavedPagedRenamedAndDeleted() throws Exception {
		String fid = newFund("1000");
		loadFund();
		String save = "<req action=\"add\" type=\"114\" uid=\"" + app().UserId() + "\" fid=\"" + fid + "\" />";
		// Type 114 saves a report; twenty are saved at a NAV of 1 to fill exactly one page.
		for (int i = 0; i < 20; i++)
			assertEquals(0, status(app().getMemberInfor().AccessCode, save));
		FundReportListActivity act = start(FundReportListActivity.class);
		rows(act, 20);
		// Adding 500 cash to a 1000 fund gives a total of 1500 and a NAV of 1.5 for the report
		// saved next.
		Funds.fund(fid).cash += 500;
		click(act, R.id.btn_add);
		// The 21st report makes two pages of 20; the tip gives the page count, the current page,
		// the page size and the total.
		waitFor(() -> text(act, R.id.tiptitle).equals("总 2 页，当前第 1 页，每页 20 条，共 21 条"));
		ListView lv = rows(act, 20);
		// The newest report comes first, titled with the backend's date.
		assertEquals(Funds.today(), row(lv, 0, "title"));
		assertTrue(row(lv, 0, "notes").startsWith("单位净值 1.50000，总资产 1500.00"));
		// Menu 152 moves to the next page, which holds the one oldest report at a NAV of 1.
		shadowOf(act).clickMenuItem(152);
		waitFor(() -> text(act, R.id.tiptitle).startsWith("总 2 页，当前第 2 页"));
		// rows reads the same ListView, which now shows page 2's single row.
		rows(act, 1);
		assertTrue(row(lv, 0, "notes").startsWith("单位净值 1.00000"));

		// A tap shows the report's page; its menu renames or deletes it.
		String rid = row(lv, 0, "id");
		lv.performItemClick(null, 0, 0);
		FundReportDetailActivity detail = start(FundReportDetailActivity.class, shadowOf(act).getNextStartedActivity());
		assertTrue(loadedUrl(detail).contains("/portfolio/FDAcc_mb_Report.aspx?uid=" + app().UserId() + "&fid=" + fid + "&rid=" + rid));
		reportMenu(act, lv, 0, 0);
		FundReportEditDlg edit = start(FundReportEditDlg.class, shadowOf(act).getNextStartedActivity());
		assertEquals(Funds.today(), text(edit, R.id.edit_title));
		type(edit, R.id.edit_title, "");
		click(edit, R.id.btn_ok);
		assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.edit_title, "首份报告");
		click(edit, R.id.btn_ok);
		waitForToast("修改成功！");
		shadowOf(act).clickMenuItem(129);
		waitFor(() -> row(rows(act, 1), 0, "title").equals("首份报告"));
		reportMenu(act, lv, 0, 1);
		assertEquals("确定要删除 “首份报告” 吗？", alert());
		confirm();
		// Deleting the only report on page 2 leaves 20 reports on one page, yet the screen stays
		// on page 2 and shows its empty layout.
		waitFor(() -> text(act, R.id.tiptitle).equals("总 1 页，当前第 2 页，每页 20 条，共 20 条"));
		assertEquals(View.VISIBLE, act.findViewById(R.id.ly_empty).getVisibility());
	}

	@Test
	public void dailyNotesListTheSnapshotsAndTheFundHostHasItsTabs() throws Exception {
		String fid = newFund("1000");
		loadFund();
		// Type 113 saves the day's snapshot, which the daily notes list shows as its one entry.
		assertEquals(0, status(app().getMemberInfor().AccessCode,
				"<req action=\"update\" type=\"113\" uid=\"" + app().UserId() + "\" fid=\"" + fid + "\" />"));
		FundDailyNoteActivity notes = start(FundDailyNoteActivity.class);
		ListView lv = rows(notes, 1);
		// Titles are numbered from 1 and give the NAV to five decimals and the total asset to two.
		assertEquals("1. " + Funds.today() + " 日报：单位净值 1.00000，总资产 1000.00", row(lv, 0, "title"));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent it = shadowOf(notes).getNextStartedActivity();
		assertEquals(ArticleContentActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(it.getStringExtra("url").contains("/portfolio/FDAcc_mb_NoteContent.aspx?uid=" + app().UserId()
				+ "&fid=" + fid + "&id=" + Funds.today()));

		// Started for this fund while another is current, the host's tabs show this one.
		app().setCurFundId("0");
		// Fund id "0" was made current, so only the fid extra can make the host's tabs show this
		// fund.
		FundManaActivity host = start(FundManaActivity.class, new Intent().putExtra("fid", fid));
		assertTrue(WebCheck.loadedUrl(WebCheck.openTab(host, "home")).contains("&fid=" + fid + "&"));
		TabHost tabs = host.getTabHost();
		String[][] pages = { { "home", "FundOverallActivity" }, { "Asset", "FundAssetCashActivity" },
				{ "Trans", "FundHoldingTransActivity" }, { "Client", "FundClientInforListActivity" },
				{ "Notes", "FundDailyNoteActivity" } };
		// Each tab tag must launch the named screen in com.almenix.fund, and the home tab is
		// current on start.
		for (String[] p : pages)
			assertEquals("com.almenix.fund." + p[1],
					shadowOf(shadowOf(tabs).getSpecByTag(p[0])).getContentAsIntent().getComponent().getClassName());
		assertEquals("home", tabs.getCurrentTabTag());
	}

	@Test
	public void closedTradeIsReopenedAndDeleted() throws Exception {
		newFund("10000");
		String fid = loadFund(), uid = app().UserId(), code = app().getMemberInfor().AccessCode;
		FundHisTransActivity act = start(FundHisTransActivity.class);
		// A fund with no closed trades shows the empty tip instead of rows.
		waitFor(() -> act.findViewById(R.id.emptytip).getVisibility() == View.VISIBLE);
		assertEquals("基金还没有已关闭的交易", text(act, R.id.emptytip));

		// Two trades, bought and closed as the trade screens do.
		for (int i = 0; i < 2; i++) {
			assertEquals(0, status(code, "<req action=\"add\" type=\"22\" uid=\"" + uid + "\" fid=\"" + fid
					+ "\"><dat><r i=\"\" ticker=\"SH600000\" exlevel=\"0\" transdate=\"2026-12-01\" transprice=\"7.50\""
					+ " transcost=\"5\" transtype=\"0\" origshare=\"100\" curshare=\"100\" shorttrans=\"0\" desc=\"\" /></dat></req>"));
			// The new position is the only open one, because the previous pass closed its
			// position, so it is always at get(0).
			String id = Funds.fund(fid).positions.get(0).id;
			assertEquals(0, status(code, "<req action=\"close\" type=\"22\" uid=\"" + uid + "\" fid=\"" + fid
					+ "\"><dat><r i=\"" + id + "\" closedate=\"2026-12-10\" closeprice=\"8.30\" /></dat></req>"));
		}
		FundHisTransActivity closed = start(FundHisTransActivity.class);
		ListView lv = (ListView) closed.findViewById(R.id.listview);
		// The cost 7.55 is 7.50 plus a transcost of 5 spread over 100 shares; (8.30 − 7.55) / 7.55
		// ≈ 0.0993, shown as 9.93%.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// Bought at a cost of 7.55 and closed at 8.30 (the quote is now 7.92): 收益率 is at the close price.
		assertEquals("9.93%", row(lv, 0, "closereturn"));

		// 重新打开 puts the trade back among the fund's open positions.
		lv.performItemClick(null, 0, 0);
		// A row tap opens a menu; entry 0 is chosen, and the confirmation that follows carries it
		// out.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reopened trade leaves the closed list and comes back as the fund's one open
		// position.
		waitFor(() -> Funds.fund(fid).positions.size() == 1 && lv.getAdapter().getCount() == 1);

		// 删除 removes the other one.
		lv.performItemClick(null, 0, 0);
		// Entry 1 deletes the trade; the open positions stay at 1, so only the closed trade is
		// removed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> closed.findViewById(R.id.emptytip).getVisibility() == View.VISIBLE);
		assertEquals(1, Funds.fund(fid).positions.size());
	}

	static int status(String code, String xml) throws Exception {
		// Takes the same in-process request path as FundsTest.status: acccode goes in the query
		// string, and Status is read from the JSON reply.
		return new JSONObject(DataCenter.handle(Req.parse(xml, "acccode=" + code), "h")).getInt("Status");
	}
}
