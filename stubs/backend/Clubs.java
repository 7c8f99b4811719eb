// Backend replacement (not the real backend): the data-center types of the clubs (see DataCenter).
package backend;

public class Clubs {
	public static String handle(Req req) throws Exception {
		return DataCenter.status(1, "unknown type " + req.type());
	}
}
