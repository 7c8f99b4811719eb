// Backend replacement (not the real backend): the user service (xmlpage/UserMana.aspx) with its
// users kept in memory: register, login, member information and its edit, and the member's
// preference that the data center answers as type 300.
package backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService {
	/** How many latest funds and clubs are kept per user. */
	static final int LATEST_MAX = 10;

	static class User {
		String uid, email, name, pass;
		String phone = "", qq = "", msn = "", address = "";
		String sessionId = "", accessCode = "";
		/** The time of the current login and of the one before it ("" before the second login). */
		String loginTime = "", lastLoginTime = "";
		int newMsgNum = 0;
		/** Newest first; each entry is {id, title}. */
		final List<String[]> latestFunds = new ArrayList<String[]>();
		final List<String[]> latestClubs = new ArrayList<String[]>();
	}

	private static final Map<String, User> byEmail = new HashMap<String, User>();
	private static final Map<String, User> byUid = new HashMap<String, User>();
	private static final Map<String, String> uidByCode = new HashMap<String, String>();
	private static int nextUid = 10001;
	private static final SecureRandom random = new SecureRandom();

	/**
	 * The user service. Requests: {@code <req action="register" email=".." pass=".." />},
	 * {@code <req action="login" email=".." pass=".." />}, {@code <req action="getinfor" uid=".." />}
	 * and {@code <req action="saveinfor" uid=".." acccode=".." name=".." email=".." phone=".." qq=".."
	 * msn=".." address=".." />} (acccode may also come in the URL's query; the other attributes are
	 * optional, an absent one keeps its value). Replies are JSON objects with "status".
	 */
	public static synchronized String handle(Req req) {
		String action = req.action();
		if (action.equals("register"))
			return register(req.get("email").trim(), req.get("pass"));
		if (action.equals("login"))
			return login(req.get("email").trim(), req.get("pass"));
		if (action.equals("getinfor"))
			return getInfor(req.get("uid"));
		if (action.equals("saveinfor"))
			return saveInfor(req);
		return status("-1", "unknown action " + action);
	}

	/** Status "1" with the new account (logged in), "0" when the e-mail is taken, "-1" for a missing e-mail or password. */
	static String register(String email, String pass) {
		if (email.isEmpty() || !email.contains("@") || pass.isEmpty())
			return status("-1", "email and password are needed");
		String key = email.toLowerCase(Locale.ROOT);
		if (byEmail.containsKey(key))
			return status("0", "email taken");
		User u = new User();
		u.uid = String.valueOf(nextUid++);
		u.email = email;
		u.name = email.substring(0, email.indexOf('@'));
		u.pass = pass;
		byEmail.put(key, u);
		byUid.put(u.uid, u);
		return account(u);
	}

	/** Status "1" with the account, "0" for an unknown e-mail or a wrong password. */
	static String login(String email, String pass) {
		User u = byEmail.get(email.toLowerCase(Locale.ROOT));
		if (u == null || !u.pass.equals(pass))
			return status("0", "wrong email or password");
		return account(u);
	}

	/** Starts a new login of the user and replies with the account fields. */
	private static String account(User u) {
		u.lastLoginTime = u.loginTime;
		u.loginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		u.sessionId = token();
		u.accessCode = token();
		uidByCode.put(u.accessCode, u.uid);
		JSONObject o = new JSONObject();
		put(o, "status", "1");
		put(o, "uid", u.uid);
		put(o, "name", u.name);
		put(o, "password", u.pass);
		put(o, "email", u.email);
		put(o, "sessionid", u.sessionId);
		put(o, "accesscode", u.accessCode);
		return o.toString();
	}

	/** Status "1" with uid, name, email, phone, qq, msn, address and lastlogintime; "0" for an unknown uid. */
	static String getInfor(String uid) {
		User u = byUid.get(uid);
		if (u == null)
			return status("0", "unknown user");
		return infor(u);
	}

	private static String infor(User u) {
		JSONObject o = new JSONObject();
		put(o, "status", "1");
		put(o, "uid", u.uid);
		put(o, "name", u.name);
		put(o, "email", u.email);
		put(o, "phone", u.phone);
		put(o, "qq", u.qq);
		put(o, "msn", u.msn);
		put(o, "address", u.address);
		put(o, "lastlogintime", u.lastLoginTime);
		return o.toString();
	}

	/**
	 * Saves the edited profile. Status "1" with the saved information, "0" for an unknown user or an
	 * access code that is missing or not the user's, "2" when the new e-mail belongs to another user.
	 */
	static String saveInfor(Req req) {
		User u = byUid.get(req.get("uid"));
		String code = req.get("acccode");
		if (code.isEmpty() && req.query.get("acccode") != null)
			code = req.query.get("acccode");
		if (u == null || !u.uid.equals(uidByCode.get(code)))
			return status("0", "unknown user or access code");

		if (req.attrs.containsKey("email")) {
			String email = req.get("email").trim();
			String key = email.toLowerCase(Locale.ROOT);
			if (!email.isEmpty() && !key.equals(u.email.toLowerCase(Locale.ROOT))) {
				if (!email.contains("@"))
					return status("-1", "bad email");
				if (byEmail.containsKey(key))
					return status("2", "email taken");
				byEmail.remove(u.email.toLowerCase(Locale.ROOT));
				byEmail.put(key, u);
				u.email = email;
			}
		}
		if (!req.get("name").trim().isEmpty())
			u.name = req.get("name").trim();
		if (req.attrs.containsKey("phone"))
			u.phone = req.get("phone");
		if (req.attrs.containsKey("qq"))
			u.qq = req.get("qq");
		if (req.attrs.containsKey("msn"))
			u.msn = req.get("msn");
		if (req.attrs.containsKey("address"))
			u.address = req.get("address");
		return infor(u);
	}

	/**
	 * Data center type 300: {"Status":0, "Name", "NewMsgNum", "LastLoginTime" (the login before the
	 * current one, "" if none), "LatestFunds" and "LatestClubs" ([{"ID","Title"}], newest first)};
	 * {"Status":1,"Message":..} for an unknown uid.
	 */
	public static synchronized String preference(String uid) {
		User u = byUid.get(uid);
		if (u == null) {
			JSONObject o = new JSONObject();
			put(o, "Status", 1);
			put(o, "Message", "unknown user");
			return o.toString();
		}
		JSONObject o = new JSONObject();
		put(o, "Status", 0);
		put(o, "Name", u.name);
		put(o, "NewMsgNum", u.newMsgNum);
		put(o, "LastLoginTime", u.lastLoginTime);
		put(o, "LatestFunds", latest(u.latestFunds));
		put(o, "LatestClubs", latest(u.latestClubs));
		return o.toString();
	}

	/** Records that the user opened the fund: it moves to the front of the latest funds. */
	public static synchronized void touchFund(String uid, String fid, String title) {
		User u = byUid.get(uid);
		if (u != null)
			touch(u.latestFunds, fid, title);
	}

	/** Records that the user opened the club: it moves to the front of the latest clubs. */
	public static synchronized void touchClub(String uid, String cid, String title) {
		User u = byUid.get(uid);
		if (u != null)
			touch(u.latestClubs, cid, title);
	}

	/** Adds n (which may be negative) to the user's new message count, never below 0. */
	public static synchronized void addNewMsg(String uid, int n) {
		User u = byUid.get(uid);
		if (u != null)
			u.newMsgNum = Math.max(0, u.newMsgNum + n);
	}

	/** The uid a login's access code was issued to, or null. */
	public static synchronized String uidForAccessCode(String code) {
		return code == null ? null : uidByCode.get(code);
	}

	private static void touch(List<String[]> list, String id, String title) {
		if (id == null || id.isEmpty())
			return;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i)[0].equals(id)) {
				// A touch without a title keeps the one known before.
				if (title == null || title.isEmpty())
					title = list.get(i)[1];
				list.remove(i);
				break;
			}
		}
		list.add(0, new String[] { id, title == null ? "" : title });
		while (list.size() > LATEST_MAX)
			list.remove(list.size() - 1);
	}

	private static JSONArray latest(List<String[]> list) {
		JSONArray arr = new JSONArray();
		for (String[] item : list) {
			JSONObject o = new JSONObject();
			put(o, "ID", item[0]);
			put(o, "Title", item[1]);
			arr.put(o);
		}
		return arr;
	}

	/** A reply without an account keeps the account keys, empty: RegisterActivity reads them all before "status". */
	private static String status(String status, String message) {
		JSONObject o = new JSONObject();
		for (String key : new String[] { "uid", "name", "password", "email", "sessionid", "accesscode" })
			put(o, key, "");
		put(o, "status", status);
		put(o, "message", message);
		return o.toString();
	}

	private static String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	private static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
