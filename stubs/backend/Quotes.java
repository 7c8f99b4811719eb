// Backend replacement (not the real backend): the server's own small securities table with
// quotes (data/securities.csv), read by the data center (types 16, 19) and the Sina list.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Quotes {
	public static class Sec {
		public String ticker, name, currency, group;
		public int secType;
		public double open, last, price, high, low, volume, amount;
	}

	private static Map<String, Sec> table;
	/** While false the Sina list answers 503, as when Sina can't be reached. */
	public static volatile boolean sinaOnline = true;

	static Path dataFile(String name) {
		return Paths.get(System.getProperty("backend.data", "stubs/backend/data"), name);
	}

	/** Non-comment lines of a data file, split at commas. */
	static List<String[]> rows(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(dataFile(name), StandardCharsets.UTF_8))
				if (!line.trim().isEmpty() && !line.startsWith("#"))
					rows.add(line.split(","));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return rows;
	}

	public static synchronized Map<String, Sec> table() {
		if (table == null) {
			table = new LinkedHashMap<String, Sec>();
			for (String[] r : rows("securities.csv")) {
				Sec s = new Sec();
				s.ticker = r[0];
				s.name = r[1];
				s.currency = r[2];
				s.secType = Integer.parseInt(r[3]);
				s.group = r[4];
				s.open = Double.parseDouble(r[5]);
				s.last = Double.parseDouble(r[6]);
				s.price = Double.parseDouble(r[7]);
				s.high = Double.parseDouble(r[8]);
				s.low = Double.parseDouble(r[9]);
				s.volume = Double.parseDouble(r[10]);
				s.amount = Double.parseDouble(r[11]);
				table.put(s.ticker, s);
			}
		}
		return table;
	}

	/** The security of a ticker, or of the text the app's autocomplete fills in ("TICKER 名称"). */
	public static Sec find(String ticker) {
		return ticker == null || ticker.trim().isEmpty() ? null : table().get(ticker.trim().split("\\s+")[0].toUpperCase());
	}

	/** One quote in the shape AppActivity.parseSecMarketData reads. */
	public static JSONObject toJson(Sec s) throws Exception {
		JSONObject o = new JSONObject();
		o.put("Ticker", s.ticker);
		o.put("Name", s.name);
		o.put("BaseCurrency", s.currency);
		o.put("SecType", s.secType);
		o.put("Price", s.price);
		o.put("OpenPrice", s.open);
		o.put("LastPrice", s.last);
		o.put("HighPrice", s.high);
		o.put("LowPrice", s.low);
		o.put("IncRate", Math.round((s.price - s.last) * 10000 / s.last) / 100.0);
		o.put("TradeCash", s.amount / 10000);
		return o;
	}

	/** Type 16: the quotes of the tickers asked, unknown ones left out. */
	public static String quotes(Req req) throws Exception {
		JSONArray arr = new JSONArray();
		for (Map<String, String> r : req.rows) {
			Sec s = find(r.get("i"));
			if (s != null)
				arr.put(toJson(s));
		}
		return arr.toString();
	}

	/** Type 19: every security as "TICKER 名称", the text the app's autocomplete lists. */
	public static String securityList() {
		JSONArray arr = new JSONArray();
		for (Sec s : table().values())
			arr.put(s.ticker + " " + s.name);
		return arr.toString();
	}

	/** Sina's list: var hq_str_sh000001="name,open,last,price,high,low,...,date,time"; per known ticker. */
	public static String sinaList(String list) {
		StringBuilder sb = new StringBuilder();
		Date now = new Date();
		String date = new SimpleDateFormat("yyyy-MM-dd").format(now);
		String time = new SimpleDateFormat("HH:mm:ss").format(now);
		for (String t : list.split(",")) {
			Sec s = find(t);
			// An unknown ticker gets no line at all here, while Sina answers each code it does not
			// know with an empty string assignment for that code.
			if (s == null)
				continue;
			// Sina fills fields 10 to 29 with the five best bid and ask volumes and prices; here
			// they all stay "0", and bid and ask (fields 6 and 7) both take the current price.
			String[] f = new String[33];
			java.util.Arrays.fill(f, "0");
			f[0] = s.name;
			f[1] = fmt(s.open);
			f[2] = fmt(s.last);
			f[3] = fmt(s.price);
			f[4] = fmt(s.high);
			f[5] = fmt(s.low);
			f[6] = fmt(s.price);
			f[7] = fmt(s.price);
			f[8] = fmt(s.volume);
			f[9] = fmt(s.amount);
			f[30] = date;
			f[31] = time;
			sb.append("var hq_str_").append(t.toLowerCase()).append("=\"").append(String.join(",", f)).append("\";\n");
		}
		return sb.toString();
	}

	private static String fmt(double d) {
		return String.format("%.3f", d);
	}
}
