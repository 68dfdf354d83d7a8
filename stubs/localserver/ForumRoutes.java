package localserver;

import localserver.ContentServer.Reply;
import localserver.ContentServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static localserver.ContentServer.dataArray;
import static localserver.ContentServer.dataObject;
import static localserver.ContentServer.route;

/**
 * Routes of the replacement content server for the forum jobs: topic pages (bbs/topic/, HTML with a
 * metadata block, pages, author filter), new topics and replies (GBK forms, kept in memory and shown
 * in the topic), photo upload (multipart part "file", kept and served under bbs/img/), the caller's
 * favourite topics (bbs/collect...), and the events pages (event/main, event/page/).
 */
class ForumRoutes {

	/** Topics made or replied to since start: id -> topic (the data file's form, floors included). */
	static final Map<String, JSONObject> TOPICS = new ConcurrentHashMap<String, JSONObject>();
	/** Uploaded photos: file name -> bytes. */
	static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<String, byte[]>();
	/** Favourites: userId -> (collect id -> topic id). */
	static final Map<String, Map<Integer, String>> COLLECTS = new ConcurrentHashMap<String, Map<Integer, String>>();
	private static int lastId = 700, lastTopic = 3100;

	private static final Pattern IMG = Pattern.compile("\\[img\\](.*?)\\[/img\\]");

	static void register() {
		route("/bbs/topic/", r -> topic(r, r.tail("/bbs/topic/")));
		route("/bbs/web/", r -> topic(r, r.tail("/bbs/web/")));
		route("/bbs/send/", ForumRoutes::send);
		route("/bbs/reply/", ForumRoutes::reply);
		route("/bbs/upload", ForumRoutes::upload);
		route("/bbs/img/", ForumRoutes::image);
		route("/bbs/collect", ForumRoutes::collect);
		route("/bbs/collect/cancel", ForumRoutes::cancel);
		route("/bbs/collect/check", ForumRoutes::check);
		route("/event/main", ForumRoutes::events);
		route("/event/page/", ForumRoutes::event);
	}

	static String base(Req r) {
		return "http://" + r.header("Host") + "/";
	}

	/** The account of the request's common_session_id cookie, or null. */
	static JSONObject user(Req r) {
		String cookie = r.header("Cookie");
		for (String c : cookie == null ? new String[0] : cookie.split(";")) {
			if (c.trim().startsWith("common_session_id=")) {
				return StartRoutes.SESSIONS.get(c.trim().substring(18));
			}
		}
		return null;
	}

	/** A topic of the forum data, or else one of the policy area's hot topics (its title as the opening floor). */
	static synchronized JSONObject findTopic(String id) throws Exception {
		JSONObject t = TOPICS.get(id), hot = dataObject("policy_hot_bbs.json");
		if (t == null && (t = dataObject("forum_topics.json").getJSONObject("topics").optJSONObject(id)) != null) {
			TOPICS.put(id, t);
		}
		for (java.util.Iterator<String> f = hot.keys(); t == null && f.hasNext();) {
			JSONObject forum = hot.getJSONObject(f.next());
			JSONArray topics = forum.getJSONArray("topics");
			for (int i = 0; i < topics.length() && t == null; i++) {
				JSONObject h = topics.getJSONObject(i), author = h.getJSONObject("author");
				if (h.getString("topicId").equals(id)) {
					String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(System.currentTimeMillis() - h.getLong("hoursAgo") * 3600000L));
					JSONObject floor = new JSONObject().put("userId", author.getString("userId")).put("name", author.getString("nickname"))
							.put("time", time).put("content", h.getString("title"));
					TOPICS.put(id, t = new JSONObject().put("forumId", forum.getJSONObject("forum").getString("parentId"))
							.put("title", h.getString("title")).put("authorId", author.getString("userId")).put("floors", new JSONArray().put(floor)));
				}
			}
		}
		return t;
	}

	/** One page of a topic: pageNo (from 1) of its floors, only authorId's when it is not 0. */
	static Reply topic(Req r, String id) throws Exception {
		JSONObject t = findTopic(id), data = dataObject("forum_topics.json"), me = user(r);
		if (t == null) {
			return Reply.status(404, "no topic " + id);
		}
		String authorId = r.param("authorId", "0"), base = base(r);
		List<JSONObject> floors = new ArrayList<JSONObject>();
		synchronized (t) {
			JSONArray all = t.getJSONArray("floors");
			for (int i = 0; i < all.length(); i++) {
				JSONObject f = new JSONObject(all.getJSONObject(i).toString()).put("num", i + 1);
				if ("0".equals(authorId) || authorId.equals(f.getString("userId"))) {
					floors.add(f);
				}
			}
		}
		int size = data.getInt("pageSize"), pages = Math.max(1, (floors.size() + size - 1) / size);
		int page = Math.max(1, Math.min(pages, r.intParam("pageNo", 1)));
		String collectId = "-1";
		if (me != null) {
			for (Map.Entry<Integer, String> e : collects(me).entrySet()) {
				collectId = id.equals(e.getValue()) ? String.valueOf(e.getKey()) : collectId;
			}
		}
		JSONObject meta = new JSONObject().put("pageCount", pages).put("title", t.getString("title"))
				.put("webUrl", base + "bbs/web/" + id).put("userId", Integer.parseInt(t.getString("authorId")))
				.put("collectId", collectId);
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(t.getString("title")))
				.append("</title><script type=\"text/metadata\">").append(meta).append("</script></head><body><h1>")
				.append(esc(t.getString("title"))).append("</h1><p>").append(esc(data.getJSONObject("forums").optString(t.getString("forumId"))))
				.append(" 第").append(page).append('/').append(pages).append("页</p>");
		for (JSONObject f : floors.subList((page - 1) * size, Math.min(floors.size(), page * size))) {
			int num = f.getInt("num");
			String name = f.has("name") ? f.getString("name") : data.getJSONObject("users").optString(f.getString("userId"), "网友");
			html.append("<div class=\"floor\"><p>").append(esc(name)).append(f.getString("userId").equals(t.getString("authorId")) ? " [楼主]" : "")
					.append(" <span>").append(f.getString("time")).append("</span> <b>").append(num).append("楼</b></p>")
					.append(f.has("quote") ? "<blockquote>" + esc(f.getString("quote")) + "</blockquote>" : "")
					.append("<div>").append(content(f.getString("content"), base)).append("</div><a href=\"pcaction://reply?floorId=")
					.append(Long.parseLong(id) * 1000 + num).append("&amp;floorNum=").append(num).append("\">回复</a></div>");
		}
		return Reply.html(html.append("</body></html>").toString());
	}

	/** Escaped text with line breaks, each [img]url[/img] a photo that opens the photo viewer. */
	static String content(String text, String base) throws Exception {
		JSONArray photos = new JSONArray();
		Matcher m = IMG.matcher(text);
		while (m.find()) {
			photos.put(m.group(1).startsWith("http") ? m.group(1) : base + m.group(1));
		}
		StringBuilder out = new StringBuilder();
		int at = 0, i = 0;
		for (m.reset(); m.find(); i++) {
			JSONObject data = new JSONObject().put("currentIndex", i).put("photos", photos);
			out.append(esc(text.substring(at, m.start()))).append("<a href=\"pcaction://big-photo?data=")
					.append(URLEncoder.encode(data.toString(), "UTF-8")).append("\"><img src=\"").append(esc(photos.getString(i)))
					.append("\"/></a>");
			at = m.end();
		}
		return out.append(esc(text.substring(at))).toString().replace("\n", "<br/>");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static JSONObject floor(JSONObject me, String message) throws Exception {
		return new JSONObject().put("userId", me.getString("userId")).put("name", me.getString("displayName"))
				.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())).put("content", message);
	}

	/** A new topic in forum bbs/send/<forumId>: title, message (GBK form), by the signed-in caller. */
	static Reply send(Req r) throws Exception {
		JSONObject me = user(r);
		String forumId = r.tail("/bbs/send/"), title = r.param("title", "").trim(), message = r.param("message", "").trim();
		if (me == null) {
			return Reply.status(403, "not signed in");
		}
		if (!dataObject("forum_topics.json").getJSONObject("forums").has(forumId) || title.isEmpty() || message.isEmpty()) {
			return Reply.status(400, "forum, title and message are needed");
		}
		String id;
		synchronized (ForumRoutes.class) {
			do {
				id = String.valueOf(++lastTopic);
			} while (findTopic(id) != null);
			TOPICS.put(id, new JSONObject().put("forumId", forumId).put("title", title).put("authorId", me.getString("userId"))
					.put("floors", new JSONArray().put(floor(me, message))));
		}
		return Reply.json(new JSONObject().put("status", 0).put("topicId", id));
	}

	/** A reply to topic bbs/reply/<id>: message, and replyToId (floor id) for a reply to a floor. */
	static Reply reply(Req r) throws Exception {
		JSONObject me = user(r), t = findTopic(r.tail("/bbs/reply/"));
		String message = r.param("message", "").trim(), to = r.param("replyToId", "");
		if (me == null) {
			return Reply.status(403, "not signed in");
		}
		if (t == null || message.isEmpty()) {
			return Reply.status(t == null ? 404 : 400, "no such topic or no message");
		}
		JSONObject f = floor(me, message);
		synchronized (t) {
			JSONArray floors = t.getJSONArray("floors");
			int num = to.isEmpty() ? 0 : (int) (Long.parseLong(to) % 1000);
			if (num > 0 && num <= floors.length()) {
				JSONObject q = floors.getJSONObject(num - 1);
				f.put("quote", "回复 " + num + "楼 " + (q.has("name") ? q.getString("name")
						: dataObject("forum_topics.json").getJSONObject("users").optString(q.getString("userId"), "网友")));
			}
			floors.put(f);
			return Reply.json(new JSONObject().put("status", 0).put("floor", floors.length()));
		}
	}

	/** Keeps the multipart part "file" and answers {"files":[{"url"}]}, the url served under bbs/img/. */
	static Reply upload(Req r) throws Exception {
		if (user(r) == null) {
			return Reply.status(403, "not signed in");
		}
		int b = r.contentType.indexOf("boundary=");
		String body = new String(r.body, "ISO-8859-1"), sep = "--" + (b < 0 ? "" : r.contentType.substring(b + 9).split(";")[0].trim());
		for (String part : b < 0 ? new String[0] : body.split(Pattern.quote(sep))) {
			int head = part.indexOf("\r\n\r\n");
			if (head > 0 && part.substring(0, head).contains("name=\"file\"")) {
				String name = "up-" + (IMAGES.size() + 1) + ".png";
				IMAGES.put(name, part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1"));
				return Reply.json(new JSONObject().put("files", new JSONArray().put(new JSONObject().put("url", base(r) + "bbs/img/" + name))));
			}
		}
		return Reply.status(400, "no part \"file\"");
	}

	/** An uploaded photo, or for the data's seed-N.png a plain block of colour. */
	static Reply image(Req r) throws Exception {
		String name = r.tail("/bbs/img/");
		byte[] png = IMAGES.get(name);
		if (png == null && name.matches("seed-\\d+\\.png")) {
			BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			int rgb = 0x406080 + 0x301510 * Integer.parseInt(name.replaceAll("\\D", ""));
			for (int i = 0; i < 64 * 48; i++) {
				img.setRGB(i % 64, i / 64, rgb & 0xFFFFFF);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
		}
		return png == null ? Reply.status(404, "no image " + name) : new Reply(200, "image/png", png);
	}

	static Map<Integer, String> collects(JSONObject me) throws Exception {
		Map<Integer, String> m = COLLECTS.get(me.getString("userId"));
		if (m == null) {
			COLLECTS.put(me.getString("userId"), m = new LinkedHashMap<Integer, String>());
		}
		return m;
	}

	/** Adds topic tid to the caller's favourites (once). */
	static Reply collect(Req r) throws Exception {
		JSONObject me = user(r);
		String tid = r.param("tid", "");
		if (me == null || findTopic(tid) == null) {
			return Reply.status(me == null ? 403 : 404, "not signed in or no such topic");
		}
		synchronized (COLLECTS) {
			Map<Integer, String> m = collects(me);
			for (Map.Entry<Integer, String> e : m.entrySet()) {
				if (tid.equals(e.getValue())) {
					return Reply.json(new JSONObject().put("status", 0).put("id", e.getKey()));
				}
			}
			m.put(++lastId, tid);
			return Reply.json(new JSONObject().put("status", 0).put("id", lastId));
		}
	}

	/** Removes the caller's favourites with the given ids (id may repeat). */
	static Reply cancel(Req r) throws Exception {
		JSONObject me = user(r);
		if (me == null) {
			return Reply.status(403, "not signed in");
		}
		int removed = 0;
		synchronized (COLLECTS) {
			for (String id : r.params.containsKey("id") ? r.params.get("id") : new ArrayList<String>()) {
				try {
					removed += collects(me).remove(Integer.valueOf(id.trim())) != null ? 1 : 0;
				} catch (NumberFormatException e) {
					// not an id of this caller's
				}
			}
		}
		return removed > 0 ? Reply.json(new JSONObject().put("status", 0).put("removed", removed)) : Reply.status(404, "no such favourite");
	}

	/** GBK text: the caller's collect id of topic tid, or -1. */
	static Reply check(Req r) throws Exception {
		JSONObject me = user(r);
		String tid = r.param("tid", ""), id = "-1";
		synchronized (COLLECTS) {
			for (Map.Entry<Integer, String> e : me == null ? new LinkedHashMap<Integer, String>().entrySet() : collects(me).entrySet()) {
				id = tid.equals(e.getValue()) ? String.valueOf(e.getKey()) : id;
			}
		}
		return Reply.text(id, "text/plain", "GBK");
	}

	/** The events list; each event links pcbabybrowser://baby-webview/?url=<its page>&title=<title>. */
	static Reply events(Req r) throws Exception {
		JSONArray events = dataArray("forum_events.json");
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>活动</title></head><body><ul>");
		for (int i = 0; i < events.length(); i++) {
			JSONObject e = events.getJSONObject(i);
			html.append("<li><a href=\"pcbabybrowser://baby-webview/?url=").append(URLEncoder.encode(base(r) + "event/page/" + e.getString("id"), "UTF-8"))
					.append("&amp;title=").append(URLEncoder.encode(e.getString("title"), "UTF-8")).append("\">").append(esc(e.getString("title")))
					.append("</a><p>").append(e.getString("time")).append(' ').append(esc(e.getString("place"))).append("</p></li>");
		}
		return Reply.html(html.append("</ul></body></html>").toString());
	}

	/** One event; with the userId of a known account it greets that user, otherwise it offers sign-in. */
	static Reply event(Req r) throws Exception {
		JSONArray events = dataArray("forum_events.json"), accounts = dataArray("accounts.json");
		String userId = r.param("userId", ""), name = null;
		for (int i = 0; i < accounts.length(); i++) {
			name = accounts.getJSONObject(i).getString("userId").equals(userId) ? accounts.getJSONObject(i).getString("displayName") : name;
		}
		for (JSONObject a : StartRoutes.SESSIONS.values()) {
			name = name == null && a.getString("userId").equals(userId) ? a.getString("displayName") : name;
		}
		for (int i = 0; i < events.length(); i++) {
			JSONObject e = events.getJSONObject(i);
			if (e.getString("id").equals(r.tail("/event/page/"))) {
				return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + esc(e.getString("title")) + "</title></head><body><h1>"
						+ esc(e.getString("title")) + "</h1><p>" + e.getString("time") + " " + esc(e.getString("place")) + "</p><p>"
						+ esc(e.getString("body")) + "</p>" + (name == null ? "<a href=\"pcbabybrowser://user-login/\">登录后报名</a>"
						: "<p>" + esc(name) + "，欢迎报名参加</p>") + "</body></html>");
			}
		}
		return Reply.status(404, "no event " + r.tail("/event/page/"));
	}
}
