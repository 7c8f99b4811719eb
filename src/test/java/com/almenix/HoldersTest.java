package com.almenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.almenix.fund.FundClientAssetActivity;
import com.almenix.fund.FundClientInforListActivity;
import com.almenix.fund.FundClientTransNewActivity;
import com.almenix.fund.FundCreateClientDlg;
import com.almenix.fund.FundCreateDlg;
import com.almenix.fund.FundListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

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
		return Funds.fundsOf(app().UserId()).get(0).fid;
	}

	/** Loads the user's fund list, as FundListActivity does, and makes its first fund current. */
	private static String loadFund() {
		FundListActivity list = start(FundListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		String fid = row(lv, 0, "fid");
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
		rows(list, 1);
		click(list, R.id.btn_add);
		FundCreateClientDlg add = start(FundCreateClientDlg.class, shadowOf(list).getNextStartedActivity());
		click(add, R.id.btn_ok);
		assertEquals("请输入持有人账户名称！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edit_title, "张三");
		type(add, R.id.edit_mobile, "13800000000");
		click(add, R.id.btn_ok);
		waitForToast("添加成功！");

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
		waitFor(() -> row(rows(list, 2), 1, "title").equals("李四"));

		// The main holder is the fund's own account; another holder goes after a confirmation.
		rowMenu(lv, 0, 1);
		assertEquals("不允许删除基金资产账户！", ShadowToast.getTextOfLatestToast());
		rowMenu(lv, 1, 1);
		assertEquals("确定要删除此持有人吗？", alert());
		confirm();
		rows(list, 1);
	}

	/** The fund of 10000 holds 1000 浦发银行 bought at 7.80 (now 7.92), so its NAV is 1.012. */
	private static void buyShares(String fid) {
		Funds.Fund f = Funds.fund(fid);
		Funds.Position p = new Funds.Position();
		p.id = Funds.newId();
		p.ticker = "SH600000";
		p.share = 1000;
		p.price = 7.80;
		f.positions.add(p);
		f.cash -= 7800;
	}

	private static FundClientTransNewActivity transScreen(int transType) {
		FundClientTransNewActivity act = start(FundClientTransNewActivity.class);
		waitFor(() -> !text(act, R.id.tv_hold_share).isEmpty());
		Spinner sp = (Spinner) act.findViewById(R.id.list_transtype);
		sp.getOnItemSelectedListener().onItemSelected(sp, null, transType, transType);
		return act;
	}

	@Test
	public void depositAndWithdrawChangeTheHoldersSharesAndValue() {
		String fid = newFund("10000");
		buyShares(fid);
		loadFund();
		FundClientTransNewActivity dep = transScreen(0);
		assertEquals("基金份额：", text(dep, R.id.lbl_curshare));
		assertEquals("1.01200", text(dep, R.id.et_buy_nav));
		type(dep, R.id.et_buy_cash, "5060");
		assertEquals("5000.0000", text(dep, R.id.tv_buy_shareres));
		click(dep, R.id.btn_add);
		confirm();
		waitForToast("操作成功！");

		FundClientTransNewActivity wd = transScreen(1);
		assertEquals(View.VISIBLE, wd.findViewById(R.id.layout_input_sell).getVisibility());
		assertEquals("15000.0000", text(wd, R.id.tv_hold_share));
		// By cash: more than the holder's value is refused.
		type(wd, R.id.et_sell_cashorshare, "15181");
		click(wd, R.id.btn_add);
		assertEquals("撤出的金额超过了总资产市值，请重新输入！", alert());
		((android.widget.RadioButton) wd.findViewById(R.id.chk_withshare)).setChecked(true);
		assertEquals("撤出份额：", text(wd, R.id.tip_cashorshare));
		type(wd, R.id.et_sell_cashorshare, "3000");
		assertEquals("3036.0000", text(wd, R.id.tv_sell_cashres));
		ShadowToast.reset();
		click(wd, R.id.btn_add);
		confirm();
		waitForToast("操作成功！");

		// 15000 shares cost 15060; 3000 of them are sold for 3036, and the rest are worth 12144.
		ListView lv = rows(start(FundClientAssetActivity.class), 1);
		assertEquals("12000.0000", row(lv, 0, "share"));
		assertEquals("12048.00", row(lv, 0, "buy"));
		assertEquals("12144.00", row(lv, 0, "marketval"));
		assertEquals("96.00", row(lv, 0, "incval"));
		assertEquals(2200 + 5060 - 3036, Funds.fund(fid).cash, 1e-6);
	}

	@Test
	public void withdrawalsNeedAPriceAndTheHoldersSharesAndTheFundsCash() throws Exception {
		String fid = newFund("1000");
		loadFund();
		FundClientTransNewActivity wd = transScreen(1);
		((android.widget.RadioButton) wd.findViewById(R.id.chk_withshare)).setChecked(true);
		type(wd, R.id.et_sell_nav, "0");
		type(wd, R.id.et_sell_cashorshare, "100");
		click(wd, R.id.btn_add);
		assertEquals("撤出份额或价格太小！", alert());

		String code = app().getMemberInfor().AccessCode, uid = app().UserId();
		String cid = Funds.fund(fid).holders.get(0).cid;
		String req = "<req action=\"add\" type=\"26\" uid=\"" + uid + "\" fid=\"" + fid + "\" cid=\"%s\" ";
		// More shares than the holder's, a price of 0, or more cash than the fund holds are refused.
		assertEquals(1, status(code, String.format(req, cid) + "transtype=\"1\" cash=\"1001\" share=\"1001\" price=\"1\"/>"));
		assertEquals(1, status(code, String.format(req, cid) + "transtype=\"0\" cash=\"100\" share=\"0\" price=\"0\"/>"));
		buyShares(fid);
		Funds.fund(fid).cash += 7000;
		assertEquals(1, status(code, String.format(req, cid) + "transtype=\"1\" cash=\"500\" share=\"500\" price=\"1\"/>"));
		assertEquals(0, status(code, String.format(req, cid) + "transtype=\"1\" cash=\"200\" share=\"200\" price=\"1\"/>"));
		assertEquals(800, Funds.fund(fid).holders.get(0).share, 1e-9);
		// A holder who still holds shares is not deleted; another user may not deposit.
		String fund = "uid=\"" + uid + "\" fid=\"" + fid + "\"";
		assertEquals(0, status(code, "<req action=\"add\" type=\"25\" " + fund + "><dat><r name=\"王五\"/></dat></req>"));
		String cid2 = Funds.fund(fid).holders.get(1).cid;
		assertEquals(0, status(code, String.format(req, cid2) + "transtype=\"0\" cash=\"100\" share=\"0\" price=\"1\"/>"));
		assertEquals(1, status(code, "<req action=\"delete\" type=\"25\" " + fund + "><dat><r i=\"" + cid2 + "\"/></dat></req>"));
		register(newEmail(), "pw123");
		assertEquals(1, status(app().getMemberInfor().AccessCode, String.format(req, cid) + "transtype=\"0\" cash=\"100\" share=\"0\" price=\"1\"/>"));
		assertEquals(2, Funds.fund(fid).holders.size());
	}

	static int status(String code, String xml) throws Exception {
		return new JSONObject(DataCenter.handle(Req.parse(xml, "acccode=" + code), "h")).getInt("Status");
	}
}
