package com.almenix.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JUtil {
	/*
	 * Parse json string
	 */
	
	/*
	 * return true when status is ok
	 */
	public static boolean IsOK(String jres) {
		// Unparseable input makes GetJResult return null, which is reported here as not OK.
		JResult jRes = JUtil.GetJResult(jres);
		if (jRes != null) {
			return jRes.IsOK();
		}
		return false;
	}

	// parse json status and message
	public static JResult GetJResult(String jres) {

		// Returns null when jres is not a JSON object; the stack trace is printed instead of
		// thrown.
		JResult jRes = null;
		try {
			JSONObject jsonRoot = new JSONObject(jres);

			jRes = new JResult(GetInt(jsonRoot, "Status"), GetString(jsonRoot,
					"Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jRes;
	}


	// get property
	public static String GetProperty(String js, String prop) {
		// Null only when js does not parse; a missing key gives an empty string.
		String propVal = null;
		try {
			JSONObject jObj = new JSONObject(js);

			propVal = GetString(jObj, prop);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return propVal;
	}

	// parse json object key as boolean
	public static boolean GetBool(JSONObject jObj, String key) {
		boolean retVal = false;

		try {
			retVal = Boolean.parseBoolean(jObj.get(key).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return retVal;
	}
	
	

	// parse json object key as integer
	public static int GetInt(JSONObject jObj, String key) {
		int retVal = 0;

		try {
			// A missing key gives 0, but a non-integer value throws an uncaught
			// NumberFormatException.
			retVal = Integer.parseInt(jObj.get(key).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return retVal;
	}

	// parse json object key as decimal
	public static double GetDecimal(JSONObject jObj, String key) {
		double retVal = 0;

		try {
			retVal = Double.parseDouble(jObj.get(key).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return retVal;
	}


	// parse json object key as string
	public static String GetString(JSONObject jObj, String key) {
		String retVal = "";

		try {
			// A missing key returns the empty default.
			retVal = jObj.get(key).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return retVal;
	}

	// only checks that the data parses as a json object
	public void LoopJsonObj(String data) {
		try {
			new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
