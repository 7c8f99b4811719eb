/*
 * A small OAuth 1.0 client. Each public step (request token, access token, account info) builds a
 * sorted parameter map and passes it to request. request calls send directly, or runs it on the
 * shared pool when the caller is on the main looper. send adds the oauth_* protocol fields, signs
 * the whole set with sign, sends everything as a GET query and wraps the status and body in a
 * Reply. Tokens are kept in instance fields between calls, so getRequestToken, getAuthorizeUrl and
 * getAccessToken must run on the same instance.
 */
package com.galrebex.kuaipan.api;

import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 快盘开放接口客户端 (OAuth 1.0, HMAC-SHA1 签名)。
 * 流程: getRequestToken 取未授权的 request token -> getAuthorizeUrl 打开授权页 ->
 * 授权页跳转到 CALLBACK_URL 带回 oauth_verifier -> getAccessToken 换取 access token ->
 * getUserInfo 读取账号信息 (user_id, user_name)。
 * 调用方在主线程上同步使用结果，所以每个方法都等到服务器回答后才返回；网络请求本身在
 * 工作线程上执行 (主线程上不能直接访问网络)。
 */
public class MyKuaipanSync {
	private static final String TAG = "kuaipan";

	/** 快盘接口根地址: 本机上的快盘替身服务，可用系统属性 kuaipan.api.base 改写 */
	public static final String API_BASE = System.getProperty("kuaipan.api.base", "http://localhost/kp/");

	/** 授权完成后授权页跳转的回调地址，KpAuthorizeActivity 截获它并取出 oauth_verifier */
	public static final String CALLBACK_URL = "almenix://kuaipan/callback";

	private static final String CONSUMER_KEY = "almenix";
	private static final String CONSUMER_SECRET = "almenix-kuaipan-consumer-secret";

	private static final int TIMEOUT = 20 * 1000;

	private static final ExecutorService executorService = Executors.newCachedThreadPool();
	/**
	 * Supplies the oauth_nonce. A fresh random 64-bit hex value per request keeps two requests
	 * made in the same second distinct.
	 */
	private static final SecureRandom random = new SecureRandom();

	private String tokenKey;
	private String tokenSecrect;
	private String accessTokenKey;
	private String accessTokenSecrect;

	/**
	 * 获取未授权的 request token，成功后由 getTokenKey/getTokenSecrect 读取。
	 */
	public synchronized boolean getRequestToken() {
		// Cleared first so that a failed call leaves no stale token for getAuthorizeUrl to use.
		// getAuthorizeUrl returns null while tokenKey is null.
		tokenKey = null;
		tokenSecrect = null;

		Map<String, String> params = new TreeMap<String, String>();
		params.put("oauth_callback", CALLBACK_URL);
		Reply reply = request("request_token", params, null);
		try {
			if (reply.code == HttpURLConnection.HTTP_OK) {
				// A 200 reply that is not JSON, or that lacks either field, throws here and falls
				// through to the failure log and a false result.
				JSONObject json = new JSONObject(reply.body);
				tokenKey = json.getString("oauth_token");
				tokenSecrect = json.getString("oauth_token_secret");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e(TAG, "getRequestToken failed: " + reply.code + " " + reply.body);
		return false;
	}

	/** 授权页地址；还没有 request token 时为 null */
	public String getAuthorizeUrl() {
		if (tokenKey == null)
			return null;
		return API_BASE + "authorize?oauth_token=" + encode(tokenKey);
	}

	public String getTokenKey() {
		return tokenKey;
	}

	public String getTokenSecrect() {
		return tokenSecrect;
	}

	/**
	 * 用已授权的 request token 和授权页带回的 verifier 换取 access token，
	 * 成功后由 getAccessTokenKey/getAccessTokenSecrect 读取；失败时两者为 null。
	 */
	public synchronized boolean getAccessToken(String tokenKey, String tokenSecret, String verifier) {
		accessTokenKey = null;
		accessTokenSecrect = null;

		Map<String, String> params = new TreeMap<String, String>();
		// A null token or verifier is left out of the signed parameters instead of being sent as
		// an empty value.
		if (tokenKey != null)
			params.put("oauth_token", tokenKey);
		if (verifier != null)
			params.put("oauth_verifier", verifier);
		// The request token's secret signs this call, because sign uses it as the second half of
		// the HMAC key.
		Reply reply = request("access_token", params, tokenSecret);
		try {
			if (reply.code == HttpURLConnection.HTTP_OK) {
				JSONObject json = new JSONObject(reply.body);
				accessTokenKey = json.getString("oauth_token");
				accessTokenSecrect = json.getString("oauth_token_secret");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e(TAG, "getAccessToken failed: " + reply.code + " " + reply.body);
		return false;
	}

	public String getAccessTokenKey() {
		return accessTokenKey;
	}

	public String getAccessTokenSecrect() {
		return accessTokenSecrect;
	}

	/**
	 * 读取 access token 所属账号的信息，返回服务器的 JSON 文本 (user_id, user_name)。
	 * 服务器拒绝时返回它的错误 JSON (没有 user_id)，连不上时返回空串，从不返回 null。
	 */
	public String getUserInfo(String token, String secrect) {
		Map<String, String> params = new TreeMap<String, String>();
		if (token != null)
			params.put("oauth_token", token);
		Reply reply = request("account_info", params, secrect);
		if (reply.code != HttpURLConnection.HTTP_OK)
			Log.e(TAG, "getUserInfo failed: " + reply.code + " " + reply.body);
		return reply.body;
	}

	private static class Reply {
		final int code;
		final String body;

		Reply(int code, String body) {
			this.code = code;
			this.body = body == null ? "" : body;
		}
	}

	/** 签名并发出一个 GET 请求；在主线程上调用时放到工作线程执行并等待结果 */
	private Reply request(final String api, final Map<String, String> params, final String tokenSecret) {
		// Off the main thread, or on a thread with no looper, the request runs inline. Only a
		// main-looper caller hands the work to the pool and blocks until it finishes.
		if (Looper.myLooper() != Looper.getMainLooper() || Looper.myLooper() == null)
			return send(api, params, tokenSecret);

		try {
			return executorService.submit(new Callable<Reply>() {
				@Override
				public Reply call() {
					return send(api, params, tokenSecret);
				}
			}).get(2 * TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			e.printStackTrace();
			return new Reply(-1, "");
		}
	}

	private static Reply send(String api, Map<String, String> params, String tokenSecret) {
		HttpURLConnection conn = null;
		try {
			Map<String, String> all = new TreeMap<String, String>(params);
			all.put("oauth_consumer_key", CONSUMER_KEY);
			all.put("oauth_signature_method", "HMAC-SHA1");
			all.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			all.put("oauth_nonce", Long.toHexString(random.nextLong()));
			all.put("oauth_version", "1.0");

			URL url = new URL(API_BASE + api);
			// The signature is added only after every other oauth_* field is in the map, because
			// it must cover all of them. The signature itself is sent but is not part of what is
			// signed.
			all.put("oauth_signature", sign("GET", url, all, tokenSecret));

			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> e : all.entrySet()) {
				if (query.length() > 0)
					query.append('&');
				query.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
			}

			conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			int code = conn.getResponseCode();
			// Status 400 and above is read from the error stream, so the server's error JSON still
			// reaches the caller. getErrorStream may return null, and readAll turns that into an
			// empty body.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			return new Reply(code, readAll(in));
		} catch (Exception e) {
			e.printStackTrace();
			return new Reply(-1, "");
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** OAuth 1.0 HMAC-SHA1 签名: 密钥为 consumer secret & token secret */
	private static String sign(String method, URL url, Map<String, String> params, String tokenSecret)
			throws Exception {
		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, String> e : params.entrySet())
			pairs.add(encode(e.getKey()) + "=" + encode(e.getValue()));
		// Pairs are sorted after encoding, as OAuth 1.0 requires. For example, oauth_callback=…
		// sorts before oauth_consumer_key=… because 'a' < 'o'.
		Collections.sort(pairs);
		StringBuilder normalized = new StringBuilder();
		for (String pair : pairs) {
			if (normalized.length() > 0)
				normalized.append('&');
			normalized.append(pair);
		}

		String scheme = url.getProtocol().toLowerCase();
		int port = url.getPort();
		String baseUrl = scheme + "://" + url.getHost().toLowerCase()
				+ (port == -1 || port == url.getDefaultPort() ? "" : ":" + port) + url.getPath();
		String base = method + "&" + encode(baseUrl) + "&" + encode(normalized.toString());

		// Both halves are encoded and joined with '&' even when there is no token secret. In that
		// case, such as the request-token call, the key ends in '&'.
		String key = encode(CONSUMER_SECRET) + "&" + encode(tokenSecret == null ? "" : tokenSecret);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		return android.util.Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), android.util.Base64.NO_WRAP);
	}

	/** RFC 3986 百分号编码 */
	private static String encode(String s) {
		try {
			// URLEncoder produces form encoding, and the replacements turn it into RFC 3986
			// output. For example, "a b*~" first becomes a+b*%7E and then a%20b%2A~.
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		if (in == null)
			return "";
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// read returns -1 at the end of the stream and never returns 0 for this non-empty buffer,
		// so the > 0 test stops the loop only at the end.
		while ((n = in.read(b)) > 0)
			buf.write(b, 0, n);
		in.close();
		return new String(buf.toByteArray(), "UTF-8");
	}
}
