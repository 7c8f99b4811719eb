// Backend replacement (not the real backend): the data-center types of the clubs (see DataCenter).
// Clubs, their members and applicants, invitations, and the articles, notices and messages the
// backend's website writes (addArticle, addMessage) are kept in memory. The asking user is the one
// whose access code the app attached to the URL (acccode), else the request's uid.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Clubs {
	/** How many clubs the new (209) and hot (208) lists hold. */
	static final int SHORT_LIST = 10;
	/** The article class of club notices. */
	public static final String NOTICE_CLASS = "76";

	static class Member {
		String uid, attendDate;
		/** True while the user has applied and is not yet admitted. */
		boolean applying, manager;
	}

	static class Club {
		String cid, ownerId, name, createdDate;
		boolean canAttend, canAccess;
		final Map<String, Member> members = new LinkedHashMap<String, Member>();

		Member member(String uid) {
			Member m = members.get(uid);
			return m == null || m.applying ? null : m;
		}

		boolean isManager(String uid) {
			Member m = member(uid);
			return m != null && (m.manager || uid.equals(ownerId));
		}

		int memberNum() {
			int n = 0;
			for (Member m : members.values())
				if (!m.applying)
					n++;
			return n;
		}
	}

	static class Article {
		int id;
		String cid, uid, classId, title, addTime;
		/** Submitted to the shared submissions (206). */
		boolean shared;
	}

	private static final Map<String, Club> clubs = new LinkedHashMap<String, Club>();
	/** Articles and notices; messages are kept apart. Oldest first. */
	private static final List<Article> articles = new ArrayList<Article>();
	private static final List<Article> messages = new ArrayList<Article>();
	/** Lower-cased e-mail -> the clubs that invited it. */
	private static final Map<String, Set<String>> invitations = new HashMap<String, Set<String>>();
	private static int nextCid = 1, nextArticle = 1;

	public static synchronized String handle(Req req) throws Exception {
		String asker = asker(req);
		String act = req.action();
		switch (req.type()) {
		case 201:
			if (act.equals("get"))
				return myClubs(asker);
			if (act.equals("add"))
				return addClub(asker, req);
			if (act.equals("update"))
				return updateClub(asker, req);
			if (act.equals("delete"))
				return deleteClub(asker, req.row("i"));
			break;
		case 209:
			return shortList(asker, false);
		case 208:
			return shortList(asker, true);
		case 200:
			return req.attrs.containsKey("cid") ? oneClub(asker, req.get("cid")) : pagedClubs(asker, req);
		case 214: {
			Club c = clubs.get(req.get("cid"));
			if (c == null)
				return DataCenter.status(1, "unknown club");
			UserService.touchClub(req.get("uid"), c.cid, c.name);
			return DataCenter.status(0, "ok");
		}
		case 213:
			return invite(asker, req.get("cid"), req.get("email").trim());
		case 211:
			if (act.equals("add"))
				return apply(asker, req.get("cid"), req.get("uid"));
			if (act.equals("delete"))
				return leave(asker, req.get("cid"), req.get("uid"));
			break;
		case 210:
			return admit(asker, req.get("cid"), req.get("uid"), act.equals("add"));
		case 212:
			return setManager(asker, req.get("cid"), req.get("uid"), act.equals("add"));
		case 202:
			if (act.equals("get"))
				return members(asker, req.get("cid"));
			if (act.equals("delete"))
				return removeMember(asker, req.get("cid"), req.get("uid"));
			break;
		case 205:
			if (act.equals("get"))
				return clubArticles(asker, req);
			if (act.equals("delete"))
				return deleteArticle(asker, req.get("cid"), req.get("aid"));
			break;
		case 206:
			return sharedArticles(req);
		case 207:
			return clubMessages(asker, req);
		case 203:
			// The funds the members share are the funds part's (Funds.java); it reads memberUids.
			return Funds.handle(req);
		default:
			break;
		}
		return DataCenter.status(1, "unknown action " + act + " of type " + req.type());
	}

	/** The website writes an article (a notice when classId is 76) into a club; returns its id. */
	public static synchronized int addArticle(String cid, String uid, String classId, String title, boolean shared) {
		Article a = article(cid, uid, title);
		a.classId = classId;
		a.shared = shared;
		articles.add(a);
		return a.id;
	}

	/** The website writes a message on the club's board; returns its id. */
	public static synchronized int addMessage(String cid, String uid, String title) {
		Article a = article(cid, uid, title);
		messages.add(a);
		return a.id;
	}

	/** The admitted members of a club (owner included), for the funds the members share (203). */
	public static synchronized List<String> memberUids(String cid) {
		List<String> uids = new ArrayList<String>();
		Club c = clubs.get(cid);
		if (c != null)
			for (Member m : c.members.values())
				if (!m.applying)
					uids.add(m.uid);
		return uids;
	}

	private static Article article(String cid, String uid, String title) {
		Article a = new Article();
		a.id = nextArticle++;
		a.cid = cid;
		a.uid = uid;
		a.title = title;
		a.addTime = now();
		return a;
	}

	private static String asker(Req req) {
		String uid = UserService.uidForAccessCode(req.query.get("acccode"));
		return uid != null ? uid : req.get("uid");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A user's field from the user service ("" for an unknown user). */
	private static String userField(String uid, String field) throws Exception {
		return new JSONObject(UserService.getInfor(uid)).optString(field, "");
	}

	private static JSONObject clubJson(Club c, String asker) throws Exception {
		JSONObject o = new JSONObject();
		o.put("ClubId", c.cid);
		o.put("OwnerId", c.ownerId);
		o.put("OwnerName", userField(c.ownerId, "name"));
		o.put("ClubName", c.name);
		o.put("CreatedDate", c.createdDate);
		o.put("MemberNum", c.memberNum());
		o.put("CanAttend", c.canAttend);
		o.put("GuestCanAccess", c.canAccess);
		o.put("IsAManager", c.isManager(asker));
		o.put("IsAMember", c.member(asker) != null);
		return o;
	}

	/** Type 201 get: the clubs the user is a member of (created ones included). */
	static String myClubs(String asker) throws Exception {
		JSONArray arr = new JSONArray();
		for (Club c : clubs.values())
			if (c.member(asker) != null)
				arr.put(clubJson(c, asker));
		return arr.toString();
	}

	static String addClub(String asker, Req req) throws Exception {
		if (userField(asker, "uid").isEmpty())
			return DataCenter.status(1, "unknown user");
		String name = req.row("name").trim();
		if (name.isEmpty())
			return DataCenter.status(1, "a club needs a name");
		Club c = new Club();
		c.cid = String.valueOf(nextCid++);
		c.ownerId = asker;
		c.name = name;
		c.createdDate = now();
		c.canAttend = "1".equals(req.row("canattend"));
		c.canAccess = "1".equals(req.row("canaccess"));
		Member m = new Member();
		m.uid = asker;
		m.attendDate = c.createdDate;
		m.manager = true;
		c.members.put(asker, m);
		clubs.put(c.cid, c);
		JSONObject o = new JSONObject(DataCenter.status(0, "ok"));
		o.put("ClubId", c.cid);
		return o.toString();
	}

	/** Managers change the name and the two flags. */
	static String updateClub(String asker, Req req) throws Exception {
		Club c = clubs.get(req.row("i"));
		if (c == null || !c.isManager(asker))
			return DataCenter.status(1, "not a manager of the club");
		String name = req.row("name").trim();
		if (name.isEmpty())
			return DataCenter.status(1, "a club needs a name");
		c.name = name;
		c.canAttend = "1".equals(req.row("canattend"));
		c.canAccess = "1".equals(req.row("canaccess"));
		return DataCenter.status(0, "ok");
	}

	/** Only the owner dissolves the club; its articles and messages go with it. */
	static String deleteClub(String asker, String cid) throws Exception {
		Club c = clubs.get(cid);
		if (c == null || !c.ownerId.equals(asker))
			return DataCenter.status(1, "only the owner dissolves the club");
		clubs.remove(cid);
		removeOf(articles, cid);
		removeOf(messages, cid);
		return DataCenter.status(0, "ok");
	}

	private static void removeOf(List<Article> list, String cid) {
		for (int i = list.size() - 1; i >= 0; i--)
			if (list.get(i).cid.equals(cid))
				list.remove(i);
	}

	/** Types 209 (newest first) and 208 (most members first), SHORT_LIST clubs each. */
	static String shortList(String asker, boolean hot) throws Exception {
		List<Club> list = new ArrayList<Club>(clubs.values());
		if (hot)
			list.sort((a, b) -> b.memberNum() - a.memberNum());
		else
			java.util.Collections.reverse(list);
		JSONArray arr = new JSONArray();
		for (int i = 0; i < list.size() && i < SHORT_LIST; i++)
			arr.put(clubJson(list.get(i), asker));
		return arr.toString();
	}

	/** Type 200 by cid: that club as a bare array (empty when unknown). */
	static String oneClub(String asker, String cid) throws Exception {
		JSONArray arr = new JSONArray();
		Club c = clubs.get(cid);
		if (c != null)
			arr.put(clubJson(c, asker));
		return arr.toString();
	}

	/** Type 200: every club, newest first, one page of ItemList with PageCount and TotalCount. */
	static String pagedClubs(String asker, Req req) throws Exception {
		List<Club> list = new ArrayList<Club>(clubs.values());
		java.util.Collections.reverse(list);
		JSONArray arr = new JSONArray();
		for (Club c : list)
			arr.put(clubJson(c, asker));
		return page(arr, req);
	}

	/** One page (page from 1, perpage) of items: {"PageCount","TotalCount","ItemList"}. */
	private static String page(JSONArray all, Req req) throws Exception {
		int perPage = Math.max(1, parseInt(req.get("perpage"), 20));
		int page = Math.max(1, parseInt(req.get("page"), 1));
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * perPage; i < all.length() && i < page * perPage; i++)
			items.put(all.get(i));
		JSONObject o = new JSONObject();
		o.put("PageCount", (all.length() + perPage - 1) / perPage);
		o.put("TotalCount", all.length());
		o.put("ItemList", items);
		return o.toString();
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Type 213: a member invites an e-mail; the invitation is kept for it (see apply). */
	static String invite(String asker, String cid, String email) throws Exception {
		Club c = clubs.get(cid);
		if (c == null || c.member(asker) == null)
			return DataCenter.status(1, "not a member of the club");
		if (!email.contains("@"))
			return DataCenter.status(1, "bad email");
		String key = email.toLowerCase(Locale.ROOT);
		if (!invitations.containsKey(key))
			invitations.put(key, new HashSet<String>());
		invitations.get(key).add(cid);
		return DataCenter.status(0, "ok");
	}

	/**
	 * Type 211 add: the user applies to join. An invited user is admitted at once (the invitation
	 * is used up); others become applicants, only where the club accepts applications.
	 */
	static String apply(String asker, String cid, String uid) throws Exception {
		Club c = clubs.get(cid);
		if (c == null || !uid.equals(asker) || uid.isEmpty())
			return DataCenter.status(1, "unknown club or user");
		if (c.members.containsKey(uid))
			return DataCenter.status(1, "already a member or applicant");
		Set<String> invited = invitations.get(userField(uid, "email").toLowerCase(Locale.ROOT));
		boolean wasInvited = invited != null && invited.remove(cid);
		if (!wasInvited && !c.canAttend)
			return DataCenter.status(1, "the club accepts no applications");
		Member m = new Member();
		m.uid = uid;
		m.attendDate = now();
		m.applying = !wasInvited;
		c.members.put(uid, m);
		return DataCenter.status(0, wasInvited ? "joined" : "applied");
	}

	/** Type 211 delete: the user leaves (or withdraws the application); the owner cannot leave. */
	static String leave(String asker, String cid, String uid) throws Exception {
		Club c = clubs.get(cid);
		if (c == null || !uid.equals(asker) || !c.members.containsKey(uid) || uid.equals(c.ownerId))
			return DataCenter.status(1, "cannot leave the club");
		c.members.remove(uid);
		return DataCenter.status(0, "ok");
	}

	/** Type 210: a manager admits (add, replying with the member) or refuses (delete) an applicant. */
	static String admit(String asker, String cid, String uid, boolean admit) throws Exception {
		Club c = clubs.get(cid);
		Member m = c == null ? null : c.members.get(uid);
		if (m == null || !m.applying || !c.isManager(asker))
			return DataCenter.status(1, "no such applicant or not a manager");
		if (!admit) {
			c.members.remove(uid);
			return DataCenter.status(0, "ok");
		}
		m.applying = false;
		m.attendDate = now();
		return new JSONArray().put(memberJson(c, m)).toString();
	}

	/** Type 212: a manager makes a member a manager (add) or takes the role back (delete); not the owner's. */
	static String setManager(String asker, String cid, String uid, boolean manager) throws Exception {
		Club c = clubs.get(cid);
		Member m = c == null ? null : c.member(uid);
		if (m == null || !c.isManager(asker) || uid.equals(c.ownerId))
			return DataCenter.status(1, "no such member or not a manager");
		m.manager = manager;
		return DataCenter.status(0, "ok");
	}

	private static JSONObject memberJson(Club c, Member m) throws Exception {
		JSONObject o = new JSONObject();
		o.put("UID", m.uid);
		o.put("Name", userField(m.uid, "name"));
		// The user service keeps no gender.
		o.put("IsMale", false);
		o.put("AttentDate", m.attendDate);
		o.put("Email", userField(m.uid, "email"));
		o.put("IsAttending", m.applying);
		o.put("IsOwner", m.uid.equals(c.ownerId));
		o.put("IsManager", m.manager);
		return o;
	}

	/** Who may read a club's members and articles: its members, and anyone where guests may. */
	private static boolean canRead(Club c, String asker) {
		return c != null && (c.canAccess || c.member(asker) != null);
	}

	/** Type 202 get: members and applicants (IsAttending), for those who may read the club. */
	static String members(String asker, String cid) throws Exception {
		Club c = clubs.get(cid);
		if (!canRead(c, asker))
			return DataCenter.status(1, "not a member of the club");
		JSONArray arr = new JSONArray();
		for (Member m : c.members.values())
			arr.put(memberJson(c, m));
		return arr.toString();
	}

	/** Type 202 delete: a manager removes a member other than the owner. */
	static String removeMember(String asker, String cid, String uid) throws Exception {
		Club c = clubs.get(cid);
		if (c == null || !c.isManager(asker) || c.member(uid) == null || uid.equals(c.ownerId))
			return DataCenter.status(1, "no such member or not a manager");
		c.members.remove(uid);
		return DataCenter.status(0, "ok");
	}

	private static Map<String, String> classNames() {
		Map<String, String> names = new HashMap<String, String>();
		for (String[] r : Quotes.rows("articleclasses.csv"))
			names.put(r[0], r[1]);
		return names;
	}

	/** Newest first, in the shape ClubActivity.parseArticle reads. */
	private static JSONArray articleJson(List<Article> list) throws Exception {
		Map<String, String> names = classNames();
		JSONArray arr = new JSONArray();
		for (int i = list.size() - 1; i >= 0; i--) {
			Article a = list.get(i);
			Club c = clubs.get(a.cid);
			JSONObject o = new JSONObject();
			o.put("ID", String.valueOf(a.id));
			o.put("Title", a.title);
			o.put("ClassName", a.classId == null ? "" : names.getOrDefault(a.classId, ""));
			o.put("AddUserName", userField(a.uid, "name"));
			o.put("AddTime", a.addTime);
			o.put("SourceName", c == null ? "" : c.name);
			arr.put(o);
		}
		return arr;
	}

	/** Type 205 get: a club's articles, of one class when classid is given, of one user when uid is. */
	static String clubArticles(String asker, Req req) throws Exception {
		Club c = clubs.get(req.get("cid"));
		if (!canRead(c, asker))
			return DataCenter.status(1, "not a member of the club");
		String classId = req.get("classid"), uid = req.get("uid");
		List<Article> list = new ArrayList<Article>();
		for (Article a : articles)
			if (a.cid.equals(c.cid) && (classId.isEmpty() || classId.equals(a.classId))
					&& (uid.isEmpty() || uid.equals(a.uid)))
				list.add(a);
		return page(articleJson(list), req);
	}

	/** Type 205 delete: the author or a manager of the club deletes an article. */
	static String deleteArticle(String asker, String cid, String aid) throws Exception {
		Club c = clubs.get(cid);
		for (int i = 0; i < articles.size(); i++) {
			Article a = articles.get(i);
			if (String.valueOf(a.id).equals(aid) && a.cid.equals(cid)) {
				if (c == null || !(a.uid.equals(asker) || c.isManager(asker)))
					break;
				articles.remove(i);
				return DataCenter.status(0, "ok");
			}
		}
		return DataCenter.status(1, "no such article or not allowed");
	}

	/** Type 206: the articles submitted to the shared submissions, of every club, of one class when given. */
	static String sharedArticles(Req req) throws Exception {
		String classId = req.get("classid");
		List<Article> list = new ArrayList<Article>();
		for (Article a : articles)
			if (a.shared && (classId.isEmpty() || classId.equals(a.classId)))
				list.add(a);
		return page(articleJson(list), req);
	}

	/** Type 207: the club's messages, newest first, one page. */
	static String clubMessages(String asker, Req req) throws Exception {
		Club c = clubs.get(req.get("cid"));
		if (!canRead(c, asker))
			return DataCenter.status(1, "not a member of the club");
		List<Article> list = new ArrayList<Article>();
		for (Article a : messages)
			if (a.cid.equals(c.cid))
				list.add(a);
		return page(articleJson(list), req);
	}
}
