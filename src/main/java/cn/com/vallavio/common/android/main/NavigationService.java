/*
 * Loads the left menu from a JSON array stored as "left_menu.config" and turns each element into a
 * NavigationMenu with id, image URL, title, view protocol and URL. getLeftMenu reads the internal
 * copy first and turns to the copy in assets only when the internal text fails to parse as JSON.
 */
package cn.com.vallavio.common.android.main;

import android.content.Context;

import cn.com.vallavio.common.android.common.utils.InternalConfigUtil;
import cn.com.pcgroup.common.android.utils.ResourceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationService {

	/**
	 * 读取左侧菜单配置，解析失败时改用assets中的配置
	 */
	public static List<NavigationMenu> getLeftMenu(Context context) {
		List<NavigationMenu> leftMenus=null;
		try {
			String json=InternalConfigUtil.getStringByFile(context, "left_menu.config");
			// Missing or empty internal text leaves the result null without trying assets.
			if (json != null && !"".equals(json)) {
				JSONArray jsonArray=new JSONArray(json);
				leftMenus=parseJson(jsonArray);
			}

		} catch (IOException e) {
			e.printStackTrace();
			// An I/O failure returns null; the assets copy is not tried in this case.
			leftMenus=null;
		} catch (JSONException e) {
			e.printStackTrace();
			// The assets copy is parsed the same way; if it is empty or also fails to parse, the
			// method returns null.
			String json=ResourceUtils.geFileFromAssets(context, "left_menu.config");
			if (json != null && !"".equals(json)) {
				try {
					JSONArray jsonArray;
					jsonArray = new JSONArray(json);
					leftMenus=parseJson(jsonArray);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}

		return leftMenus;
	}

	/**
	 * Returns an empty list for an empty array and null only for a null array. Missing keys become
	 * 0 or empty strings through the opt getters.
	 */
	private static List<NavigationMenu> parseJson(JSONArray jsonArray) {
		List<NavigationMenu> leftMenus=null;
		if(jsonArray!=null){
			int len = jsonArray.length();
			leftMenus=new ArrayList<NavigationService.NavigationMenu>();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				NavigationMenu navigationMenu = new NavigationMenu();
				navigationMenu.setId(jsonObject.optInt("id"));
				navigationMenu.setImg(jsonObject.optString("img"));
				navigationMenu.setTitle(jsonObject.optString("title"));
				navigationMenu.setView(jsonObject.optString("view"));
				navigationMenu.setUrl(jsonObject.optString("url"));
				leftMenus.add(navigationMenu);
			}
		}
		return leftMenus;
	}

	/**
	 * Holder for one menu entry; its string getters return "" instead of null, so the adapter and
	 * the fragment can display and compare values without null checks.
	 */
	public static class NavigationMenu {

		private int id;
		private String img;
		private String title;
		private String view;
		private String url;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getImg() {
			return img == null ? "" : img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getTitle() {
			return title == null ? "" : title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getView() {
			return view == null ? "" : view;
		}

		public void setView(String view) {
			this.view = view;
		}

		public String getUrl() {
			return url == null ? "" : url;
		}

		public void setUrl(String url) {
			this.url = url;
		}


	}
}
