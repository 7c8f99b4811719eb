package com.almenix.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.almenix.AppTestBase;
import com.almenix.R;

import org.junit.Test;

public class MarketTest extends AppTestBase {
	/** The row of the list whose view idView shows text, or -1. */
	static int rowOf(ListView lv, int idView, String text) {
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
		return waitForStarted(act);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T startFrom(Intent it) {
		try {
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
		assertEquals("home", tabs.getCurrentTabTag());
		assertEquals(MarketValListActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("value"))
				.getContentAsIntent().getComponent().getClassName());
		assertEquals(InvestmentListActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("user"))
				.getContentAsIntent().getComponent().getClassName());

		MarketValListActivity act = start(MarketValListActivity.class);
		ListView lv = (ListView) act.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		int row = rowOf(lv, R.id.title, "沪深300估值");
		assertEquals("3668.95 (0.76%)", cell(lv, row, R.id.incrate));
		assertEquals("11.92", cell(lv, row, R.id.spe));
		assertEquals("1.30", cell(lv, row, R.id.spb));

		MarketWebActivity web = startFrom(tapRow(act, lv, row));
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

		shadowOf(act).clickMenuItem(103);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		row = rowOf(lv, R.id.title, "基金普惠[SZ184689]");
		assertEquals("-1.11%", cell(lv, row, R.id.incrate));
		assertEquals("0.975", cell(lv, row, R.id.lprice));

		SecTransDetailWebActivity web = startFrom(tapRow(act, lv, row));
		assertEquals(app().getHost() + "mobile/Sec_TransDetail.aspx?sid=SZ184689", loadedUrl(web));
	}
}
