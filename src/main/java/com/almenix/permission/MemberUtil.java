/*
 * Every request goes through PostRequest. It builds a WebRequester bound to a main-looper Handler,
 * posts the XML and, in its Runnable, parses the reply with ParseReply and hands it to an
 * IMemberReader chosen by the caller. The callers differ only in the request they build and in how
 * strictly their reader needs fields. ParseUserPreference stands apart: it updates an existing
 * member from a reply fetched elsewhere.
 */
package com.almenix.permission;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.almenix.util.ICallBack2;
import com.almenix.util.WebRequester;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the user service (url_service_usermana) and the parsing of the member's preference.
 * Requests are one XML element, replies are JSON objects whose "status" is "1" on success.
 */
public class MemberUtil {

	/**
	 * Posts &lt;req action="login" email=".." pass=".." /&gt;. The callback runs on the main thread
	 * with status "1" and the new MemberInfor, "0" and null for a wrong e-mail or password, or
	 * any other status ("" when the request or its reply failed) and null.
	 */
	public static void MemberLogin(String email, String pass, String userAgent, String loginUrl,
			Context context, final ICallBack2 callBack)
	{
		// htmlEncode escapes quotes, ampersands and angle brackets, so a value cannot end the
		// attribute or add markup.
		String strReq = "<req action=\"login\" email=\"" + TextUtils.htmlEncode(email)
				+ "\" pass=\"" + TextUtils.htmlEncode(pass) + "\" />";

		PostRequest(strReq, userAgent, loginUrl, context, new IMemberReader() {
			public MemberInfor Read(JSONObject jsonObject) throws JSONException {
				// getString throws when any of these fields is missing, which PostRequest turns
				// into status "" and a null member.
				return new MemberInfor(jsonObject.getString("uid"),
						jsonObject.getString("name"),
						jsonObject.getString("password"),
						jsonObject.getString("email"),
						jsonObject.getString("sessionid"),
						jsonObject.getString("accesscode"));
			}
		}, callBack);
	}

	/**
	 * Posts &lt;req action="getinfor" uid=".." /&gt;. The callback gets the reply's status and, for
	 * status "1", a MemberInfor with UID, Name, Email, Phone, QQ, MSN, Address and LastLoginTime;
	 * otherwise null.
	 */
	public static void GetMemberInfor(String uid, String userAgent, String loginUrl,
			Context context, final ICallBack2 callBack)
	{
		// A null uid is sent as an empty attribute.
		String strReq = "<req action=\"getinfor\" uid=\"" + TextUtils.htmlEncode(uid == null ? "" : uid) + "\" />";

		PostRequest(strReq, userAgent, loginUrl, context, new IMemberReader() {
			public MemberInfor Read(JSONObject jsonObject) {
				// optString fills absent fields with "", so this reader never throws and a success
				// reply always yields a member.
				MemberInfor infor = new MemberInfor(jsonObject.optString("uid", ""),
						jsonObject.optString("name", ""), "",
						jsonObject.optString("email", ""), "", "");
				infor.Phone = jsonObject.optString("phone", "");
				infor.QQ = jsonObject.optString("qq", "");
				infor.MSN = jsonObject.optString("msn", "");
				infor.Address = jsonObject.optString("address", "");
				infor.LastLoginTime = jsonObject.optString("lastlogintime", "");
				return infor;
			}
		}, callBack);
	}

	/** Reads the member of a reply whose status is "1". */
	private interface IMemberReader {
		MemberInfor Read(JSONObject jsonObject) throws JSONException;
	}

	/**
	 * Posts strReq to the user service. The callback runs on the main thread with the reply's
	 * status ("" when the request failed, or a success reply lacks the account fields) and, for
	 * status "1", the member the reader made of it; otherwise null.
	 */
	private static void PostRequest(String strReq, String userAgent, String loginUrl, Context context,
			final IMemberReader reader, final ICallBack2 callBack)
	{
		// The Runnable reads this same request once the reply is in, so it is captured as a final
		// local.
		final WebRequester request = new WebRequester(new Handler(context.getMainLooper()), userAgent);
		request.PostRequest(loginUrl, strReq, new Runnable() {
			@Override
			public void run() {
				String status = "";
				MemberInfor infor = null;
				JSONObject jsonObject = ParseReply(request);
				if (jsonObject != null)
				{
					// A reply without status, or with a status other than "1", reaches the
					// callback with a null member.
					status = jsonObject.optString("status", "");
					if (status.equals("1"))
					{
						try {
							infor = reader.Read(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
							// Clears the status so the caller does not treat a success reply it
							// could not read as a login.
							status = "";
						}
					}
				}
				if (callBack != null)
					callBack.execute(status, infor);
			}
		});
	}

	/**
	 * Reads the data center's type 300 reply: {"Status":0, "Name", "NewMsgNum", "LastLoginTime",
	 * "LatestFunds":[{"ID","Title"}], "LatestClubs":[{"ID","Title"}]}, lists newest first. A null
	 * member or a reply with a non-zero Status changes nothing; a missing key keeps its value.
	 */
	public static void ParseUserPreference(MemberInfor infor, JSONObject jsonObject)
	{
		// A missing Status counts as 0, so a reply without it is still applied.
		if (infor == null || jsonObject == null || jsonObject.optInt("Status", 0) != 0)
			return;

		String name = jsonObject.optString("Name", "");
		// An empty Name keeps the stored one; the other fields are overwritten only when their key
		// is present.
		if (!TextUtils.isEmpty(name))
			infor.Name = name;

		if (jsonObject.has("NewMsgNum"))
			infor.NewMsgNum = jsonObject.optInt("NewMsgNum", 0);

		if (jsonObject.has("LastLoginTime"))
			infor.LastLoginTime = jsonObject.optString("LastLoginTime", "");

		MemberPreference pref = infor.Preference;
		JSONArray clubs = jsonObject.optJSONArray("LatestClubs");
		if (clubs != null)
		{
			// A present array replaces the whole list, even when it is empty; an absent one keeps
			// the old entries.
			pref.LatestClubs.clear();
			pref.LatestClubs.addAll(ParseLatestAccess(clubs));
		}

		JSONArray funds = jsonObject.optJSONArray("LatestFunds");
		if (funds != null)
		{
			pref.LatestFunds.clear();
			pref.LatestFunds.addAll(ParseLatestAccess(funds));
		}
	}

	private static List<LatestAccessInfor> ParseLatestAccess(JSONArray arr)
	{
		List<LatestAccessInfor> list = new ArrayList<LatestAccessInfor>();
		for (int i = 0; i < arr.length(); i++)
		{
			JSONObject item = arr.optJSONObject(i);
			// Entries that are not objects are skipped, so the list can be shorter than the array.
			if (item != null)
			{
				list.add(new LatestAccessInfor(item.optString("ID", ""), item.optString("Title", "")));
			}
		}
		return list;
	}

	/**
	 * The reply as a JSON object, or null when the request failed or the reply is not one.
	 */
	private static JSONObject ParseReply(WebRequester request)
	{
		// Failed is checked first, so the text of a failed request is never parsed.
		if (request.Failed || TextUtils.isEmpty(request.ResponseResult))
			return null;
		try {
			return new JSONObject(request.ResponseResult);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
