// Backend replacement (not the real backend): the data center (xmlpage/DataCenter.aspx). Each
// request type is answered from what the app sent before (Store) and the server's data files.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataCenter {
	public static String handle(Req req, String host) throws Exception {
		switch (req.type()) {
		case 6:
			return serverSettings(host);
		case 16:
			return Quotes.quotes(req);
		case 19:
			return Quotes.securityList();
		case 215:
			return articleClasses();
		case 300:
			return UserService.preference(req.get("uid"));
		case 20: case 22: case 23: case 25: case 26: case 27: case 28:
		case 111: case 112: case 113: case 114:
			return Funds.handle(req);
		case 200: case 201: case 202: case 203: case 205: case 206: case 207:
		case 208: case 209: case 210: case 211: case 212: case 213: case 214:
			return Clubs.handle(req);
		case 17: case 18: case 252: case 400:
			return Market.handle(req);
		default:
			return status(1, "unknown type " + req.type());
		}
	}

	public static String status(int status, String message) throws Exception {
		JSONObject o = new JSONObject();
		o.put("Status", status);
		o.put("Message", message);
		return o.toString();
	}

	/** Type 6: the host the app reached this server at, and the day the securities list changed. */
	static String serverSettings(String host) throws Exception {
		JSONObject o = new JSONObject();
		o.put("ServerHost", "http://" + host + "/");
		o.put("SecurityUpdated", new java.text.SimpleDateFormat("yyyy-MM-dd").format(
				new java.util.Date(java.nio.file.Files.getLastModifiedTime(Quotes.dataFile("securities.csv")).toMillis())));
		return o.toString();
	}

	/** Type 215: the article classes, Value and Name. */
	static String articleClasses() throws Exception {
		JSONArray arr = new JSONArray();
		for (String[] r : Quotes.rows("articleclasses.csv")) {
			JSONObject o = new JSONObject();
			o.put("Value", r[0]);
			o.put("Name", r[1]);
			arr.put(o);
		}
		return arr.toString();
	}
}
