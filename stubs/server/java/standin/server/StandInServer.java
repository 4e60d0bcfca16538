// Stand-in for the app's own server (and the map provider's weather and place search): a small HTTP server
// answering from the data files in stubs/server/data and keeping what the app sends in a store dir.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

	/** One endpoint family: returns the reply XML, or null when the endpoint is not its own. */
	interface Handler {
		String handle(String endpoint, Req r) throws Exception;
	}

	private final HttpServer http;
	private final Store store;
	private final Handler[] handlers;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private StandInServer(int port, File dataDir, File storeDir) throws IOException {
		store = new Store(dataDir, storeDir);
		handlers = new Handler[] { new HomeHandler(store), new NewsHandler(store), new UserHandler(store),
				new PikerHandler(store), new ForumHandler(store), new MapHandler(store) };
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
				} finally {
					ex.close();
				}
			}
		});
		http.setExecutor(pool);
		http.start();
	}

	/** Starts on 127.0.0.1 (port 0 = any free port), storing what the app sends in a new temp dir. */
	public static StandInServer start(int port, File dataDir) throws IOException {
		return start(port, dataDir, Files.createTempDirectory("standin-store").toFile());
	}

	public static StandInServer start(int port, File dataDir, File storeDir) throws IOException {
		return new StandInServer(port, dataDir, storeDir);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdown();
	}

	/** Args: [port (7788)] [data dir (stubs/server/data)] [store dir (target/standin-store)]. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7788;
		File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
		File dir = new File(args.length > 2 ? args[2] : "target/standin-store");
		StandInServer s = start(port, data, dir);
		System.out.println("http://127.0.0.1:" + s.getPort() + "/server/  (store: " + dir.getAbsolutePath() + ")");
	}

	private void serve(HttpExchange ex) throws Exception {
		Req r = new Req(ex);
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		if (path.startsWith("/server/")) {
			String ep = path.substring(path.lastIndexOf('/') + 1);
			for (Handler h : handlers) {
				String xml;
				synchronized (store) {
					xml = h.handle(ep, r);
				}
				if (xml != null) {
					send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes("UTF-8"));
					return;
				}
			}
		} else if (path.startsWith("/files/") || path.startsWith("/upload/")) {
			File root = path.startsWith("/files/") ? new File(store.data, "files") : new File(store.dir, "upload");
			File f = new File(root, path.substring(path.indexOf('/', 1) + 1));
			if (f.isFile() && f.getCanonicalPath().startsWith(root.getCanonicalPath())) {
				send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
				return;
			}
		} else if (path.equals("/pages/article")) {
			String html = ((NewsHandler) handlers[1]).article(r);
			if (html != null) {
				send(ex, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
				return;
			}
		} else if (path.equals("/telematics/v3/weather") || path.equals("/place/search")) {
			String xml = ((MapHandler) handlers[5]).handle(path, r);
			send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes("UTF-8"));
			return;
		}
		send(ex, 404, "text/plain", ("not found: " + path).getBytes("UTF-8"));
	}

	private static String type(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".html")) return "text/html; charset=UTF-8";
		if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
		if (n.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
		if (n.endsWith(".avi")) return "video/x-msvideo";
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** A request: its query, its raw body, and the body's XML when it has one. */
	static class Req {
		final Map<String, String> query = new HashMap<String, String>();
		final byte[] body;
		final String contentType;
		/** http://host:port/ as the client reached it, for the URLs in replies. */
		final String host;
		private Xml.Doc doc;

		Req(HttpExchange ex) throws IOException {
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) {
				for (String p : q.split("&")) {
					int i = p.indexOf('=');
					if (i > 0) query.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
				}
			}
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) != -1) bo.write(b, 0, n);
			body = bo.toByteArray();
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			String h = ex.getRequestHeaders().getFirst("Host");
			host = "http://" + (h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
		}

		Xml.Doc doc() {
			if (doc == null) doc = Xml.parse(body);
			return doc;
		}

		/** Attribute of the first element with that tag in the body ("" when absent). */
		String a(String tag, String attr) {
			return doc().attr(tag, attr);
		}

		/** Text of the first element with that tag in the body ("" when absent). */
		String t(String tag) {
			return doc().text(tag);
		}

		int num(String tag, String attr, int def) {
			try {
				return Integer.parseInt(a(tag, attr).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		String q(String name) {
			String v = query.get(name);
			return v == null ? "" : v;
		}
	}
}
