/*
 * Tests the fund ranking. The list ranks three indexes beside the funds shared with everyone, and
 * sorts by each of its three return columns. An index row only shows a tip, while a fund row opens
 * RankFundFrameActivity. The second test opens that frame's tabs and TopFundListWebActivity, and
 * checks that their web views load URLs carrying the logged-in uid and the current fund id.
 */
package com.almenix.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.almenix.AppTestBase;
import com.almenix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class RankTest extends AppTestBase {
	/** Each row as "title ytd/y1/y2", without its rank number; only the indexes unless all. */
	private static List<String> rows(ListView lv, boolean all) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			// The leading rank such as "3. " is stripped, so a row reads the same wherever sorting
			// puts it; rows(lv, false) keeps only the three indexes, in list order.
			String title = ((TextView) v.findViewById(R.id.title)).getText().toString().replaceFirst("^\\d+\\. ", "");
			if (all || title.matches("上证指数|深证成指|沪深300"))
				rows.add(title + " "
					+ ((TextView) v.findViewById(R.id.ret_ytd)).getText() + "/"
					+ ((TextView) v.findViewById(R.id.ret_y1)).getText() + "/"
					+ ((TextView) v.findViewById(R.id.ret_y2)).getText());
		}
		return rows;
	}

	private static String loadedUrl(Activity act) {
		return shadowOf((WebView) act.findViewById(R.id.wv)).getLastLoadedUrl();
	}

	@Test
	public void rankingListsIndexesAndSortsByEachReturn() {
		String uid = register(newEmail(), "pw123");
		// A fund its owner shares with everyone (ShareLevel 2) is ranked beside the indexes.
		String fid = backend.Funds.create(uid, "排名人", "排名基金", 10000, 0, 0, 2).fid;
		RankFundListActivity act = start(RankFundListActivity.class);
		ListView lv = (ListView) act.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("共" + lv.getAdapter().getCount() + "只基金，选择下面的收益类型进行排序。", text(act, R.id.tiptitle));
		// The new fund has no return yet, so its first column reads 0.00%.
		assertTrue(rows(lv, true).stream().anyMatch(r -> r.startsWith("排名基金 0.00%/")));
		// The default order is by the first column, highest first: 7.22%, then 6.93%, then 5.40%.
		assertEquals(List.of("深证成指 7.22%/2.33%/-7.29%", "沪深300 6.93%/4.22%/-5.21%",
				"上证指数 5.40%/2.80%/1.50%"), rows(lv, false));
		// chk_hot orders by the second column, 4.22%, 2.80% and 2.33%, so 沪深300 leads and 深证成指 is
		// third.
		act.findViewById(R.id.chk_hot).performClick();
		assertEquals("沪深300 6.93%/4.22%/-5.21%", rows(lv, false).get(0));
		assertEquals("深证成指 7.22%/2.33%/-7.29%", rows(lv, false).get(2));
		// chk_all orders by the third column: 1.50% is above -5.21% and -7.29%, so 上证指数 leads.
		act.findViewById(R.id.chk_all).performClick();
		assertEquals("上证指数 5.40%/2.80%/1.50%", rows(lv, false).get(0));

		// An index row hides its manager and opens nothing, with a tip.
		int first = 0;
		// rows(lv, false) skips funds, so the top index's position in the full list is found by
		// walking rows(lv, true).
		while (!rows(lv, true).get(first).equals(rows(lv, false).get(0)))
			first++;
		View row = lv.getAdapter().getView(first, null, lv);
		// Drops the screens opened before (registration opens the main screen).
		while (shadowOf(act).getNextStartedActivity() != null)
			;
		assertEquals(View.GONE, row.findViewById(R.id.ly_manager).getVisibility());
		lv.performItemClick(row, first, 0);
		assertEquals("这是用来比较收益的指数。请点击其他基金查看其收益和持仓。", ShadowToast.getTextOfLatestToast());
		// Nothing was started, because the queue was drained just before the tap.
		assertNull(shadowOf(act).getNextStartedActivity());

		// A fund row opens its returns and holdings.
		int mine = rows(lv, true).indexOf(rows(lv, true).stream().filter(r -> r.startsWith("排名基金 ")).findFirst().get());
		lv.performItemClick(lv.getAdapter().getView(mine, null, lv), mine, 0);
		Intent opened = shadowOf(act).getNextStartedActivity();
		assertEquals(RankFundFrameActivity.class.getName(), opened.getComponent().getClassName());
		// The fund's id reaches the frame as the fid extra.
		assertEquals(fid, opened.getStringExtra("fid"));
	}

	@SuppressWarnings("unchecked")
	private static Activity openTab(TabHost tabs, String tag) throws Exception {
		Intent it = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
		// The class named by the tab's intent is started with that intent, so its extras arrive.
		return start((Class<Activity>) Class.forName(it.getComponent().getClassName()), it);
	}

	@Test
	public void rankedFundPagesAndRankingPage() throws Exception {
		String uid = register(newEmail(), "pw123");
		// As the ranking list opens a fund: the current fund and the fid extra.
		app().setCurFundId("1001");
		RankFundFrameActivity frame = start(RankFundFrameActivity.class, new Intent().putExtra("fid", "1001"));
		TabHost tabs = frame.getTabHost();
		assertEquals("return", tabs.getCurrentTabTag());
		// The array holds pairs of tab tag and page path, so the loop steps by two. Each tab's web
		// view must load the host plus that path, with uid and fid=1001 leading the query.
		String[] pages = { "return", "FolioTop/fund_mb_returns.aspx", "portfolio", "FolioTop/fund_mb_portfolios.aspx" };
		for (int i = 0; i < pages.length; i += 2)
			assertTrue(loadedUrl(openTab(tabs, pages[i])).startsWith(app().getHost() + pages[i + 1] + "?uid=" + uid + "&fid=1001&"));
		// Declared in the manifest (an undeclared one throws NameNotFoundException).
		app().getPackageManager().getActivityInfo(new ComponentName(app(), TopFundListWebActivity.class), 0);
		TopFundListWebActivity list = start(TopFundListWebActivity.class);
		// The ranking page also carries fid=1001, the current fund set above.
		assertTrue(loadedUrl(list).startsWith(app().getHost() + "FolioTop/Rank_mb_FundList.aspx?uid=" + uid + "&fid=1001&"));
	}
}
