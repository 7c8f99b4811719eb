/*
 * Exercises the fund list, the fund create and edit dialog, and the per-fund hub with its menus
 * under Robolectric, checking both what the screens show and what the in-process backend stores.
 * Each test registers a fresh user and creates funds through FundCreateDlg. It then starts
 * FundListActivity again and waits for its reply before reading rows, because the list fills from
 * a reply. Helpers turn map rows, context-menu picks and row taps into plain calls, and follow a
 * started intent by starting its target with that captured intent. Server rules are checked by
 * sending request XML straight to DataCenter.handle and reading Status, 0 on acceptance and 1 on
 * refusal as the asserts use it.
 */
package com.almenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import com.almenix.fund.FAcc_Opt_FundInfor_Act;
import com.almenix.fund.FAcc_Opt_HoldingTrans_Act;
import com.almenix.fund.FAcc_Opt_User_Act;
import com.almenix.fund.FundAssetCashActivity;
import com.almenix.fund.FundAssetOtherActivity;
import com.almenix.fund.FundAssetOverallActivity;
import com.almenix.fund.FundClientTransNewActivity;
import com.almenix.fund.FundCreateDlg;
import com.almenix.fund.FundHisChartActivity;
import com.almenix.fund.FundHisInvestActivity;
import com.almenix.fund.FundHisReturnActivity;
import com.almenix.fund.FundHisTransActivity;
import com.almenix.fund.FundHisUserTransActivity;
import com.almenix.fund.FundHoldingMarketActivity;
import com.almenix.fund.FundHoldingStatisActivity;
import com.almenix.fund.FundHoldingTransFrameActivity;
import com.almenix.fund.FundListActivity;
import com.almenix.fund.FundListFrameActivity;
import com.almenix.fund.FundNavActivity;
import com.almenix.fund.FundNotesActivity;
import com.almenix.fund.FundOptionFrameActivity;
import com.almenix.fund.FundOverallActivity;
import com.almenix.fund.FundReportListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Funds;
import backend.Req;
import backend.UserService;

public class FundsTest extends AppTestBase {
	/** Creates a fund through FundCreateDlg as FundListActivity's 添加 button opens it. */
	private static void createFund(String name, String asset, int fundType) {
		FundCreateDlg dlg = start(FundCreateDlg.class);
		type(dlg, R.id.edit_title, name);
		// After the name and asset are typed, the spinner is set by position to fundType; the
		// tests pass 0 and 1, and statisticsFundHasNoClosedTradesPage shows that 1 changes which
		// screens the hub opens.
		type(dlg, R.id.edit_asset, asset);
		((android.widget.Spinner) dlg.findViewById(R.id.list_fundtype)).setSelection(fundType);
		// Clears earlier toasts so that an identical success toast left by a previous createFund
		// can't satisfy the wait below.
		ShadowToast.reset();
		click(dlg, R.id.btn_ok);
		waitForToast("创建成功！");
	}

	/** The fund list once its reply is shown. */
	private static FundListActivity list(int rows) {
		FundListActivity act = start(FundListActivity.class);
		ListView lv = (ListView) act.findViewById(R.id.listview);
		// An empty list is recognised by the ly_empty layout turning visible rather than by the
		// adapter; otherwise the wait ends once an adapter exists and holds exactly rows items.
		waitFor(() -> rows == 0 ? act.findViewById(R.id.ly_empty).getVisibility() == View.VISIBLE
				: lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return act;
	}

	@SuppressWarnings("unchecked")
	private static String row(FundListActivity act, int i, String key) {
		ListView lv = (ListView) act.findViewById(R.id.listview);
		// Each adapter item is a Map from column name to value; String.valueOf turns a missing key
		// into "null" instead of throwing, so a wrong key shows up as a failed comparison.
		return String.valueOf(((Map<String, Object>) lv.getAdapter().getItem(i)).get(key));
	}

	private static void contextItem(FundListActivity act, int id, int position) {
		// onContextItemSelected is called directly with a fake item whose menu info carries the
		// row position, as a long press would supply it; the target view is null and the row id is
		// 0.
		act.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
	}

	/** Opens the fund's hub from the list, as a tap on its row does, and waits for its NAV. */
	private static FundNavActivity hub(FundListActivity list, int i) {
		ListView lv = (ListView) list.findViewById(R.id.listview);
		// The click passes no view, only position i; Robolectric records the activity the list
		// starts instead of running it, so the intent is taken from the shadow and started by
		// hand.
		lv.performItemClick(null, i, 0);
		Intent it = shadowOf(list).getNextStartedActivity();
		assertEquals(FundNavActivity.class.getName(), it.getComponent().getClassName());
		FundNavActivity nav = start(FundNavActivity.class, it);
		// The NAV field is filled from a reply, so while it is empty the fund has not loaded yet.
		waitFor(() -> !text(nav, R.id.fund_nav).isEmpty());
		return nav;
	}

	private static String loadedUrl(Activity act) {
		// Gives the last URL handed to the screen's WebView with id wv.
		return shadowOf((WebView) act.findViewById(R.id.wv)).getLastLoadedUrl();
	}

	@Test
	public void frameHasManagedFavoriteAndNoticedTabs() {
		register(newEmail(), "pw123");
		FundListFrameActivity frame = start(FundListFrameActivity.class);
		TabHost tabs = frame.getTabHost();
		// Each tab's content is an intent, so the checks are on which class or url a tab would
		// launch rather than on anything rendered: "mine" opens FundListActivity, "notice"
		// ReturnWebActivity and "all" carries a url extra.
		assertEquals(FundListActivity.class.getName(),
				shadowOf(shadowOf(tabs).getSpecByTag("mine")).getContentAsIntent().getComponent().getClassName());
		Intent favor = shadowOf(shadowOf(tabs).getSpecByTag("notice")).getContentAsIntent();
		assertEquals(ReturnWebActivity.class.getName(), favor.getComponent().getClassName());
		// Starting ReturnWebActivity with the tab's own intent shows that the favorites page is
		// requested with an acccode parameter appended.
		assertTrue(loadedUrl(start(ReturnWebActivity.class, favor)).contains("/mobile/Comm_FundsMyFavor.aspx?acccode="));
		Intent noticed = shadowOf(shadowOf(tabs).getSpecByTag("all")).getContentAsIntent();
		assertTrue(noticed.getStringExtra("url").endsWith("/mobile/Comm_FundsMyNoticed.aspx"));
	}

	@Test
	public void listShowsCreatedFundsWithMarketValue() {
		register(newEmail(), "pw123");
		// A new user has no funds, so the tip shows a count of 0 and a total of 0 without
		// decimals.
		FundListActivity empty = list(0);
		assertEquals("共 0 条，总市值：0", text(empty, R.id.tiptitle));
		click(empty, R.id.btn_add);
		assertEquals(FundCreateDlg.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
		// Type positions 0 and 1 give one fund of each type; the dialog also accepts a fractional
		// asset such as 1500.5.
		createFund("稳健一号", "20000", 0);
		createFund("价值二号", "1500.5", 1);

		FundListActivity act = list(2);
		// The total is the sum of the two initial assets, 20000 + 1500.5 = 21500.50, shown with
		// two decimals once the list is not empty; here row 0 is the fund created first.
		assertEquals("共 2 条，总市值：21500.50", text(act, R.id.tiptitle));
		assertEquals("稳健一号", row(act, 0, "title"));
		assertEquals("20000.00", row(act, 0, "marketval"));
		// A new fund starts at a NAV of 1, shown to five decimals, so its market value equals its
		// initial asset.
		assertEquals("1.00000", row(act, 0, "nav"));
		assertEquals("沪深300: ", row(act, 0, "bmkname"));
	}

	@Test
	public void createRefusesEmptyNameAndTooSmallAsset() {
		register(newEmail(), "pw123");
		FundCreateDlg dlg = start(FundCreateDlg.class);
		// The asset field is prefilled with 10000, so on the first click only the name is missing.
		assertEquals("10000", text(dlg, R.id.edit_asset));
		click(dlg, R.id.btn_ok);
		assertEquals("请输入基金名称！", ShadowToast.getTextOfLatestToast());
		type(dlg, R.id.edit_title, "小基金");
		type(dlg, R.id.edit_asset, "0.5");
		click(dlg, R.id.btn_ok);
		// 0.5 is below the minimum of 1 and is refused with a toast, and the dialog stays open for
		// another try.
		assertEquals("初始资产不能小于1！", ShadowToast.getTextOfLatestToast());
		assertFalse(dlg.isFinishing());
		// Waiting for the empty layout confirms that neither refused attempt created a fund.
		list(0);
	}

	@Test
	public void editRenamesTheFund() {
		register(newEmail(), "pw123");
		createFund("旧名称", "5000", 0);
		FundListActivity act = list(1);
		// Context item 103 starts FundCreateDlg with the row's fid as an extra, as the next
		// asserts show, and that fid puts the dialog in edit mode.
		contextItem(act, 103, 0);
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(row(act, 0, "fid"), it.getStringExtra("fid"));
		FundCreateDlg dlg = start(FundCreateDlg.class, it);
		assertEquals("旧名称", text(dlg, R.id.edit_title));
		// In edit mode the dialog loads the current name but disables the asset field, so only the
		// name can change.
		assertFalse(dlg.findViewById(R.id.edit_asset).isEnabled());
		type(dlg, R.id.edit_title, "新名称");
		click(dlg, R.id.btn_ok);
		waitForToast("修改成功！");
		// A new list screen is started so that the renamed title comes from a fresh fetch rather
		// than from the old screen's rows.
		assertEquals("新名称", row(list(1), 0, "title"));
	}

	@Test
	public void deleteRemovesTheFundAfterConfirmation() {
		register(newEmail(), "pw123");
		createFund("要删除的", "3000", 0);
		FundListActivity act = list(1);
		// Item 107 first asks for confirmation, quoting the fund's name; nothing is deleted until
		// the positive button is clicked.
		contextItem(act, 107, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除 “要删除的” 吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The same list screen reloads after the deletion, so its empty layout and its tip change
		// in place.
		waitFor(() -> act.findViewById(R.id.ly_empty).getVisibility() == View.VISIBLE);
		assertEquals("共 0 条，总市值：0", text(act, R.id.tiptitle));
	}

	@Test
	public void hubShowsNavAndOpensEachGridEntry() {
		// register returns the new user's id, used below to read that user's preference record.
		String uid = register(newEmail(), "pw123");
		createFund("导航基金", "8000", 0);
		FundNavActivity nav = hub(list(1), 0);
		assertEquals("导航基金", text(nav, R.id.fund_title));
		// Funds.today() is the backend's own date string, so the hub's creation date is compared
		// without formatting a date here.
		assertEquals(Funds.today(), text(nav, R.id.fund_createdate));
		assertEquals("1.00000", text(nav, R.id.fund_nav));
		// With the NAV still at 1, the change against the previous NAV is 0, shown as 0.00%.
		assertEquals("0.00%", text(nav, R.id.fund_incrate));
		// Opening the hub is the user's latest fund access (112), listed by type 300.
		waitFor(() -> UserService.preference(uid).contains("导航基金"));

		// Each entry pairs a GridView id with the screens its cells open, listed by cell position;
		// the loop checks the cell count and, for each position, which activity a click starts.
		Object[][] grids = {
				{ R.id.gridview_assetoverall, new Class<?>[] { FundOverallActivity.class, FundAssetOverallActivity.class,
						FundHoldingMarketActivity.class, FundNotesActivity.class } },
				{ R.id.gridview_assetmana, new Class<?>[] { FundHoldingTransFrameActivity.class, FundAssetCashActivity.class,
						FundAssetOtherActivity.class, FundClientTransNewActivity.class } },
				{ R.id.gridview_historydata, new Class<?>[] { FundHisReturnActivity.class, FundHisChartActivity.class,
						FundHisInvestActivity.class, FundReportListActivity.class, FundHisTransActivity.class,
						FundHisUserTransActivity.class } } };
		for (Object[] g : grids) {
			GridView grid = (GridView) nav.findViewById((Integer) g[0]);
			Class<?>[] screens = (Class<?>[]) g[1];
			assertEquals(screens.length, grid.getAdapter().getCount());
			for (int i = 0; i < screens.length; i++) {
				grid.performItemClick(null, i, 0);
				// getNextStartedActivity consumes the intent it returns, so each check sees only
				// the activity this cell started and the queue stays aligned for the next cell.
				assertEquals(screens[i].getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
			}
		}
		// A single-holder fund shows the tip instead of the holder grid.
		assertEquals(View.GONE, nav.findViewById(R.id.ly_client).getVisibility());
		// Menu item 137 on the hub opens the fund's option frame.
		shadowOf(nav).clickMenuItem(137);
		assertEquals(FundOptionFrameActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void statisticsFundHasNoClosedTradesPage() {
		register(newEmail(), "pw123");
		// Type position 1 is the statistics type, as the toast below names it.
		createFund("统计基金", "8000", 1);
		FundNavActivity nav = hub(list(1), 0);
		((GridView) nav.findViewById(R.id.gridview_assetmana)).performItemClick(null, 0, 0);
		// For this type the first management cell opens FundHoldingStatisActivity, where a type-0
		// fund opens FundHoldingTransFrameActivity.
		assertEquals(FundHoldingStatisActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
		((GridView) nav.findViewById(R.id.gridview_historydata)).performItemClick(null, 4, 0);
		// Cell 4 of the history grid opens FundHisTransActivity for a type-0 fund; here it raises
		// a toast instead.
		assertEquals("统计型基金没有详细的持仓证券交易数据。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fundPagesLoadTheirWebPages() {
		String uid = register(newEmail(), "pw123");
		createFund("网页基金", "8000", 0);
		String fid = row(list(1), 0, "fid");
		// Screens started below without extras take the fund from the app's current fund id, so
		// that id is set to the new fund first.
		app().setCurFundId(fid);
		// Every page URL must carry the user id, the fund id and an acccode parameter in this
		// order; q is matched as a substring, so the access code value itself is not checked.
		String q = ".aspx?uid=" + uid + "&fid=" + fid + "&acccode=";

		FundOptionFrameActivity frame = start(FundOptionFrameActivity.class);
		TabHost tabs = frame.getTabHost();
		// Tag, page name and screen class line up by index across pages and tabScreens; each tab's
		// intent is started to see which page its WebView loads.
		String[][] pages = { { "home", "FDAcc_mb_FundInfor" }, { "user", "FDAcc_mb_FundOptions" },
				{ "trans", "FDAcc_mb_HoldingTransSetting" } };
		Class<?>[] tabScreens = { FAcc_Opt_FundInfor_Act.class, FAcc_Opt_User_Act.class, FAcc_Opt_HoldingTrans_Act.class };
		for (int i = 0; i < pages.length; i++) {
			Intent it = shadowOf(shadowOf(tabs).getSpecByTag(pages[i][0])).getContentAsIntent();
			assertEquals(tabScreens[i].getName(), it.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Activity page = start((Class<Activity>) tabScreens[i], it);
			assertTrue(loadedUrl(page).contains("/portfolio/" + pages[i][1] + q));
		}
		assertTrue(loadedUrl(start(FundOverallActivity.class)).contains("/portfolio/FDAcc_mb_home" + q));
		assertTrue(loadedUrl(start(FundAssetOverallActivity.class)).contains("/portfolio/FDAcc_mb_HoldingList" + q));
		assertTrue(loadedUrl(start(FundHoldingMarketActivity.class)).contains("/portfolio/FDAcc_mb_HoldingMarketTrans" + q));
		FundNotesActivity notes = start(FundNotesActivity.class);
		assertTrue(loadedUrl(notes).contains("/portfolio/FDAcc_mb_NotesList" + q));
		// The notes page is loaded with a #top fragment after the query.
		assertTrue(loadedUrl(notes).endsWith("#top"));
		shadowOf(notes).clickMenuItem(104);
		// Menu item 104 on the notes screen loads the note-add page into the same WebView.
		assertTrue(loadedUrl(notes).contains("/portfolio/FDAcc_mb_NoteAdd" + q));
	}

	@Test
	public void saveSnapshotReportsSuccessAndRefusal() {
		register(newEmail(), "pw123");
		createFund("快照基金", "6000", 0);
		FundListActivity list = list(1);
		String fid = row(list, 0, "fid");
		FundNavActivity nav = hub(list, 0);
		// Menu item 140 on the hub saves a snapshot; the fund's first snapshot then holds the
		// initial asset 6000 at a NAV of 1.
		shadowOf(nav).clickMenuItem(140);
		waitForToast("保存基金资产历史数据成功！");
		Funds.Snapshot s = Funds.fund(fid).snapshots.get(0);
		assertEquals(6000, s.asset, 1e-9);
		assertEquals(1, s.nav, 1e-9);

		// Once the fund is deleted the server refuses the save.
		contextItem(list, 107, 0);
		// The earlier list screen is still usable, so the fund is deleted through its context menu
		// while the hub stays open on the deleted fund.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> Funds.fund(fid) == null);
		// The hub still holds the deleted fund's id, and the same menu item now gives the failure
		// toast.
		shadowOf(nav).clickMenuItem(140);
		waitForToast("保存基金资产历史数据失败，请确认网络是否可用！");
	}

	@Test
	public void navComesFromHoldingsAtTheServersQuotes() {
		register(newEmail(), "pw123");
		createFund("持仓基金", "10000", 0);
		FundListActivity list = list(1);
		buyShares(row(list, 0, "fid"));

		// hub(list(1), 0) starts a second list screen, while the first one, list, keeps the rows
		// it loaded before the purchase.
		FundNavActivity nav = hub(list(1), 0);
		// The NAV moved from 1 to 1.012, so the change is (1.012 − 1) / 1 = 1.20%, and the
		// previous NAV stays at the initial 1.00000.
		assertEquals("1.01200", text(nav, R.id.fund_nav));
		assertEquals("1.00000", text(nav, R.id.fund_prevnav));
		assertEquals("1.20%", text(nav, R.id.fund_incrate));
		// The list keeps its cached rows until 刷新 fetches them again.
		shadowOf(list).clickMenuItem(129);
		// After the menu 129 refetch, the total becomes 10000 × 1.012 = 10120.00.
		waitFor(() -> text(list, R.id.tiptitle).equals("共 1 条，总市值：10120.00"));
	}

	@Test
	public void changesNeedTheOwnersLoginAndClubFundsBelongToTheClub() throws Exception {
		// The owner's access code is read right after registering, because app() holds the most
		// recently registered user's login.
		String owner = register(newEmail(), "pw123");
		String ownerCode = app().getMemberInfor().AccessCode;
		createFund("我的基金", "1000", 0);
		String fid = row(list(1), 0, "fid");
		String other = register(newEmail(), "pw123");
		// Registering the second user switches app() to that user, so ownerCode and otherCode are
		// how each user is acted as below.
		String otherCode = app().getMemberInfor().AccessCode;

		// Another user, or no login at all, may not rename, delete or snapshot it, nor add for its owner.
		assertEquals(1, status(otherCode, "<req action=\"update\" type=\"20\" uid=\"" + other + "\"><dat><r i=\"" + fid + "\" name=\"x\" sharelevel=\"0\"/></dat></req>"));
		assertEquals(1, status(otherCode, "<req action=\"delete\" type=\"20\" uid=\"" + owner + "\"><dat><r i=\"" + fid + "\"/></dat></req>"));
		assertEquals(1, status("", "<req action=\"update\" type=\"113\" uid=\"" + owner + "\" fid=\"" + fid + "\"/>"));
		assertEquals(1, status(otherCode, "<req action=\"add\" type=\"20\" uid=\"" + owner + "\"><dat><r name=\"x\" asset=\"100\" fundtype=\"0\" ownertype=\"0\" sharelevel=\"0\"/></dat></req>"));
		// The same snapshot request sent with the owner's code succeeds, so the refusals above
		// depend on the login and not on the request.
		assertEquals(0, status(ownerCode, "<req action=\"update\" type=\"113\" uid=\"" + owner + "\" fid=\"" + fid + "\"/>"));
		// The name is still the original, so the refused rename stored nothing.
		assertEquals("我的基金", Funds.fund(fid).name);

		// A club fund (uid = the club id) is listed under the club, with the asset as sent (1.0E7).
		String cid = "C" + System.nanoTime();
		// nanoTime makes the club id unique, so no other club fund can show up in the get. The
		// fund is added with uid set to that id and ownertype 1, and other's code is accepted even
		// though uid is not other's id.
		assertEquals(0, status(otherCode, "<req action=\"add\" type=\"20\" uid=\"" + cid + "\"><dat><r name=\"俱乐部基金\" asset=\"1.0E7\" fundtype=\"0\" ownertype=\"1\" sharelevel=\"2\"/></dat></req>"));
		// A get with uid set to the club id and no access code returns a JSON array of that club's
		// funds; the first element is the one just added.
		JSONObject json = new JSONArray(backend.DataCenter.handle(Req.parse("<req action=\"get\" type=\"20\" uid=\"" + cid + "\"/>", null), "h")).getJSONObject(0);
		assertEquals(cid, json.getString("UserId"));
		// Share holds the asset exactly as sent, with 1.0E7 parsed as 10,000,000.
		assertEquals(1.0E7, json.getDouble("Share"), 1e-9);
		assertEquals(2, json.getInt("ShareLevel"));
	}

	private static int status(String code, String xml) throws Exception {
		// Calls the backend in process rather than over HTTP; the second argument to Req.parse is
		// the query string carrying acccode, and Status is read from the JSON reply.
		return new JSONObject(backend.DataCenter.handle(Req.parse(xml, "acccode=" + code), "h")).getInt("Status");
	}
}
