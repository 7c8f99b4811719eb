// Backend replacement (not the real backend): the data-center types of the market (see DataCenter).
package backend;

public class Market {
	public static String handle(Req req) throws Exception {
		return DataCenter.status(1, "unknown type " + req.type());
	}
}
