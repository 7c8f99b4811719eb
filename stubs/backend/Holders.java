// Backend replacement (not the real backend): a fund's holders, their deposits and withdrawals,
// the fund's reports and its daily notes (data-center types 25, 26, 114 and 27), kept in memory
// beside the funds of Funds.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Holders {
	/** A holder's contact details, as the app sends them. */
	static class Contact {
		String phone = "", mobile = "", qq = "", msn = "", email = "", address = "";
	}

	/** One deposit (transType 0) or withdrawal (1) of a holder. */
	static class Trans {
		String time, notes;
		int transType;
		double share, price;
	}

	/** A saved report: its title (first the day it was saved), time and notes. */
	static class Report {
		String rid, title, time, notes;
	}

	/** By holder id (ids are unique over all funds); all state is guarded by Funds' lock. */
	private static final Map<String, Contact> contacts = new HashMap<String, Contact>();
	private static final Map<String, List<Trans>> trans = new HashMap<String, List<Trans>>();
	/** By fund id, oldest first. */
	private static final Map<String, List<Report>> reports = new HashMap<String, List<Report>>();

	/**
	 * Types 25 (holders), 26 (holder transactions), 27 (daily notes) and 114 (reports) of the fund
	 * fid owned by uid. Changes need the owner's login (Funds.mayChange).
	 */
	public static String handle(Req req, String who, String uid) throws Exception {
		synchronized (Funds.class) {
			Funds.Fund f = Funds.fund(req.get("fid"));
			if (f == null || !f.uid.equals(uid))
				return DataCenter.status(1, "unknown fund");
			String action = req.action();
			if (!action.equals("get") && !Funds.mayChange(f, who, uid))
				return DataCenter.status(1, "not the fund's owner");
			switch (req.type()) {
			case 25:
				return action.equals("get") ? holders(f) : changeHolder(req, f, action);
			case 26:
				return action.equals("get") ? transList(f, holder(f, req.get("cid"))) : addTrans(req, f);
			case 27:
				return notes(f, req);
			default:
				return action.equals("get") ? reportList(f, req) : changeReport(req, f, action);
			}
		}
	}

	static Funds.Holder holder(Funds.Fund f, String cid) {
		for (Funds.Holder h : f.holders)
			if (h.cid.equals(cid))
				return h;
		return null;
	}

	static Contact contact(String cid) {
		Contact c = contacts.get(cid);
		return c == null ? new Contact() : c;
	}

	/** Type 25 get: each holder with its shares valued at the fund's NAV now. */
	static String holders(Funds.Fund f) throws Exception {
		double nav = Funds.state(f).nav;
		JSONArray arr = new JSONArray();
		for (Funds.Holder h : f.holders) {
			Contact c = contact(h.cid);
			double value = h.share * nav, inc = value - h.buyMoney;
			JSONObject o = new JSONObject();
			o.put("UID", h.cid);
			o.put("Name", h.name);
			o.put("Phone", c.phone);
			o.put("Mobile", c.mobile);
			o.put("QQ", c.qq);
			o.put("MSN", c.msn);
			o.put("Email", c.email);
			o.put("Address", c.address);
			o.put("Desc", "");
			o.put("Share", Funds.round(h.share, 4));
			o.put("BuyMoney", Funds.round(h.buyMoney, 2));
			o.put("MarketValue", Funds.round(value, 2));
			o.put("IncValue", Funds.round(inc, 2));
			o.put("IncRate", h.buyMoney > 0 ? Funds.round(inc * 100 / h.buyMoney, 2) : 0);
			o.put("IsMainUser", h.main);
			o.put("AddDate", h.addDate);
			arr.put(o);
		}
		return arr.toString();
	}

	/** Type 25 add, update, delete. The main holder, or one who still holds shares, is not deleted. */
	static String changeHolder(Req req, Funds.Fund f, String action) throws Exception {
		Funds.Holder h;
		if (action.equals("add")) {
			h = new Funds.Holder();
			h.cid = Funds.newId();
			h.addDate = Funds.today();
		} else {
			h = holder(f, req.row("i"));
			if (h == null)
				return DataCenter.status(1, "unknown holder");
			if (action.equals("delete")) {
				if (h.main || h.share > 0)
					return DataCenter.status(1, "the main holder, or a holder with shares, is not deleted");
				f.holders.remove(h);
				contacts.remove(h.cid);
				trans.remove(h.cid);
				return DataCenter.status(0, "");
			}
			if (!action.equals("update"))
				return DataCenter.status(1, "unknown action " + action);
		}
		String name = req.row("name").trim();
		if (name.isEmpty())
			return DataCenter.status(1, "a name is needed");
		h.name = name;
		Contact c = new Contact();
		c.phone = req.row("phone");
		c.mobile = req.row("mobile");
		c.qq = req.row("qq");
		c.msn = req.row("msn");
		c.email = req.row("email");
		c.address = req.row("address");
		contacts.put(h.cid, c);
		if (action.equals("add"))
			f.holders.add(h);
		return DataCenter.status(0, "");
	}

	/**
	 * Type 26 add: a deposit buys cash / price shares into the fund's cash; a withdrawal (by cash or
	 * by shares, the app sends both) sells share units at price out of the fund's cash, taking the
	 * same part of the holder's cost.
	 */
	static String addTrans(Req req, Funds.Fund f) throws Exception {
		Funds.Holder h = holder(f, req.get("cid"));
		double cash = Funds.parse(req.get("cash")), price = Funds.parse(req.get("price"));
		String type = req.get("transtype");
		if (h == null || !(price > 0) || !(type.equals("0") || type.equals("1")))
			return DataCenter.status(1, "a holder, a price above 0 and a type 0 or 1 are needed");
		Trans t = new Trans();
		t.price = price;
		t.transType = Integer.parseInt(type);
		if (t.transType == 0) {
			if (!(cash > 0))
				return DataCenter.status(1, "a cash above 0 is needed");
			t.share = cash / price;
			h.share += t.share;
			h.buyMoney += cash;
			f.cash += cash;
			t.notes = String.format("注资 %.2f", cash);
		} else {
			double share = Funds.parse(req.get("share"));
			if (!(share > 0) || share > h.share + 1e-6)
				return DataCenter.status(1, "shares above 0 and at most the holder's are needed");
			share = Math.min(share, h.share);
			cash = share * price;
			if (cash > f.cash + 1e-6)
				return DataCenter.status(1, "the fund has not that much cash");
			h.buyMoney -= h.buyMoney * share / h.share;
			h.share -= share;
			f.cash -= cash;
			t.share = share;
			t.notes = String.format("撤资 %.2f", cash);
		}
		t.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		List<Trans> list = trans.get(h.cid);
		if (list == null)
			trans.put(h.cid, list = new ArrayList<Trans>());
		list.add(t);
		return DataCenter.status(0, "");
	}

	/** Type 26 get: one holder's transactions, oldest first (none for a holder not of the fund). */
	static String transList(Funds.Fund f, Funds.Holder h) throws Exception {
		JSONArray arr = new JSONArray();
		List<Trans> list = h == null ? null : trans.get(h.cid);
		if (list != null) {
			for (Trans t : list) {
				JSONObject o = new JSONObject();
				o.put("FID", f.fid);
				o.put("CID", h.cid);
				o.put("TransTime", t.time);
				o.put("Share", Funds.round(t.share, 4));
				o.put("Price", t.price);
				o.put("Charge", 0);
				o.put("TransType", t.transType);
				o.put("Notes", t.notes);
				arr.put(o);
			}
		}
		return arr.toString();
	}

	/** Type 114 add, update (title, notes), delete. */
	static String changeReport(Req req, Funds.Fund f, String action) throws Exception {
		List<Report> list = reports.get(f.fid);
		if (list == null)
			reports.put(f.fid, list = new ArrayList<Report>());
		if (action.equals("add")) {
			Funds.State st = Funds.state(f);
			Report r = new Report();
			r.rid = Funds.newId();
			r.title = Funds.today();
			r.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			r.notes = String.format("单位净值 %.5f，总资产 %.2f，现金 %.2f，证券市值 %.2f，份额 %.2f", st.nav, st.asset,
					st.cash, st.marketValue, st.share);
			list.add(r);
			return DataCenter.status(0, "");
		}
		Report r = null;
		for (Report x : list)
			if (x.rid.equals(req.row("i")))
				r = x;
		if (r == null)
			return DataCenter.status(1, "unknown report");
		if (action.equals("delete")) {
			list.remove(r);
			return DataCenter.status(0, "");
		}
		String title = req.row("title").trim();
		if (!action.equals("update") || title.isEmpty())
			return DataCenter.status(1, "an update with a title is needed");
		r.title = title;
		r.notes = req.row("notes");
		return DataCenter.status(0, "");
	}

	/** Type 114 get: one page of the reports, newest first. */
	static String reportList(Funds.Fund f, Req req) throws Exception {
		List<Report> list = reports.get(f.fid);
		List<JSONObject> items = new ArrayList<JSONObject>();
		if (list != null) {
			for (int i = list.size() - 1; i >= 0; i--) {
				Report r = list.get(i);
				JSONObject o = new JSONObject();
				o.put("ReportId", r.rid);
				o.put("EndDate", r.title);
				o.put("PortfolioTime", r.time);
				o.put("Notes", r.notes);
				items.add(o);
			}
		}
		return page(items, req);
	}

	/** Type 27 get: one page of the daily notes, one per saved snapshot (113), newest first. */
	static String notes(Funds.Fund f, Req req) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = f.snapshots.size() - 1; i >= 0; i--) {
			Funds.Snapshot s = f.snapshots.get(i);
			JSONObject o = new JSONObject();
			o.put("ID", s.date);
			o.put("Title", String.format("%s 日报：单位净值 %.5f，总资产 %.2f", s.date, s.nav, s.asset));
			o.put("AddTime", s.date);
			items.add(o);
		}
		return page(items, req);
	}

	/** The page (1-based, page and perpage of the request) of items, with PageCount and TotalCount. */
	static String page(List<JSONObject> items, Req req) throws Exception {
		int per = Math.max(1, (int) Funds.parse(req.get("perpage").isEmpty() ? "20" : req.get("perpage")));
		int page = Math.max(1, (int) Funds.parse(req.get("page").isEmpty() ? "1" : req.get("page")));
		JSONArray arr = new JSONArray();
		for (int i = (page - 1) * per; i < Math.min(items.size(), page * per); i++)
			arr.put(items.get(i));
		JSONObject o = new JSONObject();
		o.put("ItemList", arr);
		o.put("PageCount", (items.size() + per - 1) / per);
		o.put("TotalCount", items.size());
		return o.toString();
	}
}
