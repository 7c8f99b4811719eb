// Backend replacement (not the real backend): the backend's web pages are not rebuilt; each path
// gets one small stand-in page that names the page and the query it got.
package backend;

public class Pages {
	public static String page(String path, String query) {
		String q = query == null ? "" : query.replace("&", "&amp;").replace("<", "&lt;");
		return "<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h3>" + path
				+ "</h3><p>" + q + "</p></body></html>";
	}
}
