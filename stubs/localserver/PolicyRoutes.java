package localserver;

import localserver.ContentServer.Reply;
import localserver.ContentServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import static localserver.ContentServer.dataArray;
import static localserver.ContentServer.dataObject;
import static localserver.ContentServer.route;

/**
 * Routes of the replacement content server for the policy jobs: the policy of an area (policy-imp),
 * last week's guide articles, the hot posts of a forum, the official announcement, the process flow
 * and step pages with their in-page links, the documents page and the portal pages the code names.
 */
class PolicyRoutes {

	/** The schema of the app's in-page links (Env.schema). */
	static final String SCHEMA = "pcbabybrowser://";
	static final int HOT_PAGE_SIZE = 20;

	static void register() {
		route("/policy/imp/", PolicyRoutes::imp);
		route("/policy/guide", PolicyRoutes::guide);
		route("/bbs/hot/", PolicyRoutes::hot);
		route("/policy/detail/", r -> {
			JSONObject area = area(r.tail("/policy/detail/"));
			return page("官方公告", "<p>" + esc(area == null ? "暂无该地区的官方公告。" : area.getString("announcement")) + "</p>");
		});
		route("/policy/flow/", PolicyRoutes::flow);
		route("/policy/process", PolicyRoutes::step);
		route("/policy/file/", r -> {
			JSONObject f = dataObject("policy_process.json").getJSONObject("files").optJSONObject(r.tail("/policy/file/"));
			return f == null ? Reply.status(404, "no file " + r.tail("/policy/file/"))
					: page(f.getString("title"), "<p>" + esc(f.getString("body")) + "</p>");
		});
		route("/nation/", PolicyRoutes::portal);
		route("/guangzhou/", PolicyRoutes::portal);
	}

	static String base(Req r) {
		return "http://" + r.header("Host") + "/";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	static Reply page(String title, String body) {
		return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
				+ "</h1>" + body + "</body></html>");
	}

	/** The city an area id (city, district, street or community) lies in: "440106" -> "440100". */
	static String cityOf(String id) {
		return id.matches("\\d{6,}") ? id.substring(0, 4) + "00" : id;
	}

	/** The policy entry of the city of an area id, or null. */
	static JSONObject area(String id) throws Exception {
		return dataObject("policy_areas.json").optJSONObject(cityOf(id));
	}

	/** The name of an area id in areas.json, or "". */
	static String areaName(String id) throws Exception {
		return areaName(dataObject("areas.json").getJSONArray("nodes"), id);
	}

	private static String areaName(JSONArray nodes, String id) throws Exception {
		for (int i = 0; nodes != null && i < nodes.length(); i++) {
			JSONObject n = nodes.getJSONObject(i);
			String found = n.getString("id").equals(id) ? n.getString("name") : areaName(n.optJSONArray("nodes"), id);
			if (!found.isEmpty()) {
				return found;
			}
		}
		return "";
	}

	/** policy-imp + area id: in force or not, the detail text and the area's process links; no articleList for an unknown area. */
	static Reply imp(Req r) throws Exception {
		String id = r.tail("/policy/imp/");
		if (!id.matches("\\d+")) {
			return Reply.status(404, "no area " + id);
		}
		JSONObject area = area(id);
		if (area == null) {
			return Reply.json(new JSONObject().put("text", "").put("result", 0));
		}
		JSONArray articles = new JSONArray();
		JSONArray ids = area.optJSONArray("processes");
		JSONObject processes = dataObject("policy_process.json").getJSONObject("processes");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			articles.put(new JSONObject().put("type", 1).put("id", ids.getString(i))
					.put("title", processes.getJSONObject(ids.getString(i)).getString("title"))
					.put("uri", base(r) + "policy/flow/" + cityOf(id) + "/" + ids.getString(i)));
		}
		return Reply.json(new JSONObject().put("text", area.getString("text")).put("result", area.getInt("imp"))
				.put("detail-text", area.getString("detail")).put("articleList", articles));
	}

	/** GUIDE_ARTICLE q=city: the guide articles for all cities and for that city, dated back from now. */
	static Reply guide(Req r) throws Exception {
		String city = r.param("q", "");
		JSONArray all = dataArray("policy_guide.json"), list = new JSONArray();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (a.getString("city").isEmpty() || a.getString("city").equals(city)) {
				list.put(new JSONObject().put("id", a.getString("id")).put("title", a.getString("title"))
						.put("path", a.getString("path")).put("url", base(r) + "info/article/" + a.getString("id"))
						.put("date", f.format(new Date(System.currentTimeMillis() - a.getLong("hoursAgo") * 3600000L))));
			}
		}
		return Reply.json(new JSONObject().put("articleList", list));
	}

	/** HOT_BBS / hot-bbs + forum id ?filter=hot&pageNo=N: a page of the forum's hot posts. */
	static Reply hot(Req r) throws Exception {
		JSONObject forum = dataObject("policy_hot_bbs.json").optJSONObject(r.tail("/bbs/hot/"));
		JSONArray topics = forum == null ? new JSONArray() : forum.getJSONArray("topics"), page = new JSONArray();
		int pageNo = Math.max(1, r.intParam("pageNo", 1));
		for (int i = (pageNo - 1) * HOT_PAGE_SIZE; i < Math.min(topics.length(), pageNo * HOT_PAGE_SIZE); i++) {
			JSONObject t = topics.getJSONObject(i);
			page.put(new JSONObject().put("topicId", t.getString("topicId")).put("title", t.getString("title"))
					.put("replyCount", t.getInt("replyCount")).put("flage", "hot").put("view", String.valueOf(t.getInt("replyCount") * 10))
					.put("createAt", System.currentTimeMillis() - t.getLong("hoursAgo") * 3600000L)
					.put("lastPoster", t.getJSONObject("author").getString("nickname")).put("uri", SCHEMA + "bbs-topic/" + t.getString("topicId"))
					.put("author", t.getJSONObject("author")));
		}
		JSONObject o = new JSONObject().put("total", topics.length()).put("pageNo", pageNo).put("pageSize", HOT_PAGE_SIZE).put("topicList", page);
		return Reply.json(forum == null ? o : o.put("forum", forum.getJSONObject("forum")));
	}

	/** policy/flow/ + city id / process id: the steps, each a procedure-detail link (id?a=count&b=num&c=areaId). */
	static Reply flow(Req r) throws Exception {
		String[] p = r.tail("/policy/flow/").split("/");
		JSONObject proc = p.length < 2 ? null : dataObject("policy_process.json").getJSONObject("processes").optJSONObject(p[1]);
		if (proc == null) {
			return Reply.status(404, "no process " + r.tail("/policy/flow/"));
		}
		JSONArray steps = proc.getJSONArray("steps");
		StringBuilder b = new StringBuilder("<ol>");
		for (int i = 0; i < steps.length(); i++) {
			b.append("<li><a href=\"").append(SCHEMA).append("procedure-detail/").append(p[1]).append("?a=").append(steps.length())
					.append("&amp;b=").append(i + 1).append("&amp;c=").append(p[0]).append("\">")
					.append(esc(steps.getJSONObject(i).getString("title"))).append("</a></li>");
		}
		return page(proc.getString("title"), b.append("</ol>").toString());
	}

	/**
	 * PROCESSITEM processId=&count=&num=&areaId=: one step with its links (documents, phone, map, unit
	 * search, next step) and the page meta naming the units the step concerns.
	 */
	static Reply step(Req r) throws Exception {
		JSONObject proc = dataObject("policy_process.json").getJSONObject("processes").optJSONObject(r.param("processId", ""));
		int num = r.intParam("num", 0);
		if (proc == null || num < 1 || num > proc.getJSONArray("steps").length()) {
			return Reply.status(404, "no step " + r.uri.getRawQuery());
		}
		int count = proc.getJSONArray("steps").length();
		JSONObject s = proc.getJSONArray("steps").getJSONObject(num - 1);
		JSONArray units = new JSONArray();
		for (int i = 0; i < s.getJSONArray("units").length(); i++) {
			units.put(metaUnit(s.getJSONArray("units").getInt(i)));
		}
		StringBuilder b = new StringBuilder("<p>").append(esc(s.getString("body"))).append("</p>");
		if (s.has("file")) {
			b.append("<p><a href=\"").append(SCHEMA).append("baby-webview/?fileUrl=").append(base(r)).append("policy/file/")
					.append(s.getString("file")).append("\">所需材料</a></p>");
		}
		if (s.has("tel")) {
			b.append("<p><a href=\"").append(SCHEMA).append("baby-tel/?tel=").append(s.getString("tel")).append("\">咨询电话 ")
					.append(s.getString("tel")).append("</a></p>");
		}
		if (s.has("map")) {
			JSONObject u = metaUnit(s.getInt("map"));
			b.append("<p><a href=\"").append(SCHEMA).append("baby-map/?title=").append(enc(u.getString("name"))).append("&amp;address=")
					.append(enc(u.getString("address"))).append("\">").append(esc(u.getString("name"))).append("</a></p>");
		}
		if (s.optBoolean("search")) {
			b.append("<p><a href=\"").append(SCHEMA).append("baby-search-unit/\">查询配偶所在地的办证单位</a></p>");
		}
		if (num < count) {
			b.append("<p><a href=\"").append(base(r)).append("policy/process?processId=").append(r.param("processId", ""))
					.append("&amp;count=").append(count).append("&amp;num=").append(num + 1).append("&amp;areaId=")
					.append(r.param("areaId", "")).append("\">下一步</a></p>");
		}
		return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + esc(s.getString("title"))
				+ "</title><script>/*@_HTML_META_START_" + new JSONObject().put("units", units) + "_HTML_META_END_@*/</script></head><body><h1>"
				+ esc(s.getString("title")) + "</h1>" + b + "</body></html>");
	}

	/** A unit of policy_units.json as the step meta gives it: its area id and the names of its province, city and district. */
	static JSONObject metaUnit(int id) throws Exception {
		JSONObject all = dataObject("policy_units.json");
		for (java.util.Iterator<String> it = all.keys(); it.hasNext();) {
			String areaId = it.next();
			JSONArray l = all.getJSONArray(areaId);
			for (int i = 0; i < l.length(); i++) {
				JSONObject u = l.getJSONObject(i);
				if (u.getInt("id") == id) {
					String region = areaId.length() >= 6 && !areaId.equals(cityOf(areaId)) ? areaName(areaId.substring(0, 6)) : "";
					return new JSONObject().put("id", String.valueOf(id)).put("areaId", areaId).put("name", u.getString("name"))
							.put("address", u.getString("address")).put("tel", u.getString("tel"))
							.put("pro", areaName(areaId.substring(0, 2) + "0000")).put("city", areaName(cityOf(areaId))).put("region", region);
				}
			}
		}
		throw new IllegalArgumentException("no unit " + id);
	}

	/** The www.portal.example pages of the policy entries. */
	static Reply portal(Req r) throws Exception {
		String title = dataObject("policy_process.json").getJSONObject("portal").optString(r.path);
		return title.isEmpty() ? Reply.status(404, "no page " + r.path) : page(title, "<p>" + esc(title) + "</p>");
	}
}
