// Part of the backend replacement (not the real service): a stand-in for the Kuaipan API under
// /kp/, OAuth 1.0 with HMAC-SHA1 signatures. request_token issues a request token, authorize is a
// plain page where the user names the Kuaipan account and approves (then it redirects to the
// client's oauth_callback with oauth_token and oauth_verifier), access_token trades a verified
// request token for an access token, account_info answers user_id and user_name for an access
// token. All state is in memory, shared by both ports.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class KuaipanApi implements HttpHandler {
	/** The registered consumer (the app) and its secret. */
	static final Map<String, String> CONSUMERS = Collections.singletonMap("almenix", "almenix-kuaipan-consumer-secret");

	static class Token {
		String key, secret, consumer, callback, verifier, userName, userId;
	}

	private static final Map<String, Token> requestTokens = new ConcurrentHashMap<String, Token>();
	private static final Map<String, Token> accessTokens = new ConcurrentHashMap<String, Token>();
	/** user name -> user id; a name named again on the authorize page is the same account. */
	private static final Map<String, String> userIds = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String api = path.substring(path.indexOf("/kp/") + "/kp/".length());
		try {
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
				params.putAll(parse(new String(BackendServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));

			if (api.equals("request_token"))
				requestToken(ex, path, params);
			else if (api.equals("authorize"))
				authorize(ex, params);
			else if (api.equals("access_token"))
				accessToken(ex, path, params);
			else if (api.equals("account_info"))
				accountInfo(ex, path, params);
			else
				error(ex, 404, "unknown api " + api);
		} catch (Exception e) {
			e.printStackTrace();
			error(ex, 500, e.getClass().getSimpleName());
		}
	}

	/** Issues a request token to a known consumer; oauth_callback is where authorize redirects. */
	private void requestToken(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		String problem = checkSignature(ex, path, p, null);
		if (problem != null) {
			error(ex, 401, problem);
			return;
		}
		Token t = new Token();
		t.key = newKey();
		t.secret = newKey();
		t.consumer = p.get("oauth_consumer_key");
		t.callback = p.get("oauth_callback");
		requestTokens.put(t.key, t);

		JSONObject o = new JSONObject();
		o.put("oauth_token", t.key);
		o.put("oauth_token_secret", t.secret);
		o.put("oauth_callback_confirmed", t.callback != null);
		json(ex, 200, o);
	}

	/**
	 * Without user_name: the page with the approve form. With user_name (form get or post): the
	 * request token is authorized for that account and the browser goes to the callback.
	 */
	private void authorize(HttpExchange ex, Map<String, String> p) throws Exception {
		String key = p.get("oauth_token");
		Token t = key == null ? null : requestTokens.get(key);
		if (t == null || t.verifier != null) {
			html(ex, 401, "<h3>授权失败</h3><p>无效的 oauth_token</p>");
			return;
		}
		// Any non-blank name is taken as the account with no password or sign-in, while Kuaipan's
		// own authorize page has the user log in to that account before approving.
		String name = p.get("user_name");
		if (name == null || name.trim().length() == 0) {
			html(ex, 200, "<h3>快盘授权</h3><p>应用 " + esc(t.consumer) + " 请求访问您的快盘账号。</p>"
					+ (name != null ? "<p>请填写快盘用户名</p>" : "")
					+ "<form method=\"get\" action=\"authorize\">"
					+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + esc(t.key) + "\">"
					+ "<p>用户名 <input type=\"text\" name=\"user_name\"></p>"
					+ "<p><input type=\"submit\" value=\"授权\"></p></form>");
			return;
		}
		t.userName = name.trim();
		t.verifier = newKey().substring(0, 8);
		if (t.callback == null || t.callback.equals("oob")) {
			html(ex, 200, "<h3>授权成功</h3><p>oauth_verifier: " + esc(t.verifier) + "</p>");
			return;
		}
		String location = t.callback + (t.callback.indexOf('?') < 0 ? "?" : "&") + "oauth_token="
				+ enc(t.key) + "&oauth_verifier=" + enc(t.verifier);
		ex.getResponseHeaders().set("Location", location);
		html(ex, 302, "<p><a href=\"" + esc(location) + "\">" + esc(location) + "</a></p>");
	}

	/** Trades an authorized request token and its verifier for an access token (once). */
	private void accessToken(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		String key = p.get("oauth_token");
		Token t = key == null ? null : requestTokens.get(key);
		if (t == null) {
			error(ex, 401, "unknown oauth_token");
			return;
		}
		String problem = checkSignature(ex, path, p, t.secret);
		if (problem != null) {
			error(ex, 401, problem);
			return;
		}
		if (t.verifier == null) {
			error(ex, 401, "oauth_token not authorized");
			return;
		}
		if (!t.verifier.equals(p.get("oauth_verifier"))) {
			error(ex, 401, "wrong oauth_verifier");
			return;
		}
		requestTokens.remove(key);

		Token a = new Token();
		a.key = newKey();
		a.secret = newKey();
		a.consumer = t.consumer;
		a.userName = t.userName;
		synchronized (userIds) {
			a.userId = userIds.get(t.userName);
			if (a.userId == null) {
				a.userId = String.valueOf(10001 + userIds.size());
				userIds.put(t.userName, a.userId);
			}
		}
		accessTokens.put(a.key, a);

		JSONObject o = new JSONObject();
		o.put("oauth_token", a.key);
		o.put("oauth_token_secret", a.secret);
		o.put("user_id", a.userId);
		json(ex, 200, o);
	}

	/** The account of an access token. */
	private void accountInfo(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		String key = p.get("oauth_token");
		Token a = key == null ? null : accessTokens.get(key);
		if (a == null) {
			error(ex, 401, "unknown oauth_token");
			return;
		}
		String problem = checkSignature(ex, path, p, a.secret);
		if (problem != null) {
			error(ex, 401, problem);
			return;
		}
		JSONObject o = new JSONObject();
		o.put("user_id", a.userId);
		o.put("user_name", a.userName);
		json(ex, 200, o);
	}

	/** Null when the request is signed by a known consumer with the token secret, else the problem. */
	private static String checkSignature(HttpExchange ex, String path, Map<String, String> p, String tokenSecret)
			throws Exception {
		String consumerSecret = p.get("oauth_consumer_key") == null ? null : CONSUMERS.get(p.get("oauth_consumer_key"));
		if (consumerSecret == null)
			return "unknown oauth_consumer_key";
		// Only the signature is checked: oauth_timestamp and oauth_nonce are never read, so the
		// same signed request succeeds again and again, whereas an OAuth 1.0 server refuses a
		// nonce, timestamp and token combination it has already seen.
		String given = p.get("oauth_signature");
		if (given == null || !"HMAC-SHA1".equals(p.get("oauth_signature_method")))
			return "missing HMAC-SHA1 oauth_signature";

		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().equals("oauth_signature"))
				pairs.add(enc(e.getKey()) + "=" + enc(e.getValue()));
		}
		Collections.sort(pairs);
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "localhost" : host.toLowerCase();
		if (host.endsWith(":80"))
			host = host.substring(0, host.length() - 3);
		String base = ex.getRequestMethod().toUpperCase() + "&" + enc("http://" + host + path) + "&"
				+ enc(String.join("&", pairs));

		Mac mac = Mac.getInstance("HmacSHA1");
		String signKey = enc(consumerSecret) + "&" + enc(tokenSecret == null ? "" : tokenSecret);
		mac.init(new SecretKeySpec(signKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		byte[] expected = mac.doFinal(base.getBytes(StandardCharsets.UTF_8));
		byte[] got;
		try {
			got = Base64.getDecoder().decode(given);
		} catch (IllegalArgumentException e) {
			return "bad oauth_signature";
		}
		return MessageDigest.isEqual(expected, got) ? null : "bad oauth_signature";
	}

	/**
	 * A name given twice keeps only its last value, with the body overriding the query, and a pair
	 * without "=" is dropped, so neither reaches the signature base string, where OAuth 1.0
	 * normalization includes every parameter pair.
	 */
	private static Map<String, String> parse(String raw) throws Exception {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null)
			return m;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	private static String newKey() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void error(HttpExchange ex, int status, String msg) throws IOException {
		try {
			JSONObject o = new JSONObject();
			o.put("msg", msg);
			json(ex, status, o);
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
	}

	private static void json(HttpExchange ex, int status, JSONObject o) throws IOException {
		send(ex, status, "application/json; charset=utf-8", o.toString());
	}

	private static void html(HttpExchange ex, int status, String body) throws IOException {
		send(ex, status, "text/html; charset=utf-8",
				"<html><head><meta charset=\"utf-8\"><title>快盘</title></head><body>" + body + "</body></html>");
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}
}
