package com.velrelin.android.basic.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the feedback SERVICE: the maker's server cannot be had, so feedback goes to the
 * local replacement server (System property secondbirth.server, default http://127.0.0.1:18765):
 * POST feedback/submit (form content, timestamp) answers {"result":1}; GET
 * feedback/replies?since=SECONDS answers [{"content","timestamp"}]. The conversation is one
 * mutable list per process, kept as JSON in SharedPreferences. Listeners are called on the main
 * thread.
 */
public class MFFeedbackService {

	private static final String PREFS = "mf_feedback";
	private static List<MFFeedback> list;
	private static WeakReference<Context> listApp;

	private static String base() {
		return System.getProperty("secondbirth.server", "http://127.0.0.1:18765") + "/";
	}

	/** The conversation, oldest first; callers may append to it. */
	public static synchronized List<MFFeedback> getLocalAllReply(Context context) {
		Context app = context.getApplicationContext();
		if (list == null || listApp.get() != app) {
			list = new ArrayList<MFFeedback>();
			listApp = new WeakReference<Context>(app);
			try {
				JSONArray saved = new JSONArray(prefs(context).getString("list", "[]"));
				for (int i = 0; i < saved.length(); i++) {
					JSONObject o = saved.getJSONObject(i);
					MFFeedback fb = new MFFeedback(o.optString("content"));
					fb.setUserType(o.optInt("userType"));
					fb.setTimestamp(o.optString("timestamp"));
					list.add(fb);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/** Sends feedback to the server; the caller has already put it into the list. */
	public static void submit(final Context context, final MFFeedback feedback, final MFFeedbackSubmitListener listener) {
		final Context app = context.getApplicationContext();
		final Handler main = new Handler(Looper.getMainLooper());
		start(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					String form = "content=" + URLEncoder.encode(feedback.getContent(), "UTF-8")
							+ "&timestamp=" + URLEncoder.encode(String.valueOf(feedback.getTimestamp()), "UTF-8");
					ok = new JSONObject(request("feedback/submit", form)).optInt("result") == 1;
				} catch (Exception e) {
					e.printStackTrace();
					ok = false;
				}
				final boolean succeeded = ok;
				main.post(new Runnable() {
					@Override
					public void run() {
						save(app);
						if (listener == null) {
							return;
						}
						if (succeeded) {
							listener.onSubmitSucceeded(feedback);
						} else {
							listener.onSubmitFailed();
						}
					}
				});
			}
		});
	}

	/** Fetches the team's replies newer than the last one known and appends them (userType 1). */
	public static void update(final Context context, final MFFeedbackReplyListener listener) {
		final Context app = context.getApplicationContext();
		final List<MFFeedback> local = getLocalAllReply(context);
		long since = 0;
		for (MFFeedback fb : local) {
			if (fb.getUserType() == 1) {
				since = Math.max(since, parseLong(fb.getTimestamp()));
			}
		}
		final long lastReply = since;
		final Handler main = new Handler(Looper.getMainLooper());
		start(new Runnable() {
			@Override
			public void run() {
				JSONArray replies = null;
				try {
					replies = new JSONArray(request("feedback/replies?since=" + lastReply, null));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONArray received = replies;
				main.post(new Runnable() {
					@Override
					public void run() {
						List<MFFeedback> added = new ArrayList<MFFeedback>();
						for (int i = 0; received != null && i < received.length(); i++) {
							JSONObject o = received.optJSONObject(i);
							if (o == null || known(local, o.optString("content"), o.optString("timestamp"))) {
								continue;
							}
							MFFeedback fb = new MFFeedback(o.optString("content"));
							fb.setUserType(1);
							fb.setTimestamp(o.optString("timestamp"));
							added.add(fb);
						}
						local.addAll(added);
						if (!added.isEmpty()) {
							save(app);
						}
						if (listener == null) {
							return;
						}
						if (added.isEmpty()) {
							listener.onDetectedNothing();
						} else {
							listener.onDetectedNewReplies(added);
						}
					}
				});
			}
		});
	}

	private static boolean known(List<MFFeedback> local, String content, String timestamp) {
		for (MFFeedback fb : local) {
			if (fb.getUserType() == 1 && content.equals(fb.getContent()) && timestamp.equals(fb.getTimestamp())) {
				return true;
			}
		}
		return false;
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static synchronized void save(Context app) {
		if (list == null) {
			return;
		}
		JSONArray out = new JSONArray();
		try {
			for (MFFeedback fb : list) {
				out.put(new JSONObject().put("content", fb.getContent()).put("userType", fb.getUserType())
						.put("timestamp", fb.getTimestamp()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		prefs(app).edit().putString("list", out.toString()).commit();
	}

	private static void start(Runnable task) {
		Thread t = new Thread(task, "MFFeedbackService");
		t.setDaemon(true);
		t.start();
	}

	/** GET path, or POST the urlencoded form when given; the body of a 200 answer. */
	private static String request(String path, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(base() + path).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + path);
			}
			InputStream in = conn.getInputStream();
			try {
				return new String(in.readAllBytes(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
