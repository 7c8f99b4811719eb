// Backend replacement (not the real backend): a small HTTP server on this machine that answers the
// app's data center, user service, Sina quote list, Kuaipan API and web pages. Started by the
// README's start command (main) and by the tests in-process (start).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class BackendServer {
	/** Port 80 serves the release host and the Sina list; the debug (local server) host has its own port. */
	public static final int RELEASE_PORT = Integer.getInteger("backend.port", 80);
	public static final int DEBUG_PORT = Integer.getInteger("backend.debugPort", 8086);

	private static boolean started = false;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("backend replacement on ports " + RELEASE_PORT + " and " + DEBUG_PORT);
	}

	public static synchronized void start() throws IOException {
		if (started)
			return;
		for (int port : new int[] { RELEASE_PORT, DEBUG_PORT }) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/xmlpage/DataCenter.aspx", new Handler(false));
			server.createContext("/xmlpage/UserMana.aspx", new Handler(true));
			server.createContext("/kp/", new KuaipanApi());
			server.createContext("/", new Handler(false));
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		started = true;
	}

	static class Handler implements HttpHandler {
		private final boolean mUserService;

		Handler(boolean userService) {
			mUserService = userService;
		}

		@Override
		public void handle(HttpExchange ex) throws IOException {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			String type = "application/json; charset=utf-8";
			Charset cs = StandardCharsets.UTF_8;
			String reply;
			int code = 200;
			try {
				if (path.startsWith("/list=")) {
					// Sina's quote list; the app decodes it as gb2312.
					reply = Quotes.sinaList(path.substring("/list=".length()));
					cs = Charset.forName("GB2312");
					type = "application/javascript; charset=gb2312";
					code = Quotes.sinaOnline ? 200 : 503;
				} else if (path.equals("/xmlpage/DataCenter.aspx")) {
					reply = DataCenter.handle(Req.parse(body, query), ex.getRequestHeaders().getFirst("Host"));
				} else if (mUserService) {
					reply = UserService.handle(Req.parse(body, query));
				} else {
					reply = Pages.page(path, query);
					type = "text/html; charset=utf-8";
				}
			} catch (Exception e) {
				e.printStackTrace();
				reply = "{\"Status\":1,\"Message\":\"" + e.getClass().getSimpleName() + "\"}";
			}
			byte[] out = reply.getBytes(cs);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0)
			buf.write(b, 0, n);
		return buf.toByteArray();
	}
}
