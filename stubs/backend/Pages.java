// Backend replacement (not the real backend): the backend's web pages are not rebuilt; each path
// gets one small stand-in page that names the page and the query it got. The one page that does its
// work is the fund options page (multi-holder management, see Funds.optionsPage).
package backend;

public class Pages {
	public static String page(String path, String query) throws Exception {
		if (path.endsWith("/portfolio/FDAcc_mb_FundOptions.aspx"))
			return Funds.optionsPage(path, Req.parseQuery(query));
		return html(path, "<p>" + esc(query == null ? "" : query) + "</p>");
	}

	/** A page that names its path, with body after the heading. */
	static String html(String path, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h3>" + path
				+ "</h3>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
