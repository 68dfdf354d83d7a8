package localserver;

import localserver.ContentServer.Reply;
import localserver.ContentServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static localserver.ContentServer.dataObject;
import static localserver.ContentServer.route;

/**
 * Routes of the replacement content server for the setup jobs: the about page (setup_about.json,
 * showing the version the app asks with), the app recommendation page (setup_apps.json, one link
 * per app) and the feedback store the feedback stand-in talks to (POST feedback/submit keeps what
 * is sent; GET feedback/replies?since=SECONDS answers one reply per kept feedback, made from it).
 */
class SetupRoutes {

	/** Feedback received, oldest first: {content, timestamp (epoch s), replyTime (epoch s)}. */
	static final List<JSONObject> FEEDBACK = new ArrayList<JSONObject>();

	static void register() {
		route("/setting/about.html", SetupRoutes::about);
		route("/setting/recommend.html", SetupRoutes::recommend);
		route("/feedback/submit", SetupRoutes::submit);
		route("/feedback/replies", SetupRoutes::replies);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
				+ body + "</body></html>";
	}

	/** The query (e.g. "v1.0.1") names the version shown. */
	static Reply about(Req r) throws Exception {
		JSONObject d = dataObject("setup_about.json");
		String version = r.uri.getRawQuery() == null ? "" : r.uri.getRawQuery();
		StringBuilder b = new StringBuilder("<h1>" + esc(d.getString("name")) + " " + esc(version) + "</h1><p>"
				+ esc(d.getString("intro")) + "</p><ul>");
		JSONArray contacts = d.getJSONArray("contacts");
		for (int i = 0; i < contacts.length(); i++) {
			JSONObject c = contacts.getJSONObject(i);
			b.append("<li>").append(esc(c.getString("label"))).append("：").append(esc(c.getString("value"))).append("</li>");
		}
		return Reply.html(page("关于我们", b.append("</ul>").toString()));
	}

	/** Each app links to its apk, or to an open link naming its package (…?pkg=name). */
	static Reply recommend(Req r) throws Exception {
		JSONArray apps = dataObject("setup_apps.json").getJSONArray("apps");
		StringBuilder b = new StringBuilder("<ul>");
		for (int i = 0; i < apps.length(); i++) {
			JSONObject a = apps.getJSONObject(i);
			String href = a.has("apk") ? a.getString("apk") : "http://apps.example/open?pkg=" + a.getString("pkg");
			b.append("<li><a href=\"").append(esc(href)).append("\">").append(esc(a.getString("name"))).append("</a> ")
					.append(esc(a.getString("desc"))).append("</li>");
		}
		return Reply.html(page("应用推荐", b.append("</ul>").toString()));
	}

	/** Keeps a non-empty feedback; result 1 when kept, 0 otherwise. */
	static Reply submit(Req r) throws Exception {
		String content = r.param("content", "").trim();
		long ts;
		try {
			ts = Long.parseLong(r.param("timestamp", "").trim());
		} catch (NumberFormatException e) {
			ts = System.currentTimeMillis() / 1000;
		}
		if (!"POST".equals(r.method) || content.isEmpty()) {
			return Reply.json(new JSONObject().put("result", 0));
		}
		synchronized (FEEDBACK) {
			FEEDBACK.add(new JSONObject().put("content", content).put("timestamp", ts)
					.put("replyTime", Math.max(ts, System.currentTimeMillis() / 1000)));
		}
		return Reply.json(new JSONObject().put("result", 1));
	}

	/** The replies to the kept feedback from since on (the stand-in drops those it has), quoting the start of each. */
	static Reply replies(Req r) throws Exception {
		long since;
		try {
			since = Long.parseLong(r.param("since", "0").trim());
		} catch (NumberFormatException e) {
			since = 0;
		}
		JSONObject d = dataObject("setup_feedback.json");
		int quote = d.getInt("quote");
		JSONArray out = new JSONArray();
		synchronized (FEEDBACK) {
			for (JSONObject f : FEEDBACK) {
				if (f.getLong("replyTime") >= since) {
					String c = f.getString("content");
					String q = c.length() > quote ? c.substring(0, quote) + "…" : c;
					out.put(new JSONObject().put("content", String.format(d.getString("reply"), q))
							.put("timestamp", String.valueOf(f.getLong("replyTime"))));
				}
			}
		}
		return Reply.json(out);
	}
}
