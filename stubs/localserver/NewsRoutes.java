/*
 * Serves the news endpoints of a local content server from JSON data files: register binds path
 * prefixes to handlers, and each handler rereads news.json on every request, merged with any
 * channels and articles of policy_recommend.json that it lacks. Channel lists and article pages
 * come from that data, and numbered articles inside a channel's series range are built on the fly
 * when no article entry exists. Comments load lazily per article into the shared COMMENTS map, and
 * posting or voting changes those in-memory lists under the COMMENTS lock, so neither survives a
 * restart. Images are tiny one-colour PNGs whose colour comes from the hash of the request path.
 */
package localserver;

import localserver.ContentServer.Reply;
import localserver.ContentServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static localserver.ContentServer.dataObject;
import static localserver.ContentServer.route;

/**
 * Routes of the replacement content server for the news jobs, from stubs/data/news.json (plus the
 * channels and articles of policy_recommend.json, which the policy screens list): channel
 * article lists (paged), article pages (HTML with a metadata block per page), comment count,
 * comment settings, comment lists (paged, either order), posting a comment (kept in memory and
 * listed back), the comment vote on cmt.example, baike entry pages on baike.site.example (names
 * from pedia.json) and small PNGs for the images the lists and pages name.
 */
class NewsRoutes {

	/** Article id -> its comments, floor n at index n-1 (data first, then posted ones). */
	static final Map<String, List<JSONObject>> COMMENTS = new ConcurrentHashMap<String, List<JSONObject>>();
	/** Comment ids already voted for. */
	static final Set<String> VOTED = new HashSet<String>();

	static void register() {
		route("/info/list/", NewsRoutes::list);
		route("/info/article/", NewsRoutes::page);
		route("/comment/count", NewsRoutes::count);
		route("/comment/setting", NewsRoutes::setting);
		route("/comment/list/", NewsRoutes::commentList);
		route("/comment/commit", NewsRoutes::commit);
		route("/action/comment/support_json.jsp", NewsRoutes::vote);
		route("/entry/", NewsRoutes::baike);
		route("/img/news/", NewsRoutes::png);
		route("/img/share.png", NewsRoutes::png);
	}

	static List<String> names(JSONObject o) {
		List<String> l = new ArrayList<String>();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
			l.add(it.next());
		}
		return l;
	}

	/** news.json, with the channels and articles of the policy area's recommendation file (same format) added. */
	static JSONObject data() throws Exception {
		JSONObject d = dataObject("news.json");
		if (new java.io.File(ContentServer.dataDir(), "policy_recommend.json").isFile()) {
			JSONObject p = dataObject("policy_recommend.json");
			for (String k : new String[] { "channels", "articles" }) {
				JSONObject from = p.optJSONObject(k);
				for (String n : from == null ? new ArrayList<String>() : names(from)) {
					if (!d.getJSONObject(k).has(n)) {
						d.getJSONObject(k).put(n, from.get(n));
					}
				}
			}
		}
		return d;
	}

	static String base(Req r) {
		return "http://" + r.header("Host") + "/";
	}

	/** One list item; articles of a channel's series are made from the series entry. */
	static JSONObject item(JSONObject data, String id, Req r) throws Exception {
		JSONObject a = data.getJSONObject("articles").optJSONObject(id);
		if (a == null) {
			a = seriesArticle(data, id);
		}
		return new JSONObject().put("id", id).put("type", a.optInt("type", 1)).put("title", a.getString("title"))
				.put("image", base(r) + "img/news/" + id + ".png").put("pubDate", a.optString("pubDate"))
				.put("count", comments(data, id).size()).put("url", "");
	}

	/** Article id of a channel series (first..first+count-1), or null. */
	static JSONObject seriesArticle(JSONObject data, String id) throws Exception {
		JSONObject channels = data.getJSONObject("channels");
		int n = Integer.parseInt(id);
		for (String c : names(channels)) {
			JSONObject s = channels.getJSONObject(c).optJSONObject("series");
			if (s != null && n >= s.getInt("first") && n < s.getInt("first") + s.getInt("count")) {
				int k = n - s.getInt("first") + 1;
				return new JSONObject().put("type", 1).put("title", String.format(s.getString("title"), k))
						.put("pubDate", String.format("2026-10-%02d 08:00:00", 28 - k))
						.put("pages", new JSONArray().put(new JSONObject().put("title", "").put("body", "第" + k + "篇。")));
			}
		}
		return null;
	}

	static JSONObject article(JSONObject data, String id) throws Exception {
		JSONObject a = data.getJSONObject("articles").optJSONObject(id);
		return a != null ? a : id.matches("\\d+") ? seriesArticle(data, id) : null;
	}

	/** INFO_ARTICLE_LIST + channel id ?pageNo=&pageSize= */
	static Reply list(Req r) throws Exception {
		JSONObject data = data();
		JSONObject ch = data.getJSONObject("channels").optJSONObject(r.tail("/info/list/"));
		if (ch == null) {
			return Reply.status(404, "no channel " + r.tail("/info/list/"));
		}
		List<String> ids = new ArrayList<String>();
		JSONArray l = ch.optJSONArray("list");
		for (int i = 0; l != null && i < l.length(); i++) {
			ids.add(l.getString(i));
		}
		JSONObject s = ch.optJSONObject("series");
		for (int i = 0; s != null && i < s.getInt("count"); i++) {
			ids.add(String.valueOf(s.getInt("first") + i));
		}
		int pageNo = Math.max(1, r.intParam("pageNo", 1)), size = Math.max(1, r.intParam("pageSize", 20));
		JSONArray page = new JSONArray();
		for (int i = (pageNo - 1) * size; i < Math.min(ids.size(), pageNo * size); i++) {
			page.put(item(data, ids.get(i), r));
		}
		JSONObject o = new JSONObject().put("total", ids.size()).put("pageNo", pageNo).put("articleList", page);
		if (pageNo == 1) {
			o.put("topArticle", items(data, ch.optJSONArray("top"), r, false));
			o.put("focus", items(data, ch.optJSONArray("focus"), r, true));
			o.put("topFocus", items(data, ch.optJSONArray("topFocus"), r, true));
		}
		return Reply.json(o);
	}

	static JSONArray items(JSONObject data, JSONArray ids, Req r, boolean focus) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject it = item(data, ids.getString(i), r);
			out.put(!focus ? it : new JSONObject().put("id", it.get("id")).put("title", it.get("title"))
					.put("image", base(r) + "img/news/focus_" + it.get("id") + ".png")
					.put("url", data.getJSONObject("focusUrls").optString(ids.getString(i))));
		}
		return out;
	}

	/** The topic url comments of an article hang on. */
	static String topicUrl(String id) {
		return "http://www.site.example/news/" + id + ".html";
	}

	/** INFO_ARTICLE_PAGE + id ?pageNo=: the page's HTML, its metadata describing the whole article. */
	static Reply page(Req r) throws Exception {
		JSONObject data = data();
		String id = r.tail("/info/article/");
		JSONObject a = article(data, id);
		if (a == null || a.optInt("type", 1) != 1) {
			return Reply.status(404, "no article " + id);
		}
		JSONArray pages = a.getJSONArray("pages");
		int no = r.intParam("pageNo", 1);
		if (no < 1 || no > pages.length()) {
			return Reply.status(404, "no page " + no + " of article " + id);
		}
		JSONArray titles = new JSONArray();
		for (int i = 0; i < pages.length(); i++) {
			titles.put(pages.getJSONObject(i).optString("title"));
		}
		JSONObject p = pages.getJSONObject(no - 1);
		String url = topicUrl(id);
		JSONObject meta = new JSONObject().put("id", Integer.parseInt(id)).put("pageCount", pages.length())
				.put("title", a.getString("title")).put("url", url).put("wap_url", url.replace("www.", "m."))
				.put("firstPic", pages.getJSONObject(0).optInt("photos") > 0 ? photo(r, id, 1) : "")
				.put("cmtUrl", url).put("pages", titles).put("preView", a.optString("preView", null))
				.put("isFavorited", 0).put("ups", 0).put("downs", 0);
		StringBuilder b = new StringBuilder("<h1>" + a.getString("title") + "</h1>"
				+ (p.optString("title").isEmpty() ? "" : "<h2>" + p.optString("title") + "</h2>") + "<p>" + p.optString("body") + "</p>");
		int n = p.optInt("photos");
		if (n > 0) {
			JSONArray ph = new JSONArray();
			for (int i = 1; i <= n; i++) {
				ph.put(photo(r, id, i));
			}
			for (int i = 0; i < n; i++) {
				String d = new JSONObject().put("currentIndex", i).put("photos", ph).toString();
				b.append("<a href=\"pcaction://big-photo?data=").append(URLEncoder.encode(d, "UTF-8"))
						.append("\"><img src=\"").append(ph.getString(i)).append("\"/></a>");
			}
		}
		if (p.has("tel")) {
			b.append("<p><a href=\"pcaction://webview_tel/").append(p.getString("tel")).append("\">咨询电话 ")
					.append(p.getString("tel")).append("</a></p>");
		}
		if (p.has("baike")) {
			b.append("<p><a href=\"").append(baikeUrl(p.getInt("baike"))).append("\">百科词条</a></p>");
		}
		return Reply.html(html(meta, b.toString()));
	}

	static String photo(Req r, String id, int i) {
		return base(r) + "img/news/" + id + "_" + i + ".png";
	}

	static String baikeUrl(int entry) {
		return "http://baike.site.example/entry/" + entry + ".html";
	}

	static String html(JSONObject meta, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><script type=\"text/metadata\">" + meta
				+ "</script><script>function modeDay(){document.body.className='day';return 'day';}</script></head><body>"
				+ body + "</body></html>";
	}

	/** A baike entry page; its name comes from pedia.json, which lists the entry urls. */
	static Reply baike(Req r) throws Exception {
		String tail = r.tail("/entry/");
		String entry = tail.replace(".html", "");
		String name = pediaName(dataObject("pedia.json"), baikeUrl(entry.matches("\\d+") ? Integer.parseInt(entry) : -1));
		if (name == null) {
			return Reply.status(404, "no baike entry " + tail);
		}
		String url = baikeUrl(Integer.parseInt(entry));
		JSONObject meta = new JSONObject().put("id", Integer.parseInt(entry)).put("entryId", Integer.parseInt(entry))
				.put("pageCount", 1).put("title", name).put("cmtUrl", url).put("pages", new JSONArray().put(name));
		String text = data().getJSONObject("baike").optString(entry, name + "：词条正在编写中。");
		return Reply.html(html(meta, "<h1>" + name + "</h1><p>" + text + "</p>"));
	}

	/** The name next to the url in pedia.json's tree (keys ...Url and ...Name of one object). */
	static String pediaName(Object node, String url) {
		if (node instanceof JSONObject) {
			JSONObject o = (JSONObject) node;
			for (String k : names(o)) {
				if (k.endsWith("Url") && url.equals(o.optString(k))) {
					return o.optString(k.substring(0, k.length() - 3) + "Name", null);
				}
			}
			for (String k : names(o)) {
				String n = pediaName(o.opt(k), url);
				if (n != null) {
					return n;
				}
			}
		} else if (node instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) node).length(); i++) {
				String n = pediaName(((JSONArray) node).opt(i), url);
				if (n != null) {
					return n;
				}
			}
		}
		return null;
	}

	/** The comments of an article, loaded from the data on first use. */
	static List<JSONObject> comments(JSONObject data, String id) throws Exception {
		synchronized (COMMENTS) {
			List<JSONObject> l = COMMENTS.get(id);
			if (l == null) {
				l = new ArrayList<JSONObject>();
				JSONArray a = data.getJSONObject("comments").optJSONArray(id);
				for (int i = 0; a != null && i < a.length(); i++) {
					JSONObject c = a.getJSONObject(i);
					l.add(c.put("id", id + "-" + (i + 1)).put("floor", i + 1));
				}
				COMMENTS.put(id, l);
			}
			return l;
		}
	}

	static String articleOfTopic(JSONObject data, String url) throws Exception {
		for (String id : names(data.getJSONObject("articles"))) {
			if (topicUrl(id).equals(url)) {
				return id;
			}
		}
		String id = url.replaceAll("^.*/(\\d+)\\.html$", "$1");
		return id.matches("\\d+") && article(data, id) != null ? id : null;
	}

	/** INFO_ARTICLE_GET_COMMIT_NUMBER ?url=topic: {id, floor, url43g}; {} for an unknown topic. */
	static Reply count(Req r) throws Exception {
		JSONObject data = data();
		String url = r.param("url", "");
		String id = articleOfTopic(data, url);
		if (id == null) {
			return Reply.json(new JSONObject());
		}
		return Reply.json(new JSONObject().put("id", id).put("floor", comments(data, id).size())
				.put("url43g", url.replace("www.", "3g.")));
	}

	/** INFO_ARTICLE_COMMENTS_SETTING: inForbidTime is "1" while the clock is in a window "HH:mm-HH:mm". */
	static Reply setting(Req r) throws Exception {
		JSONObject s = data().getJSONObject("commentSetting");
		JSONArray forbid = s.getJSONArray("forbid");
		LocalTime now = LocalTime.now();
		boolean in = false;
		for (int i = 0; i < forbid.length(); i++) {
			String[] w = forbid.getString(i).split("-");
			LocalTime from = LocalTime.parse(w[0]), to = LocalTime.parse(w[1]);
			in |= from.isBefore(to) ? !now.isBefore(from) && now.isBefore(to) : !now.isBefore(from) || now.isBefore(to);
		}
		JSONObject o = new JSONObject(s.toString());
		o.remove("forbid");
		return Reply.json(o.put("inForbidTime", in ? "1" : "0"));
	}

	/**
	 * One comment element: key "current" is the comment, "1".."current-1" the floors it quotes; the
	 * object of a deleted comment is left out.
	 */
	static JSONObject element(List<JSONObject> all, JSONObject c) throws Exception {
		List<JSONObject> chain = new ArrayList<JSONObject>();
		for (JSONObject q = c; q.has("reply") && q.getInt("reply") >= 1 && q.getInt("reply") < q.getInt("floor");) {
			q = all.get(q.getInt("reply") - 1);
			chain.add(0, q);
		}
		chain.add(c);
		JSONObject e = new JSONObject().put("current", chain.size()).put("support", c.optInt("support")).put("expand", false);
		for (int i = 0; i < chain.size(); i++) {
			JSONObject q = chain.get(i);
			if (q.optBoolean("deleted")) {
				continue;
			}
			e.put(String.valueOf(i + 1), new JSONObject().put("id", q.get("id")).put("name", q.getString("name"))
					.put("time", q.getString("time")).put("content", q.getString("content")).put("floor", q.get("floor"))
					.put("client", q.optInt("client", 1)).put("userId", q.optString("userId")));
		}
		return e;
	}

	/** INFO_COMMENT_DATA + id ?reverse=0 (newest first) or 1 (oldest first) &pageNo=; hot ones on page 1. */
	static Reply commentList(Req r) throws Exception {
		JSONObject data = data();
		String id = r.tail("/comment/list/");
		if (article(data, id) == null) {
			return Reply.status(404, "no article " + id);
		}
		int size = data.getInt("commentPageSize"), pageNo = Math.max(1, r.intParam("pageNo", 1));
		List<JSONObject> all = comments(data, id);
		JSONObject o = new JSONObject();
		synchronized (COMMENTS) {
			List<JSONObject> ordered = new ArrayList<JSONObject>(all);
			if (!"1".equals(r.param("reverse", "0"))) {
				java.util.Collections.reverse(ordered);
			}
			JSONArray page = new JSONArray();
			for (int i = (pageNo - 1) * size; i < Math.min(ordered.size(), pageNo * size); i++) {
				page.put(element(all, ordered.get(i)));
			}
			o.put("pageNo", pageNo).put("pageCount", (all.size() + size - 1) / size).put("comments", page);
			if (pageNo == 1) {
				List<JSONObject> hot = new ArrayList<JSONObject>();
				for (JSONObject c : all) {
					if (c.optInt("support") >= 3) {
						hot.add(c);
					}
				}
				hot.sort((x, y) -> y.optInt("support") - x.optInt("support"));
				JSONArray h = new JSONArray();
				for (int i = 0; i < Math.min(3, hot.size()); i++) {
					h.put(element(all, hot.get(i)));
				}
				o.put("hot-comments", h);
			}
		}
		return Reply.json(o);
	}

	/** INFO_ARTICLE_COMMIT: keeps the comment; {resultCode 1|0, resultMsg}. */
	static Reply commit(Req r) throws Exception {
		JSONObject data = data();
		String id = r.param("id", ""), content = r.param("content", "").trim();
		String cookie = r.header("Cookie") == null ? "" : r.header("Cookie");
		JSONObject answer = new JSONObject().put("resultCode", 0);
		int limit = Integer.parseInt(data.getJSONObject("commentSetting").getString("contentLimit"));
		if (article(data, id) == null) {
			return Reply.json(answer.put("resultMsg", "文章不存在"));
		} else if (content.isEmpty() || content.length() > limit) {
			return Reply.json(answer.put("resultMsg", "评论内容不能为空且不能超过" + limit + "字"));
		} else if ("0".equals(r.param("anonymous", "1")) && !cookie.matches(".*common_session_id=[^;\\s]+.*")) {
			return Reply.json(answer.put("resultMsg", "请先登录"));
		}
		List<JSONObject> l = comments(data, id);
		synchronized (COMMENTS) {
			int floor = l.size() + 1;
			JSONObject c = new JSONObject().put("id", id + "-" + floor).put("floor", floor)
					.put("name", r.param("username", "网友")).put("content", content).put("support", 0)
					.put("client", Integer.parseInt(r.param("client", "1"))).put("reply", r.intParam("replyFloor2", 0))
					.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
			l.add(c);
		}
		return Reply.json(new JSONObject().put("resultCode", 1).put("resultMsg", "评论成功"));
	}

	/** The vote ("顶") on a comment: status "0" counted, "-1" already voted. */
	static Reply vote(Req r) throws Exception {
		String cid = r.param("cid", "");
		int dash = cid.lastIndexOf('-');
		if (dash < 0) {
			return Reply.json(new JSONObject().put("status", "-2"));
		}
		List<JSONObject> l = comments(data(), cid.substring(0, dash));
		synchronized (COMMENTS) {
			int floor = Integer.parseInt(cid.substring(dash + 1));
			if (floor < 1 || floor > l.size()) {
				return Reply.json(new JSONObject().put("status", "-2"));
			}
			if (!VOTED.add(cid)) {
				return Reply.json(new JSONObject().put("status", "-1"));
			}
			JSONObject c = l.get(floor - 1);
			c.put("support", c.optInt("support") + Integer.parseInt(r.param("sp", "1")));
		}
		return Reply.json(new JSONObject().put("status", "0"));
	}

	/** A small solid PNG whose colour follows the name (written by hand: no image library). */
	static Reply png(Req r) throws Exception {
		int w = 16, h = 12, hash = r.path.hashCode();
		byte[] row = new byte[1 + w * 3];
		for (int x = 0; x < w; x++) {
			row[1 + 3 * x] = (byte) (0x80 | hash);
			row[2 + 3 * x] = (byte) (0x80 | hash >> 8);
			row[3 + 3 * x] = (byte) (0x80 | hash >> 16);
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(pixels);
		for (int y = 0; y < h; y++) {
			z.write(row);
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return new Reply(200, "image/png", out.toByteArray());
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("ISO-8859-1"));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes("ISO-8859-1"));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
