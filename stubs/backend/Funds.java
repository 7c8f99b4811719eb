// Backend replacement (not the real backend): the data-center types of the funds (see DataCenter),
// kept in memory. Each fund keeps its cash, open positions, holders and NAV snapshots; its state
// (assets, shares, NAV) is computed from them at the server's quotes (Quotes).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Funds {
	/** An open holding: share units of a security bought at price. */
	public static class Position {
		public String id, ticker, transDate;
		public double share, price;
	}

	/** A holder of fund shares; a fund's owner is its main holder. */
	public static class Holder {
		public String cid, name, addDate;
		public boolean main;
		public double share, buyMoney;
	}

	/** The fund as it stood when a snapshot was saved (type 113), one per day. */
	public static class Snapshot {
		public String date;
		public double nav, share, asset, cash, marketValue, bmkPrice;
	}

	public static class Fund {
		/** uid is the owner: a user's uid, or a club id for a club fund (ownerType 1). */
		public String fid, uid, name, inceptionDate;
		public int fundType, ownerType, shareLevel;
		public String bmkTicker = "SH000300";
		public double stampTaxRate = 0.001, actChargeRate = 0.0003;
		public double cash;
		public boolean multiHolder;
		public final List<Position> positions = new ArrayList<Position>();
		public final List<Holder> holders = new ArrayList<Holder>();
		public final List<Snapshot> snapshots = new ArrayList<Snapshot>();

		public boolean isMultiHolder() {
			return multiHolder || holders.size() > 1;
		}
	}

	/** A fund's state at the server's quotes: now (price) and at the previous close (last). */
	public static class State {
		public double cash, marketValue, prevMarketValue, asset, prevAsset, share, nav, prevNav, navIncRate;
	}

	private static final Map<String, Fund> funds = new LinkedHashMap<String, Fund>();
	private static int nextFid = 1001;
	private static int nextId = 1;

	public static synchronized Fund fund(String fid) {
		return fid == null ? null : funds.get(fid);
	}

	/** The funds whose owner is uid, oldest first. */
	public static synchronized List<Fund> fundsOf(String uid) {
		List<Fund> list = new ArrayList<Fund>();
		for (Fund f : funds.values())
			if (f.uid.equals(uid))
				list.add(f);
		return list;
	}

	/** The funds shared with everyone (ShareLevel 2), oldest first: the ranking's funds. */
	public static synchronized List<Fund> sharedFunds() {
		List<Fund> list = new ArrayList<Fund>();
		for (Fund f : funds.values())
			if (f.shareLevel == 2)
				list.add(f);
		return list;
	}

	/** A new id for a position, holder or other item of a fund. */
	public static synchronized String newId() {
		return String.valueOf(nextId++);
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** A new fund: its asset is its cash and, at NAV 1, the shares of its main holder. */
	public static synchronized Fund create(String uid, String holderName, String name, double asset, int fundType,
			int ownerType, int shareLevel) {
		Fund f = new Fund();
		f.fid = String.valueOf(nextFid++);
		f.uid = uid;
		f.name = name;
		f.fundType = fundType;
		f.ownerType = ownerType;
		f.shareLevel = shareLevel;
		f.inceptionDate = today();
		f.cash = asset;
		Holder h = new Holder();
		h.cid = newId();
		h.name = holderName;
		h.addDate = f.inceptionDate;
		h.main = true;
		h.share = asset;
		h.buyMoney = asset;
		f.holders.add(h);
		funds.put(f.fid, f);
		return f;
	}

	public static synchronized void remove(String fid) {
		funds.remove(fid);
	}

	/** The price of a position's security now, or at the previous close; its own price if unquoted. */
	static double price(Position p, boolean prevClose) {
		Quotes.Sec s = Quotes.find(p.ticker);
		return s == null ? p.price : prevClose ? s.last : s.price;
	}

	/** Assets are cash, cash and other assets (Trades) and the positions at the quotes; NAV is assets per holder share (1 with no shares). */
	public static synchronized State state(Fund f) {
		State st = new State();
		st.cash = f.cash + Trades.assetValue(f, true);
		st.marketValue = st.prevMarketValue = Trades.assetValue(f, false);
		for (Position p : f.positions) {
			st.marketValue += p.share * price(p, false);
			st.prevMarketValue += p.share * price(p, true);
		}
		for (Holder h : f.holders)
			st.share += h.share;
		st.asset = st.cash + st.marketValue;
		st.prevAsset = st.cash + st.prevMarketValue;
		st.nav = st.share > 0 ? round(st.asset / st.share, 6) : 1;
		st.prevNav = st.share > 0 ? round(st.prevAsset / st.share, 6) : 1;
		st.navIncRate = round((st.nav - st.prevNav) * 100 / st.prevNav, 2);
		return st;
	}

	/** Saves today's snapshot of the fund, replacing one saved earlier today. */
	public static synchronized Snapshot snapshot(Fund f) {
		State st = state(f);
		Snapshot s = new Snapshot();
		s.date = today();
		s.nav = st.nav;
		s.share = st.share;
		s.asset = st.asset;
		s.cash = st.cash;
		s.marketValue = st.marketValue;
		Quotes.Sec bmk = Quotes.find(f.bmkTicker);
		s.bmkPrice = bmk == null ? 0 : bmk.price;
		int last = f.snapshots.size() - 1;
		if (last >= 0 && f.snapshots.get(last).date.equals(s.date))
			f.snapshots.set(last, s);
		else
			f.snapshots.add(s);
		return s;
	}

	static double round(double v, int places) {
		double m = Math.pow(10, places);
		return Math.round(v * m) / m;
	}

	/** The fund as UserFundInfor/FundUtil parse it. */
	public static synchronized JSONObject toJson(Fund f) throws Exception {
		State st = state(f);
		JSONObject o = new JSONObject();
		o.put("UserId", f.uid);
		o.put("FundId", f.fid);
		o.put("FundType", f.fundType);
		o.put("Name", f.name);
		o.put("InceptionDate", f.inceptionDate);
		o.put("Nav", st.nav);
		o.put("PrevNav", st.prevNav);
		o.put("NavIncRate", st.navIncRate);
		o.put("Share", round(st.share, 3));
		o.put("StampTaxRate", f.stampTaxRate);
		o.put("ActChangeRate", f.actChargeRate);
		o.put("ShareLevel", f.shareLevel);
		o.put("IsMultiHolder", f.isMultiHolder());
		JSONObject bmk = new JSONObject();
		Quotes.Sec s = Quotes.find(f.bmkTicker);
		if (s != null) {
			bmk.put("Ticker", s.ticker);
			bmk.put("Name", s.name);
			bmk.put("Price", s.price);
			bmk.put("PrevPrice", s.last);
			bmk.put("PriceIncRate", round((s.price - s.last) * 100 / s.last, 2));
		}
		o.put("BmkInfor", bmk);
		return o;
	}

	/**
	 * Types 20 (funds: get, add, update, delete), 112 (last accessed fund) and 113 (save a NAV
	 * snapshot). Changes need the access code (URL query acccode) of a logged-in user, who must be
	 * the owner of a user's fund; uid is a club id for club funds.
	 */
	public static synchronized String handle(Req req) throws Exception {
		String who = UserService.uidForAccessCode(req.query.get("acccode"));
		String uid = req.get("uid");
		switch (req.type()) {
		case 20:
			if (req.action().equals("get"))
				return get(uid, req.get("fid"));
			if (req.action().equals("add"))
				return add(req, who, uid);
			return change(req, who, uid);
		case 25: case 26: case 27: case 114:
			return Holders.handle(req, who, uid);
		case 22: case 23: case 28: case 111: { // trades and assets, see Trades
			Fund f = fund(req.get("fid"));
			return Trades.handle(req, f, mayChange(f, who, uid));
		}
		case 112: {
			Fund f = fund(req.get("fid"));
			if (f == null || who == null || !who.equals(uid))
				return DataCenter.status(1, "unknown fund or user");
			UserService.touchFund(uid, f.fid, f.name);
			return DataCenter.status(0, "");
		}
		case 113: {
			Fund f = fund(req.get("fid"));
			if (!mayChange(f, who, uid))
				return DataCenter.status(1, "unknown fund or not its owner");
			snapshot(f);
			return DataCenter.status(0, "");
		}
		case 203: { // the funds the club's members share with everyone
			JSONArray arr = new JSONArray();
			for (String member : Clubs.memberUids(req.get("cid")))
				for (Fund f : fundsOf(member))
					if (f.shareLevel == 2)
						arr.put(toJson(f));
			return arr.toString();
		}
		default:
			return DataCenter.status(1, "unknown type " + req.type());
		}
	}

	/**
	 * The fund options page (portfolio/FDAcc_mb_FundOptions.aspx?uid=..&fid=..&acccode=..) in its
	 * plainest form: for the fund's owner, one form that turns multi-holder management on, or off
	 * while the fund has one holder; its submission (multiholder=1 or 0) is recorded on the fund.
	 */
	static synchronized String optionsPage(String path, Map<String, String> q) {
		Fund f = fund(q.get("fid"));
		if (!mayChange(f, UserService.uidForAccessCode(q.get("acccode")), q.get("uid")))
			return Pages.html(path, "<p>不是此基金的管理者。</p>");
		boolean single = f.holders.size() == 1;
		String set = q.get("multiholder");
		if (set != null && single)
			f.multiHolder = set.equals("1");
		boolean on = f.isMultiHolder();
		StringBuilder b = new StringBuilder("<p>多持有人管理：" + (on ? "已开启" : "未开启") + "</p>");
		if (single) {
			b.append("<form method=\"get\" action=\"").append(path).append("\">");
			for (String name : new String[] { "uid", "fid", "acccode" })
				b.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
						.append(Pages.esc(q.get(name))).append("\">");
			b.append("<input type=\"hidden\" name=\"multiholder\" value=\"").append(on ? "0" : "1")
					.append("\"><input type=\"submit\" value=\"").append(on ? "关闭" : "开启").append("多持有人管理\"></form>");
		}
		return Pages.html(path, b.toString());
	}

	/** True when the fund exists, uid is its owner and the logged-in user may change it. */
	static boolean mayChange(Fund f, String who, String uid) {
		return f != null && who != null && f.uid.equals(uid) && (f.ownerType == 1 || who.equals(uid));
	}

	/** One fund with fid (whoever asks), else all funds of uid. */
	static String get(String uid, String fid) throws Exception {
		JSONArray arr = new JSONArray();
		if (!fid.isEmpty()) {
			Fund f = fund(fid);
			if (f != null)
				arr.put(toJson(f));
		} else {
			for (Fund f : fundsOf(uid))
				arr.put(toJson(f));
		}
		return arr.toString();
	}

	static String add(Req req, String who, String uid) throws Exception {
		String name = req.row("name").trim();
		double asset = parse(req.row("asset"));
		int ownerType = (int) parse(req.row("ownertype"));
		int fundType = (int) parse(req.row("fundtype"));
		if (who == null || uid.isEmpty() || (ownerType == 0 && !who.equals(uid)))
			return DataCenter.status(1, "not logged in as the owner");
		if (name.isEmpty() || !(asset >= 1) || (fundType != 0 && fundType != 1))
			return DataCenter.status(1, "a name, an asset of at least 1 and a fund type 0 or 1 are needed");
		String holder = ownerType == 0 ? new JSONObject(UserService.preference(uid)).optString("Name", "") : "";
		Fund f = create(uid, holder.isEmpty() ? "主账户" : holder, name, asset, fundType, ownerType,
				(int) parse(req.row("sharelevel")));
		JSONObject o = new JSONObject(DataCenter.status(0, ""));
		o.put("FundId", f.fid);
		return o.toString();
	}

	static String change(Req req, String who, String uid) throws Exception {
		Fund f = fund(req.row("i"));
		if (!mayChange(f, who, uid))
			return DataCenter.status(1, "unknown fund or not its owner");
		if (req.action().equals("delete")) {
			remove(f.fid);
			return DataCenter.status(0, "");
		}
		if (!req.action().equals("update"))
			return DataCenter.status(1, "unknown action " + req.action());
		String name = req.row("name").trim();
		if (name.isEmpty())
			return DataCenter.status(1, "a name is needed");
		f.name = name;
		f.shareLevel = (int) parse(req.row("sharelevel"));
		return DataCenter.status(0, "");
	}

	/** A number the app sent (Java's Double.toString form too); NaN when absent or bad. */
	static double parse(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}
