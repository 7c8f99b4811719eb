package com.almenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.almenix.fund.FundAssetCashActivity;
import com.almenix.fund.FundAssetOtherActivity;
import com.almenix.fund.FundCashAssetEditDlg;
import com.almenix.fund.FundCreateDlg;
import com.almenix.fund.FundListActivity;
import com.almenix.fund.FundNavActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Funds;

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
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		FundNavActivity nav = start(FundNavActivity.class, shadowOf(list).getNextStartedActivity());
		waitFor(() -> !text(nav, R.id.fund_nav).isEmpty());
		return app().getCurFundId();
	}

	/** The list's rows once it shows count of them (0: the empty view). */
	private static ListView rows(Activity act, int count) {
		ListView lv = (ListView) act.findViewById(R.id.listview);
		waitFor(() -> count == 0 ? act.findViewById(R.id.ly_empty).getVisibility() == View.VISIBLE
				: lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return lv;
	}

	@SuppressWarnings("unchecked")
	private static String cell(ListView lv, int i, String key) {
		return String.valueOf(((Map<String, Object>) lv.getAdapter().getItem(i)).get(key));
	}

	/** Taps row i and picks entry which of its menu; the screen that entry starts, if any. */
	private static Intent rowMenu(Activity act, ListView lv, int i, int which) {
		lv.performItemClick(null, i, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return shadowOf(act).getNextStartedActivity();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Fills FundCashAssetEditDlg and saves it, waiting for the toast. */
	private static void saveAsset(Intent it, String name, String value, int currency, String toast) {
		FundCashAssetEditDlg dlg = start(FundCashAssetEditDlg.class, it);
		type(dlg, R.id.edit_title, name);
		type(dlg, R.id.edit_value, value);
		((Spinner) dlg.findViewById(R.id.list_currency)).setSelection(currency);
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
		assertEquals(View.GONE, empty.findViewById(R.id.layout_assettype).getVisibility());
		click(empty, R.id.btn_ok);
		assertEquals("请输入资产名称和金额！", ShadowToast.getTextOfLatestToast());
		saveAsset(add, "备用金", "2000", 0, "添加成功！");

		ListView lv = rows(start(FundAssetCashActivity.class), 1);
		assertEquals("备用金", cell(lv, 0, "title"));
		assertEquals("16.67%", cell(lv, 0, "rmbmarketrate"));
		cash = start(FundAssetCashActivity.class);
		Intent edit = rowMenu(cash, rows(cash, 1), 0, 0);
		assertEquals("2000.00", text(start(FundCashAssetEditDlg.class, edit), R.id.edit_value));
		saveAsset(edit, "备用金", "3000", 0, "修改成功！");

		// 500 US dollars of gold at the server's rate of 7.10.
		FundAssetOtherActivity other = start(FundAssetOtherActivity.class);
		click(other, R.id.btn_add);
		saveAsset(shadowOf(other).getNextStartedActivity(), "黄金", "500", 2, "添加成功！");
		other = start(FundAssetOtherActivity.class);
		lv = rows(other, 1);
		assertEquals("3550.00", cell(lv, 0, "rmbmarketvalue"));
		assertEquals("共 1 条，总金额：500.00", text(other, R.id.tiptitle));
		assertEquals(1.655, Funds.state(Funds.fund(fid)).nav, 1e-9);

		rowMenu(other, lv, 0, 1);
		confirm();
		rows(other, 0);
		assertEquals(1.3, Funds.state(Funds.fund(fid)).nav, 1e-9);
	}
}
