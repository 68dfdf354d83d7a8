package localserver;

import localserver.ContentServer.Reply;
import localserver.ContentServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static localserver.ContentServer.dataArray;
import static localserver.ContentServer.dataObject;
import static localserver.ContentServer.route;

/**
 * Routes of the replacement content server for the unit jobs: the certificate-issuing units of an
 * area, and the reports (policy start date, a missing unit, corrections) it keeps, answering each
 * with its feedback ids, which the complete page lists back.
 */
class UnitRoutes {

	/** Every report received, its feedback id being its index + 1. */
	static final List<JSONObject> FEEDBACK = new ArrayList<JSONObject>();

	static void register() {
		route("/policy/unit/", UnitRoutes::units);
		route("/policy/alone", UnitRoutes::startDate);
		route("/policy/certificate", UnitRoutes::supplement);
		route("/policy/correction", UnitRoutes::correction);
		route("/policy/complete", UnitRoutes::complete);
	}

	/** policy-query-unit + area id: the units of its city, district, street and community. */
	static Reply units(Req r) throws Exception {
		String id = r.tail("/policy/unit/");
		JSONObject all = dataObject("policy_units.json");
		boolean district = id.length() >= 6 && !id.equals(PolicyRoutes.cityOf(id));
		return Reply.json(new JSONObject().put("city", list(all, PolicyRoutes.cityOf(id)))
				.put("district", list(all, district ? id.substring(0, 6) : null))
				.put("street", list(all, id.length() >= 8 ? id.substring(0, 8) : null))
				.put("community", list(all, id.length() >= 10 ? id.substring(0, 10) : null)));
	}

	static JSONArray list(JSONObject all, String areaId) {
		JSONArray l = areaId == null ? null : all.optJSONArray(areaId);
		return l == null ? new JSONArray() : l;
	}

	static boolean knownAccount(String id) throws Exception {
		JSONArray accounts = dataArray("accounts.json");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).getString("userId").equals(id)) {
				return true;
			}
		}
		for (JSONObject a : StartRoutes.BOUND.values()) {
			if (a.getString("userId").equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** Keeps a report and gives its feedback id. */
	static String keep(JSONObject report) {
		synchronized (FEEDBACK) {
			FEEDBACK.add(report);
			return String.valueOf(FEEDBACK.size());
		}
	}

	static Reply answer(boolean ok, Object okResult, Object failResult, String msg, String ids) throws Exception {
		return Reply.json(new JSONObject().put("result", ok ? okResult : failResult).put("msg", msg).put("feedbackids", ids));
	}

	/** policy-alone-seconde-pregnancy: accountId, areaId, date (yyyy-MM-dd) of an area not in force yet. */
	static Reply startDate(Req r) throws Exception {
		String account = r.param("accountId", ""), areaId = r.param("areaId", ""), date = r.param("date", "");
		JSONObject area = PolicyRoutes.area(areaId);
		String refusal = !knownAccount(account) ? "请先登录" : !date.matches("\\d{4}-\\d{2}-\\d{2}") ? "请选择实施时间"
				: area != null && area.getInt("imp") == 1 ? "该地区已实施单独二胎政策" : null;
		if (refusal != null) {
			return answer(false, "1", "0", refusal, "");
		}
		String id = keep(new JSONObject().put("accountId", account).put("kind", "实施时间").put("areaId", areaId).put("text", date));
		return answer(true, "1", "0", "提交成功", id);
	}

	/** policy-certificate-address: accountId, type 1, units [{id,areaId,address,name,tel}] not yet known. */
	static Reply supplement(Req r) throws Exception {
		String account = r.param("accountId", "");
		JSONArray units = new JSONArray(r.param("units", "[]"));
		String refusal = !knownAccount(account) ? "请先登录" : units.length() == 0 ? "请填写单位信息" : null;
		for (int i = 0; refusal == null && i < units.length(); i++) {
			JSONObject u = units.getJSONObject(i);
			if (u.optString("name").isEmpty() || u.optString("address").isEmpty() || u.optString("tel").isEmpty()) {
				refusal = "单位信息不完整";
			} else if (knownUnit(u.getString("name"))) {
				refusal = "该单位已收录，感谢您的补充";
			}
		}
		if (refusal != null) {
			return answer(false, "1", "0", refusal, "");
		}
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < units.length(); i++) {
			JSONObject u = units.getJSONObject(i);
			ids.append(i > 0 ? "," : "").append(keep(new JSONObject().put("accountId", account).put("kind", "补充单位")
					.put("areaId", u.getString("areaId")).put("text", u.getString("name") + " " + u.getString("address") + " " + u.getString("tel"))));
		}
		return answer(true, "1", "0", "提交成功", ids.toString());
	}

	/** A unit of that name among the known units. */
	static boolean knownUnit(String name) throws Exception {
		JSONObject all = dataObject("policy_units.json");
		for (java.util.Iterator<String> it = all.keys(); it.hasNext();) {
			JSONArray l = all.getJSONArray(it.next());
			for (int i = 0; i < l.length(); i++) {
				if (l.getJSONObject(i).getString("name").equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/** POLICY_CORRECTION: accountId, type 2, other, units [{id,areaId,address,name,tel}]; result 1 = kept. */
	static Reply correction(Req r) throws Exception {
		String account = r.param("accountId", "");
		JSONArray units = new JSONArray(r.param("units", "[]"));
		if (!knownAccount(account) || (units.length() == 0 && r.param("other", "").isEmpty())) {
			return answer(false, 1, 0, !knownAccount(account) ? "请先登录" : "请填写纠错内容", "");
		}
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < units.length(); i++) {
			JSONObject u = units.getJSONObject(i);
			ids.append(i > 0 ? "," : "").append(keep(new JSONObject().put("accountId", account).put("kind", "纠错").put("areaId", u.optString("areaId"))
					.put("text", u.optString("id") + " " + u.optString("name") + " " + u.optString("address") + " " + u.optString("tel"))));
		}
		if (!r.param("other", "").isEmpty()) {
			ids.append(ids.length() > 0 ? "," : "").append(keep(new JSONObject().put("accountId", account).put("kind", "其他补充")
					.put("areaId", "").put("text", r.param("other", ""))));
		}
		return answer(true, 1, 0, "提交成功", ids.toString());
	}

	/**
	 * POLICY_COMPLETE / policy-complete accountId=&feedbackids=: lists the account's reports and links to
	 * commit-message x=1; x=0 when an id is not one of the account's reports.
	 */
	static Reply complete(Req r) throws Exception {
		String account = r.param("accountId", "");
		StringBuilder b = new StringBuilder("<ul>");
		boolean ok = !r.param("feedbackids", "").isEmpty();
		for (String id : r.param("feedbackids", "").split(",")) {
			JSONObject f = null;
			synchronized (FEEDBACK) {
				int n = id.matches("\\d+") ? Integer.parseInt(id) : 0;
				f = n >= 1 && n <= FEEDBACK.size() ? FEEDBACK.get(n - 1) : null;
			}
			if (f == null || !f.getString("accountId").equals(account)) {
				ok = false;
			} else {
				b.append("<li id=\"feedback-").append(id).append("\" data-area=\"").append(f.getString("areaId")).append("\">").append(PolicyRoutes.esc(f.getString("kind") + "：" + f.getString("text")))
						.append("</li>");
			}
		}
		b.append("</ul>").append(ok ? "<p>请留下联系方式，以便我们寄送奖品。</p>" : "<p>没有找到这次提交。</p>")
				.append("<p><a id=\"commit\" href=\"pcaction://commit-message?x=").append(ok ? 1 : 0).append("\">提交</a></p>");
		return PolicyRoutes.page("完善个人信息", b.toString());
	}
}
