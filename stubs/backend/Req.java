// Backend replacement (not the real backend): one request the app posts, parsed from its XML,
// <req action=".." type="N" ...><dat><r .../></dat></req>.
package backend;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class Req {
	public final Map<String, String> attrs = new LinkedHashMap<String, String>();
	public final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	/** The query string of the URL, as name=value pairs (acccode and the like). */
	public final Map<String, String> query = new LinkedHashMap<String, String>();

	public static Req parse(String xml, String rawQuery) throws Exception {
		Req req = new Req();
		req.query.putAll(parseQuery(rawQuery));
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		copy(root.getAttributes(), req.attrs);
		NodeList rs = root.getElementsByTagName("r");
		for (int i = 0; i < rs.getLength(); i++) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			copy(rs.item(i).getAttributes(), row);
			req.rows.add(row);
		}
		return req;
	}

	/** The name=value pairs of a raw URL query. */
	static Map<String, String> parseQuery(String rawQuery) throws Exception {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static void copy(NamedNodeMap from, Map<String, String> to) {
		for (int i = 0; i < from.getLength(); i++)
			to.put(from.item(i).getNodeName(), from.item(i).getNodeValue());
	}

	public String get(String name) {
		String v = attrs.get(name);
		return v == null ? "" : v;
	}

	public String action() {
		return get("action");
	}

	public int type() {
		return Integer.parseInt(get("type"));
	}

	/** The attribute of the first data row, or of the request itself when there is no row. */
	public String row(String name) {
		String v = rows.isEmpty() ? null : rows.get(0).get(name);
		return v == null ? get(name) : v;
	}
}
