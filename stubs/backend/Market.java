// Backend replacement (not the real backend): the data-center types of the market (see DataCenter):
// index valuations (18), quote lists of a group or a portfolio (17), the users' portfolios (400),
// kept in memory, and the fund ranking (252).
package backend;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Market {
	/** A user's investment list (portfolio): the tickers in the order they were added. */
	static class Portfolio {
		String fid, uid, name, createDate;
		final Set<String> tickers = new LinkedHashSet<String>();
	}

	private static final Map<String, Portfolio> portfolios = new LinkedHashMap<String, Portfolio>();
	private static int nextFid = 1;

	/**
	 * Types 17, 18 and 400. A portfolio and its securities are read and changed only by its owner,
	 * the logged-in user whose access code (URL query acccode) the request carries.
	 */
	public static synchronized String handle(Req req) throws Exception {
		String who = UserService.uidForAccessCode(req.query.get("acccode"));
		String uid = req.get("uid");
		boolean owner = who != null && who.equals(uid);
		switch (req.type()) {
		case 18:
			return valuations();
		case 17:
			return items(req, owner ? uid : null);
		case 400:
			if (!owner)
				return DataCenter.status(1, "login needed");
			return lists(req, uid);
		case 252:
			return rank();
		default:
			return DataCenter.status(1, "unknown type " + req.type());
		}
	}

	/** Type 18: the valuation table, each index at its level and change in the quote table. */
	static String valuations() throws Exception {
		JSONArray arr = new JSONArray();
		for (String[] r : Quotes.rows("valuations.csv")) {
			Quotes.Sec s = Quotes.find(r[0]);
			if (s == null)
				continue;
			JSONObject o = new JSONObject();
			o.put("Ticker", s.ticker);
			o.put("Title", r[1]);
			o.put("UpdatedTime", r[2]);
			o.put("Value", s.price);
			o.put("IncRate", Math.round((s.price - s.last) * 10000 / s.last) / 100.0);
			o.put("SPE", Double.parseDouble(r[3]));
			o.put("DPE", Double.parseDouble(r[4]));
			o.put("SPB", Double.parseDouble(r[5]));
			arr.put(o);
		}
		return arr.toString();
	}

	/** The portfolio fid when uid owns it, else null. */
	static Portfolio portfolio(String uid, String fid) {
		Portfolio p = portfolios.get(fid);
		return p != null && p.uid.equals(uid) ? p : null;
	}

	/**
	 * Type 17. get: grp "idx" or "cfund" lists that group of the quote table, grp "inv" the quotes
	 * of portfolio fid. add: i is a security as the autocomplete lists it ("TICKER 名称", type 19)
	 * or a bare ticker. delete: i is the ticker.
	 */
	static String items(Req req, String uid) throws Exception {
		String grp = req.get("grp");
		Portfolio p = uid == null ? null : portfolio(uid, req.get("fid"));
		if (req.action().equals("get")) {
			JSONArray arr = new JSONArray();
			if (grp.equals("inv")) {
				if (p == null)
					return DataCenter.status(1, "unknown portfolio");
				for (String t : p.tickers)
					arr.put(Quotes.toJson(Quotes.find(t)));
			} else {
				for (Quotes.Sec s : Quotes.table().values())
					if (s.group.equals(grp))
						arr.put(Quotes.toJson(s));
			}
			return arr.toString();
		}
		if (p == null)
			return DataCenter.status(1, "unknown portfolio");
		String i = req.row("i").trim();
		Quotes.Sec s = Quotes.find(i.split("\\s+")[0]);
		if (s == null)
			return DataCenter.status(1, "unknown security " + i);
		if (req.action().equals("add"))
			p.tickers.add(s.ticker);
		else if (req.action().equals("delete"))
			p.tickers.remove(s.ticker);
		else
			return DataCenter.status(1, "unknown action " + req.action());
		return DataCenter.status(0, "ok");
	}

	/** Type 400: the user's portfolios (get), a new one named name (add), rename i (update), delete i. */
	static String lists(Req req, String uid) throws Exception {
		String action = req.action();
		if (action.equals("get")) {
			JSONArray arr = new JSONArray();
			for (Portfolio p : portfolios.values()) {
				if (!p.uid.equals(uid))
					continue;
				JSONObject o = new JSONObject();
				o.put("UID", p.uid);
				o.put("FID", p.fid);
				o.put("FileType", 0);
				o.put("Name", p.name);
				o.put("CreateDate", p.createDate);
				o.put("ItemNum", p.tickers.size());
				arr.put(o);
			}
			return arr.toString();
		}
		String name = req.row("name").trim();
		if (action.equals("add")) {
			if (name.isEmpty())
				return DataCenter.status(1, "name needed");
			Portfolio p = new Portfolio();
			p.fid = "INV" + nextFid++;
			p.uid = uid;
			p.name = name;
			p.createDate = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
			portfolios.put(p.fid, p);
			return DataCenter.status(0, p.fid);
		}
		Portfolio p = portfolio(uid, req.row("i"));
		if (p == null)
			return DataCenter.status(1, "unknown portfolio");
		if (action.equals("update") && !name.isEmpty())
			p.name = name;
		else if (action.equals("delete"))
			portfolios.remove(p.fid);
		else
			return DataCenter.status(1, "bad request");
		return DataCenter.status(0, "ok");
	}

	/**
	 * Type 252: the ranking, one page of ItemList entries {FundInfor, TrailingReturn}: the benchmark
	 * indexes (OwnerName rk_mkt_idx) with their returns to the quote table's price, and the shared
	 * funds (ShareLevel 2) with their returns from their snapshots (type 113) to their Nav now.
	 */
	static String rank() throws Exception {
		JSONArray items = new JSONArray();
		Calendar cal = Calendar.getInstance();
		String yearEnd = (cal.get(Calendar.YEAR) - 1) + "-12-31";
		for (String[] r : Quotes.rows("rankindexes.csv")) {
			Quotes.Sec s = Quotes.find(r[0]);
			if (s == null)
				continue;
			TreeMap<String, Double> closes = new TreeMap<String, Double>();
			closes.put(yearEnd, Double.parseDouble(r[1]));
			closes.put(yearsAgo(1), Double.parseDouble(r[2]));
			closes.put(yearsAgo(2), Double.parseDouble(r[3]));
			items.put(rankItem(s.ticker, s.name, "rk_mkt_idx", "", trailing(s.price, closes, "")));
		}
		for (Funds.Fund f : Funds.sharedFunds()) {
			TreeMap<String, Double> navs = new TreeMap<String, Double>();
			navs.put(f.inceptionDate, 1.0);
			for (Funds.Snapshot sn : f.snapshots)
				navs.put(sn.date, sn.nav);
			String owner = f.holders.isEmpty() ? "" : f.holders.get(0).name;
			items.put(rankItem(f.fid, f.name, owner, f.inceptionDate, trailing(Funds.state(f).nav, navs, f.inceptionDate)));
		}
		JSONObject o = new JSONObject();
		o.put("ItemList", items);
		o.put("PageCount", 1);
		o.put("TotalCount", items.length());
		return o.toString();
	}

	static JSONObject rankItem(String fid, String name, String owner, String inception, JSONObject returns)
			throws Exception {
		JSONObject inf = new JSONObject();
		inf.put("FID", fid);
		inf.put("Name", name);
		inf.put("OwnerName", owner);
		inf.put("InceptionDate", inception);
		JSONObject item = new JSONObject();
		item.put("FundInfor", inf);
		item.put("TrailingReturn", returns);
		return item;
	}

	static String yearsAgo(int n) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -n);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	/**
	 * The returns of a value now against a dated series (yyyy-MM-dd to value), as percent strings:
	 * each period against the series' value on or before its start, "" where the series does not
	 * reach back that far. Something begun this year (inception, the series' first date) counts
	 * its year to date from its start; TotalReturn runs from the start ("" without an inception).
	 */
	static JSONObject trailing(double now, TreeMap<String, Double> series, String inception) throws Exception {
		String yearStart = new SimpleDateFormat("yyyy").format(new Date()) + "-01-01";
		Map.Entry<String, Double> ytd = series.floorEntry(yearStart);
		if (ytd == null && !inception.isEmpty() && inception.compareTo(yearStart) >= 0)
			ytd = series.firstEntry();
		JSONObject o = new JSONObject();
		o.put("YTDReturn", percent(now, ytd));
		o.put("YearReturn1", percent(now, series.floorEntry(yearsAgo(1))));
		o.put("YearReturn2", percent(now, series.floorEntry(yearsAgo(2))));
		o.put("TotalReturn", inception.isEmpty() ? "" : percent(now, series.firstEntry()));
		return o;
	}

	static String percent(double now, Map.Entry<String, Double> base) {
		if (base == null || base.getValue() <= 0)
			return "";
		return String.format("%.2f%%", (now / base.getValue() - 1) * 100);
	}
}
