package localserver;

import localserver.ContentServer.Reply;
import localserver.ContentServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static localserver.ContentServer.dataArray;
import static localserver.ContentServer.dataObject;
import static localserver.ContentServer.route;

/** Routes of the replacement content server for the start jobs: menu, channels, areas, pedia, IP, counters, sign-in. */
class StartRoutes {

	/** Counter id -> times received. */
	static final Map<String, Integer> COUNTS = new TreeMap<String, Integer>();
	/** Accounts made by binding a platform user no account knew (openId -> account). */
	static final Map<String, JSONObject> BOUND = new ConcurrentHashMap<String, JSONObject>();
	/** Signed-in sessions (sessionId -> account), for routes that need the caller's account. */
	static final Map<String, JSONObject> SESSIONS = new ConcurrentHashMap<String, JSONObject>();

	static void register() {
		route("/app/left_menu", r -> Reply.json(dataArray("left_menu.json")));
		route("/info/channels", r -> Reply.json(dataObject("channels.json")));
		route("/area/first", r -> Reply.json(dataObject("areas.json")));
		route("/area/last/", r -> {
			JSONArray streets = dataObject("streets.json").optJSONArray(r.tail("/area/last/"));
			return Reply.json(new JSONObject().put("nodes", streets == null ? new JSONArray() : streets));
		});
		route("/pedia/list", r -> Reply.json(dataObject("pedia.json")));
		route("/policy/isimp/", r -> {
			JSONObject area = dataObject("policy_areas.json").optJSONObject(r.tail("/policy/isimp/"));
			return Reply.json(new JSONObject().put("text", area == null ? "" : area.optString("text")));
		});
		route("/ip/location", StartRoutes::ipLocation);
		route("/counter/", r -> {
			synchronized (COUNTS) {
				if ("POST".equals(r.method)) {
					String id = r.tail("/counter/");
					COUNTS.put(id, COUNTS.containsKey(id) ? COUNTS.get(id) + 1 : 1);
				}
				return Reply.json(new JSONObject(COUNTS));
			}
		});
		route("/account/login", StartRoutes::login);
		route("/account/bind", StartRoutes::bind);
	}

	/** JSONP answer, GBK, naming the area of the caller's IP down to the asked level (1 province, 2 city, 3 region). */
	static Reply ipLocation(Req r) throws Exception {
		JSONObject ips = dataObject("ip.json");
		String ip = r.remoteIp;
		JSONArray ids = ips.has(ip) ? ips.getJSONArray(ip) : ips.getJSONArray("default");
		int level = Math.max(1, Math.min(3, r.intParam("level", 3)));
		String[] names = new String[3];
		JSONArray nodes = dataObject("areas.json").getJSONArray("nodes");
		for (int l = 0; l < 3 && nodes != null; l++) {
			JSONArray next = null;
			for (int i = 0; i < nodes.length(); i++) {
				JSONObject n = nodes.getJSONObject(i);
				if (n.getString("id").equals(ids.getString(l))) {
					names[l] = n.getString("name");
					next = n.optJSONArray("nodes");
				}
			}
			nodes = next;
		}
		JSONObject o = new JSONObject().put("ip", ip).put("pro", names[0]).put("city", level >= 2 ? names[1] : "")
				.put("region", level >= 3 ? names[2] : "").put("regionNames", "")
				.put("addr", names[0] + (level >= 2 ? names[1] : "") + (level >= 3 ? names[2] : ""));
		return Reply.text("if(window.IPCallBack) {IPCallBack(" + o + ");}", "text/javascript", "GBK");
	}

	static Reply login(Req r) throws Exception {
		JSONArray accounts = dataArray("accounts.json");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.getJSONObject(i);
			if (a.getString("username").equals(r.param("username", "")) && a.getString("password").equals(r.param("password", ""))) {
				return signedIn(a);
			}
		}
		return Reply.json(new JSONObject().put("status", -1).put("msg", "用户名或密码错误"));
	}

	/** The account bound to this platform user, or a new one bound to it. */
	static Reply bind(Req r) throws Exception {
		String type = r.param("type", ""), openId = r.param("openId", "");
		if (openId.isEmpty()) {
			return Reply.json(new JSONObject().put("status", -2).put("msg", "授权信息无效"));
		}
		JSONArray accounts = dataArray("accounts.json");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.getJSONObject(i);
			if (openId.equals(a.getJSONObject("binds").optString(type))) {
				return signedIn(a);
			}
		}
		JSONObject made = BOUND.get(type + "/" + openId);
		if (made == null) {
			String id = String.valueOf(2000 + BOUND.size() + 1);
			made = new JSONObject().put("userId", id).put("username", "sns" + id).put("displayName", "网友" + id).put("photoUrl", "");
			BOUND.put(type + "/" + openId, made);
		}
		return signedIn(made);
	}

	static Reply signedIn(JSONObject a) throws Exception {
		JSONObject account = new JSONObject().put("userId", a.getString("userId")).put("username", a.getString("username"))
				.put("displayName", a.getString("displayName")).put("photoUrl", a.optString("photoUrl"))
				.put("sessionId", UUID.randomUUID().toString());
		SESSIONS.put(account.getString("sessionId"), account);
		return Reply.json(new JSONObject().put("status", 0).put("account", account));
	}
}
