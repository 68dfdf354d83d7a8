/*
 * Parses focus images from a JSON array and joins the pinned and regular lists into one display
 * order.
 */
package cn.com.vallavio.common.android.common.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯栏目的焦点图。JSON: {"id","title","image","url"(点击跳转地址)}
 */
public class InfoFocus {
	public static final String KEY_ID = "id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_URL = "url";

	private String id;
	private String title;
	private String image;
	private String toUri;

	/**
	 * 解析焦点图数组; null 数组返回 null, 不是对象的元素跳过。
	 */
	public static List<InfoFocus> parseInfoFocus(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<InfoFocus> list = new ArrayList<InfoFocus>();
		for (int i = 0; i < array.length(); i++) {
			// Entries that are not objects are skipped, so a position in the returned list need
			// not match the index in the array.
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				InfoFocus focus = new InfoFocus();
				focus.id = obj.optString(KEY_ID);
				focus.title = obj.optString(KEY_TITLE);
				focus.image = obj.optString(KEY_IMAGE);
				focus.toUri = obj.optString(KEY_URL);
				list.add(focus);
			}
		}
		return list;
	}

	/**
	 * 置顶焦点图排在前面, 其后是普通焦点图; 两者都为 null 时返回 null。
	 */
	public static List<InfoFocus> mergeInfoFocus(List<InfoFocus> focus, List<InfoFocus> topFocus) {
		// For example, topFocus [A] and focus [B, C] give [A, B, C]. With only one list present
		// the result is a new copy of it. The input lists are never modified.
		if (focus == null && topFocus == null) {
			return null;
		}
		List<InfoFocus> list = new ArrayList<InfoFocus>();
		if (topFocus != null) {
			list.addAll(topFocus);
		}
		if (focus != null) {
			list.addAll(focus);
		}
		return list;
	}

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getImage() {
		return image;
	}
	public String getToUri() {
		return toUri;
	}
}
