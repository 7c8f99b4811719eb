// Backend replacement (not the real backend): a fund's trades, statistics holdings and cash and
// other assets (data-center types 22, 23, 28 and 111), kept in memory. An open trade is one of the
// fund's positions (Funds.Position); its cash moves with each trade, close, reopen and delete, so
// the fund's NAV (Funds.state) follows them.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Trades {
	/** A trade: a buy (transType 0) holds +curShare, a sell (1) -curShare; termType 0 short, 1 long. */
	public static class Trade extends Funds.Position {
		public int transType, termType, secType;
		public double transShare, cost;
		public String desc = "", closeDate = "";
		public double closePrice;
		/** The cash the close brought in (0 when a related trade closed it). */
		public double closeCash;
	}

	/** A cash asset (secType 0) or another asset (its asset type), valued in its currency. */
	public static class Asset {
		public String id, name, currency, secType;
		public double value;
	}

	private static final Map<String, List<Trade>> closed = new HashMap<String, List<Trade>>();
	private static final Map<String, List<Asset>> assets = new HashMap<String, List<Asset>>();
	/** Target prices of an open trade, as parts of its cost price: short sell, long sell, buy more. */
	static final double SHORT_TARGET = 0.05, LONG_TARGET = 0.20, BUY_MORE = -0.10;

	static List<Trade> closedOf(Funds.Fund f) {
		List<Trade> l = closed.get(f.fid);
		if (l == null)
			closed.put(f.fid, l = new ArrayList<Trade>());
		return l;
	}

	static List<Asset> assetsOf(Funds.Fund f) {
		List<Asset> l = assets.get(f.fid);
		if (l == null)
			assets.put(f.fid, l = new ArrayList<Asset>());
		return l;
	}

	/** The RMB value of a currency amount at the server's rates (data/currencies.csv: code, name, rate). */
	static double rmb(String currency, double value) {
		for (String[] r : Quotes.rows("currencies.csv"))
			if (r[0].equals(currency))
				return value * Double.parseDouble(r[2]);
		return value;
	}

	/** The RMB value of the fund's cash assets (cash true) or its other assets. */
	public static double assetValue(Funds.Fund f, boolean cash) {
		double sum = 0;
		for (Asset a : assetsOf(f))
			if (a.secType.equals("0") == cash)
				sum += rmb(a.currency, a.value);
		return sum;
	}

	/** Types 22, 28 (changes) need may; 23, 28 and 111 gets are open to whoever asks. */
	static String handle(Req req, Funds.Fund f, boolean may) throws Exception {
		if (f == null)
			return DataCenter.status(1, "unknown fund");
		String action = req.action();
		if (action.equals("get")) {
			if (req.type() == 23)
				return assetList(f, req.get("sid").equals("0"));
			if (req.type() == 111)
				return closedList(f, (int) Funds.parse(req.get("page")), (int) Funds.parse(req.get("perpage")));
			if (req.type() == 28)
				return openList(f);
		}
		if (!may)
			return DataCenter.status(1, "not the fund's owner");
		if (req.type() == 28)
			return changeAsset(f, req, action);
		if (req.type() == 22)
			return changeTrade(f, req, action);
		return DataCenter.status(1, "unknown action " + action);
	}

	// ---------------------------------------------------------------- assets (23, 28)

	static String assetList(Funds.Fund f, boolean cash) throws Exception {
		double total = Funds.state(f).asset;
		JSONArray list = new JSONArray();
		for (Asset a : assetsOf(f)) {
			if (a.secType.equals("0") != cash)
				continue;
			double rmb = rmb(a.currency, a.value);
			JSONObject o = new JSONObject();
			o.put("ID", a.id);
			o.put("Name", a.name);
			o.put("Currency", a.currency);
			o.put("Desc", "");
			o.put("AssetType", a.secType);
			o.put("MarketValue", a.value);
			o.put("RMBMarketValue", Funds.round(rmb, 2));
			o.put("RMBMarketRate", total > 0 ? Funds.round(rmb * 100 / total, 2) : 0);
			list.put(o);
		}
		return new JSONObject().put("list", list).toString();
	}

	static String changeAsset(Funds.Fund f, Req req, String action) throws Exception {
		List<Asset> list = assetsOf(f);
		Asset a = null;
		for (Asset x : list)
			if (x.id.equals(req.row("i")))
				a = x;
		if (action.equals("delete") && a != null) {
			list.remove(a);
			return DataCenter.status(0, "");
		}
		if (!action.equals("add") && !(action.equals("update") && a != null))
			return DataCenter.status(1, "unknown asset or action");
		String name = req.row("name").trim();
		double value = Funds.parse(req.row("value"));
		if (name.isEmpty() || Double.isNaN(value))
			return DataCenter.status(1, "a name and a value are needed");
		if (a == null) {
			a = new Asset();
			a.id = Funds.newId();
			list.add(a);
		}
		a.name = name;
		a.value = value;
		a.currency = req.row("cur");
		a.secType = req.row("secype").isEmpty() ? "0" : req.row("secype");
		return DataCenter.status(0, "");
	}

	// ---------------------------------------------------------------- trades (22, 28, 111)

	static Trade open(Funds.Fund f, String id) {
		for (Trade t : openTrades(f))
			if (t.id.equals(id))
				return t;
		return null;
	}

	/** The fund's positions as trades; one the website recorded becomes a long buy of its shares. */
	static List<Trade> openTrades(Funds.Fund f) {
		List<Trade> list = new ArrayList<Trade>();
		for (int i = 0; i < f.positions.size(); i++) {
			Funds.Position p = f.positions.get(i);
			if (!(p instanceof Trade)) {
				Trade t = new Trade();
				t.id = p.id;
				t.ticker = p.ticker;
				t.transDate = p.transDate == null ? Funds.today() : p.transDate;
				t.price = p.price;
				t.share = t.transShare = p.share;
				t.termType = 1;
				f.positions.set(i, p = t);
			}
			list.add((Trade) p);
		}
		return list;
	}

	static Trade closedTrade(Funds.Fund f, String id) {
		for (Trade t : closedOf(f))
			if (t.id.equals(id))
				return t;
		return null;
	}

	/** The cash a trade moves: a buy pays price times shares plus charges, a sell receives them less charges. */
	static double cashOf(Trade t) {
		return t.transType == 0 ? -(t.price * t.transShare + t.cost) : t.price * t.transShare - t.cost;
	}

	/** Fills a trade from the attributes the app sends (UFundRetriever Add/UpdateFundTransData). */
	static boolean fill(Trade t, Req req) {
		t.ticker = req.row("ticker").trim().split(" ")[0].toUpperCase();
		t.transDate = req.row("transdate");
		t.price = Funds.parse(req.row("transprice"));
		t.cost = Funds.parse(req.row("transcost"));
		t.transType = req.row("transtype").equals("1") ? 1 : 0;
		t.transShare = Funds.parse(req.row("origshare"));
		double cur = Funds.parse(req.row("curshare"));
		t.termType = req.row("shorttrans").equals("1") ? 0 : 1;
		t.secType = (int) Funds.parse(req.row("exlevel"));
		t.desc = req.row("desc");
		if (t.ticker.isEmpty() || Double.isNaN(t.price) || Double.isNaN(t.cost) || Double.isNaN(t.transShare)
				|| Double.isNaN(cur) || cur < 0 || t.transShare < 0)
			return false;
		t.share = t.transType == 0 ? cur : -cur;
		return true;
	}

	static String changeTrade(Funds.Fund f, Req req, String action) throws Exception {
		String id = req.row("i");
		Trade t = open(f, id);
		switch (action) {
		case "add": {
			Trade n = new Trade();
			if (!fill(n, req))
				return DataCenter.status(1, "a ticker, a price, shares and charges are needed");
			n.id = Funds.newId();
			f.cash += cashOf(n);
			f.positions.add(n);
			return DataCenter.status(0, "");
		}
		case "update":
		case "closeandnew":
		case "updateandnew": {
			if (t == null)
				return DataCenter.status(1, "unknown trade");
			Trade n = new Trade();
			if (!fill(n, req))
				return DataCenter.status(1, "a ticker, a price, shares and charges are needed");
			Trade leg = action.equals("update") ? null : newLeg(n, req, action.equals("closeandnew"));
			if (action.equals("closeandnew") && leg == null)
				return DataCenter.status(1, "the shares to close must be more than 0 and at most the trade's");
			if (action.equals("updateandnew") && leg == null)
				return DataCenter.status(1, "the new trade's price and shares are needed");
			f.cash -= cashOf(t);
			copy(n, t);
			f.cash += cashOf(t);
			if (leg == null)
				return DataCenter.status(0, "");
			leg.id = Funds.newId();
			f.cash += cashOf(leg);
			if (action.equals("updateandnew")) {
				f.positions.add(leg);
				return DataCenter.status(0, "");
			}
			// The closing leg is done at once; the trade keeps what it did not close.
			leg.closeDate = leg.transDate;
			leg.closePrice = leg.price;
			closedOf(f).add(leg);
			double left = Math.abs(t.share) - leg.transShare;
			if (left > 1e-9) {
				t.share = Math.signum(t.share) * left;
			} else {
				close(f, t, leg.transDate, leg.price, false);
			}
			return DataCenter.status(0, "");
		}
		case "close": {
			double price = Funds.parse(req.row("closeprice"));
			if (t == null || Double.isNaN(price) || req.row("closedate").isEmpty())
				return DataCenter.status(1, "an open trade, a close date and a close price are needed");
			close(f, t, req.row("closedate"), price, true);
			return DataCenter.status(0, "");
		}
		case "open": {
			Trade c = closedTrade(f, id);
			if (c == null || c.share == 0)
				return DataCenter.status(1, "unknown closed trade");
			f.cash -= c.closeCash;
			c.closeCash = 0;
			c.closeDate = "";
			c.closePrice = 0;
			closedOf(f).remove(c);
			f.positions.add(c);
			return DataCenter.status(0, "");
		}
		case "delete": {
			// A deleted trade never happened: its cash, and its close's, go back.
			Trade c = t != null ? t : closedTrade(f, id);
			if (c == null)
				return DataCenter.status(1, "unknown trade");
			f.cash -= cashOf(c) + c.closeCash;
			f.positions.remove(c);
			closedOf(f).remove(c);
			return DataCenter.status(0, "");
		}
		default:
			return DataCenter.status(1, "unknown action " + action);
		}
	}

	/** The related new trade: closing reverses the direction and needs shares the trade holds. */
	static Trade newLeg(Trade from, Req req, boolean closing) {
		Trade leg = new Trade();
		leg.ticker = from.ticker;
		leg.secType = from.secType;
		leg.termType = from.termType;
		leg.transType = closing ? 1 - from.transType : from.transType;
		leg.transDate = req.row("newtransdate").isEmpty() ? Funds.today() : req.row("newtransdate");
		leg.price = Funds.parse(req.row("newtransprice"));
		leg.transShare = Funds.parse(req.row("newtransshare"));
		double cost = Funds.parse(req.row("newtranscost"));
		leg.cost = Double.isNaN(cost) ? 0 : cost;
		if (Double.isNaN(leg.price) || !(leg.transShare > 0) || (closing && leg.transShare > Math.abs(from.share) + 1e-9))
			return null;
		leg.share = closing ? 0 : leg.transType == 0 ? leg.transShare : -leg.transShare;
		return leg;
	}

	static void copy(Trade from, Trade to) {
		to.ticker = from.ticker;
		to.transDate = from.transDate;
		to.price = from.price;
		to.cost = from.cost;
		to.transType = from.transType;
		to.transShare = from.transShare;
		to.share = from.share;
		to.termType = from.termType;
		to.secType = from.secType;
		to.desc = from.desc;
	}

	/** Closes an open trade: its holding is sold (or a sell bought back) at price, when paid. */
	static void close(Funds.Fund f, Trade t, String date, double price, boolean paid) {
		t.closeDate = date;
		t.closePrice = price;
		t.closeCash = paid ? t.share * price : 0;
		f.cash += t.closeCash;
		f.positions.remove(t);
		closedOf(f).add(t);
	}

	/** Type 28 get: the open trades by ticker and the quotes of their securities. */
	static String openList(Funds.Fund f) throws Exception {
		JSONObject byTicker = new JSONObject();
		Map<String, JSONObject> secs = new LinkedHashMap<String, JSONObject>();
		for (Trade t : openTrades(f)) {
			if (!byTicker.has(t.ticker))
				byTicker.put(t.ticker, new JSONArray());
			byTicker.getJSONArray(t.ticker).put(toJson(t));
			if (!secs.containsKey(t.ticker))
				secs.put(t.ticker, secJson(t));
		}
		JSONObject o = new JSONObject();
		o.put("OpenTransList", byTicker);
		o.put("TransSecList", new JSONArray(secs.values()));
		return o.toString();
	}

	/** Type 111 get: the closed trades, latest closed first, a page at a time. */
	static String closedList(Funds.Fund f, int page, int perPage) throws Exception {
		List<Trade> all = new ArrayList<Trade>(closedOf(f));
		java.util.Collections.reverse(all);
		if (!(perPage > 0))
			perPage = 20;
		if (!(page > 0))
			page = 1;
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++)
			items.put(toJson(all.get(i)));
		JSONObject o = new JSONObject();
		o.put("ItemList", items);
		o.put("TotalCount", all.size());
		o.put("PageCount", (all.size() + perPage - 1) / perPage);
		return o.toString();
	}

	/** A trade in the fields UFundRetriever.ParseTransItemInfor reads. */
	static JSONObject toJson(Trade t) throws Exception {
		Quotes.Sec s = Quotes.find(t.ticker);
		double curPrice = Funds.price(t, false);
		double shares = t.transShare > 0 ? t.transShare : Math.abs(t.share);
		double costPrice = shares > 0 ? Funds.round(-cashOf(t) / shares * (t.transType == 0 ? 1 : -1), 3) : t.price;
		JSONObject o = new JSONObject();
		o.put("ID", t.id);
		o.put("Ticker", t.ticker);
		o.put("Name", s == null ? t.ticker : s.name);
		o.put("TransDate", t.transDate);
		o.put("TransType", t.transType);
		o.put("TransPrice", t.price);
		o.put("CostPrice", costPrice);
		o.put("TransShare", t.transShare);
		o.put("CurrentShare", Math.abs(t.share));
		o.put("ShortPrice", Funds.round(costPrice * (1 + SHORT_TARGET), 3));
		o.put("LongPrice", Funds.round(costPrice * (1 + LONG_TARGET), 3));
		o.put("IncBuyPrice", Funds.round(costPrice * (1 + BUY_MORE), 3));
		double target = costPrice * (1 + (t.termType == 0 ? SHORT_TARGET : LONG_TARGET));
		boolean reached = t.closeDate.isEmpty() && t.transType == 0 && costPrice > 0 && curPrice >= target;
		o.put("Alert", reached ? "已达目标价" : "");
		o.put("AlertLevel", reached ? "1" : "0");
		o.put("TermType", t.termType);
		o.put("SecType", t.secType);
		o.put("CurPrice", curPrice);
		// A closed trade's return is at its close price; an open one's at the current quote.
		double retPrice = t.closeDate.isEmpty() ? curPrice : t.closePrice;
		o.put("PriceIncRate", costPrice > 0 ? Funds.round((retPrice - costPrice) * 100 / costPrice, 2) : 0);
		o.put("ClosedPrice", t.closePrice);
		o.put("CompleteTime", t.closeDate);
		return o;
	}

	/** A security of the open trades, in the fields parseTransSecData reads; unquoted ones at the trade price. */
	static JSONObject secJson(Trade t) throws Exception {
		Quotes.Sec s = Quotes.find(t.ticker);
		JSONObject o = new JSONObject();
		o.put("Ticker", t.ticker);
		o.put("Name", s == null ? t.ticker : s.name);
		o.put("BaseCurrency", s == null ? "CNY" : s.currency);
		o.put("SecType", s == null ? t.secType : s.secType);
		o.put("Price", s == null ? t.price : s.price);
		o.put("PriceIncRate", s == null ? 0 : Funds.round((s.price - s.last) * 100 / s.last, 2));
		return o;
	}
}
