package cn.com.pcgroup.android.framework.http.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.pcgroup.android.framework.cache.CacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the pcgroup framework's asynchronous HTTP client: requests run with
 * HttpURLConnection (JVM proxy settings apply) on a thread pool; callbacks are posted to the main
 * looper. A GET with CacheParams answers from CacheManager while the URL's entry in that store is
 * fresh (unless refresh), and stores 2xx bodies there. POSTs are not cached.
 */
public class AsyncHttpClient {

	private static AsyncHttpClient instance;
	private static final Map<Integer, AsyncHttpClient> FIXED = new HashMap<Integer, AsyncHttpClient>();
	private static final ThreadFactory DAEMON = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncHttpClient");
			t.setDaemon(true);
			return t;
		}
	};

	private final ExecutorService pool;

	private AsyncHttpClient(ExecutorService pool) {
		this.pool = pool;
	}

	public static synchronized AsyncHttpClient getHttpClientInstance() {
		if (instance == null) {
			instance = new AsyncHttpClient(Executors.newCachedThreadPool(DAEMON));
		}
		return instance;
	}

	/** A client whose requests run on n threads (one client per n). */
	public static synchronized AsyncHttpClient getHttpClientAndFixedThreadPool(int n) {
		AsyncHttpClient client = FIXED.get(n);
		if (client == null) {
			client = new AsyncHttpClient(Executors.newFixedThreadPool(n, DAEMON));
			FIXED.put(n, client);
		}
		return client;
	}

	public void get(Context context, String url, CacheParams cacheParams, AsyncHttpResponseHandler handler) {
		send("GET", url, null, null, null, cacheParams, handler);
	}

	public void get(Context context, String url, Map<String, String> headers, RequestParams params,
			CacheParams cacheParams, AsyncHttpResponseHandler handler) {
		if (params != null && params.toString().length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + params;
		}
		send("GET", url, headers, null, null, cacheParams, handler);
	}

	public void get(String url, CacheParams cacheParams, AsyncHttpResponseHandler handler) {
		send("GET", url, null, null, null, cacheParams, handler);
	}

	public void post(String url, AsyncHttpResponseHandler handler) {
		send("POST", url, null, null, null, null, handler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		send("POST", url, null, params, null, null, handler);
	}

	public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		send("POST", url, null, params, null, null, handler);
	}

	public void post(String url, Map<String, String> headers, RequestParams params, String contentType,
			AsyncHttpResponseHandler handler) {
		send("POST", url, headers, params, contentType, null, handler);
	}

	/** Like Android's HttpURLConnection, sends the non-ASCII characters of a url percent-encoded (UTF-8). */
	static String ascii(String url) {
		try {
			return new java.net.URI(url).toASCIIString();
		} catch (java.net.URISyntaxException e) {
			return url;
		}
	}

	private void send(final String method, final String url, final Map<String, String> headers,
			final RequestParams params, final String contentType, final CacheParams cache,
			final AsyncHttpResponseHandler handler) {
		final Handler main = new Handler(Looper.getMainLooper());
		pool.execute(new Runnable() {
			@Override
			public void run() {
				if (cache != null && !cache.refresh) {
					byte[] cached = CacheManager.getCache(url, cache.storeType);
					if (cached != null) {
						deliver(main, handler, 200, decode(cached, "UTF-8"), null);
						return;
					}
				}
				String body = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(ascii(url)).openConnection();
					try {
						conn.setConnectTimeout(15000);
						conn.setReadTimeout(30000);
						conn.setRequestMethod(method);
						if (headers != null) {
							for (Map.Entry<String, String> h : headers.entrySet()) {
								conn.setRequestProperty(h.getKey(), h.getValue());
							}
						}
						if ("POST".equals(method)) {
							byte[] form = (params != null ? params.toString() : "").getBytes("UTF-8");
							conn.setDoOutput(true);
							conn.setRequestProperty("Content-Type", contentType != null ? contentType
									: "application/x-www-form-urlencoded; charset=UTF-8");
							OutputStream out = conn.getOutputStream();
							out.write(form);
							out.close();
						}
						int status = conn.getResponseCode();
						boolean ok = status / 100 == 2;
						InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
						if (in != null) {
							if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
								in = new GZIPInputStream(in);
							}
							body = decode(readAll(in), charset(conn.getContentType()));
						}
						if (!ok) {
							throw new IOException("HTTP " + status + " for " + url);
						}
						if (cache != null && "GET".equals(method) && body != null) {
							CacheManager.putCache(url, cache.storeType, cache.expireSeconds, body.getBytes("UTF-8"));
						}
						deliver(main, handler, status, body, null);
					} finally {
						conn.disconnect();
					}
				} catch (Throwable e) {
					deliver(main, handler, 0, body, e);
				}
			}
		});
	}

	private static void deliver(Handler main, final AsyncHttpResponseHandler handler, final int status,
			final String body, final Throwable error) {
		if (handler == null) {
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (error == null) {
						handler.sendSuccess(status, body);
					} else {
						handler.onFailure(error, body);
					}
				} finally {
					handler.onFinish();
				}
			}
		});
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** The charset named in a Content-Type, or UTF-8. */
	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	private static String decode(byte[] data, String charset) {
		try {
			return new String(data, charset);
		} catch (IOException e) {
			return new String(data);
		}
	}
}
