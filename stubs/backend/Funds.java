// Backend replacement (not the real backend): the data-center types of the funds (see DataCenter).
package backend;

public class Funds {
	public static String handle(Req req) throws Exception {
		return DataCenter.status(1, "unknown type " + req.type());
	}
}
