package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's content server, which can't be had: a small JDK HTTP server on 127.0.0.1
 * at the port of the setting secondbirth.server (the address Interface.SERVER starts from). It serves
 * computed answers from the small data files in stubs/data. Requests for the other hosts the code names
 * (cmt.example and the like) reach it as an HTTP proxy (http.proxyHost/http.proxyPort) and are routed
 * by path like the rest.
 */
public class ContentServer {

	public interface Route {
		Reply handle(Req req) throws Exception;
	}

	/** One request: method, path, query and form values (urlencoded body), raw body and headers. */
	public static class Req {
		public final String method, path, contentType, remoteIp;
		public final URI uri;
		public final byte[] body;
		public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		public final Map<String, List<String>> headers;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			remoteIp = ex.getRemoteAddress().getAddress().getHostAddress();
			uri = ex.getRequestURI();
			path = uri.getRawPath();
			headers = ex.getRequestHeaders();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			contentType = ct == null ? "" : ct;
			body = ex.getRequestBody().readAllBytes();
			parse(uri.getRawQuery(), "UTF-8");
			if (contentType.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, "ISO-8859-1"), charset(contentType, "UTF-8"));
			}
		}

		private void parse(String s, String cs) throws IOException {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), cs);
				String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), cs);
				List<String> l = params.get(k);
				if (l == null) {
					params.put(k, l = new ArrayList<String>());
				}
				l.add(v);
			}
		}

		/** The path after the route's prefix, e.g. "12" for "/info/list/12". */
		public String tail(String prefix) {
			return path.length() > prefix.length() ? path.substring(prefix.length()) : "";
		}

		public String param(String name, String def) {
			List<String> l = params.get(name);
			return l == null || l.isEmpty() ? def : l.get(0);
		}

		public int intParam(String name, int def) {
			try {
				return Integer.parseInt(param(name, "").trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public String header(String name) {
			List<String> l = headers.get(name);
			return l == null || l.isEmpty() ? null : l.get(0);
		}
	}

	/** An answer: status, content type and bytes. */
	public static class Reply {
		final int status;
		final String type;
		final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply json(Object jsonObjectOrArray) {
			return text(String.valueOf(jsonObjectOrArray), "application/json", "UTF-8");
		}

		public static Reply html(String html) {
			return text(html, "text/html", "UTF-8");
		}

		public static Reply text(String s, String type, String charset) {
			return new Reply(200, type + "; charset=" + charset, s.getBytes(Charset.forName(charset)));
		}

		public static Reply status(int status, String message) {
			return new Reply(status, "text/plain; charset=UTF-8", message.getBytes(Charset.forName("UTF-8")));
		}
	}

	private static final TreeMap<String, Route> ROUTES = new TreeMap<String, Route>();
	private static HttpServer server;

	/** Serves the longest registered path prefix that the request path starts with. */
	public static synchronized void route(String pathPrefix, Route r) {
		ROUTES.put(pathPrefix, r);
	}

	public static File dataDir() {
		return new File(System.getProperty("secondbirth.data", "stubs/data"));
	}

	public static String readData(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir(), name).toPath()), "UTF-8");
	}

	public static JSONObject dataObject(String name) throws Exception {
		return new JSONObject(readData(name));
	}

	public static JSONArray dataArray(String name) throws Exception {
		return new JSONArray(readData(name));
	}

	/** The port of the setting secondbirth.server (default 18765). */
	public static int port() {
		URI u = URI.create(System.getProperty("secondbirth.server", "http://127.0.0.1:18765"));
		return u.getPort() < 0 ? 80 : u.getPort();
	}

	/** Starts once per JVM; true when this call started it. */
	public static synchronized boolean start() throws IOException {
		if (server != null) {
			return false;
		}
		StartRoutes.register();
		NewsRoutes.register();
		ForumRoutes.register();
		PolicyRoutes.register();
		UnitRoutes.register();
		SetupRoutes.register();
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
		} catch (BindException e) {
			throw new IOException("port " + port() + " is taken: set secondbirth.server to a free one", e);
		}
		server.createContext("/", ContentServer::serve);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return true;
	}

	private static void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req req = new Req(ex);
			Route route = null;
			synchronized (ContentServer.class) {
				for (Map.Entry<String, Route> e : ROUTES.descendingMap().entrySet()) {
					if (req.path.startsWith(e.getKey())) {
						route = e.getValue();
						break;
					}
				}
			}
			reply = route == null ? Reply.status(404, "no route for " + req.path) : route.handle(req);
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500, String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream os = ex.getResponseBody();
		os.write(reply.body);
		os.close();
	}

	static String charset(String contentType, String def) {
		int i = contentType.toLowerCase().indexOf("charset=");
		return i < 0 ? def : contentType.substring(i + 8).split(";")[0].trim();
	}


	public static void main(String[] args) throws Exception {
		start();
		System.out.println("content server on http://127.0.0.1:" + port() + "/ (data " + dataDir() + ")");
		Thread.currentThread().join();
	}
}
