/*
 * Global counter ids and the server URL configuration, held in mutable static fields. The counter
 * ids stay 0 until they are assigned elsewhere. getUrl looks keys up in the current URL map, which
 * setUrlConfigMap swaps out as a whole.
 */
package cn.com.vallavio.common.android.common.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用配置：计数器id（由SecondBirthApplication赋值）与线上URL配置（app.config）
 */
public class Config {

	/** 左侧菜单 */
	public static int LEFT_POLICY;
	public static int LEFT_INFORMATION;
	public static int LEFT_PEDIA;
	public static int LEFT_EVENT;
	public static int LEFT_COLLECT;
	public static int LEFT_SETUP;

	/** 信息查询(政策法规) */
	public static int POLICY_LOCATION;
	public static int POLICY_QUERY;
	public static int POLICY_TIME;
	public static int POLICY_SUPPLY;
	public static int POLICY_AWARD;
	public static int POLICY_PROCESS;
	public static int POLICY_BULLETIN;
	public static int POLICY_ACCREDITATION;
	public static int POLICY_DATA;
	public static int POLICY_SPOUSE;
	public static int POLICY_TEL;
	public static int POLICY_MAP;
	public static int POLICY_CORRECT;

	/** 信息查询(信息解答) */
	public static int INFORMATION_ARTICLE;
	public static int POST_ARTICLE;

	/** 评论 */
	public static int COMMENT_SUCCESS;
	public static int COMMENT_READ;

	/** 通用 */
	public static int SHARE;
	public static int PEDIA_ARTICLE;

	/** 不做自动更新的市场 */
	public static List<String> filtMarkets;

	private static Map<String, String> urlConfigMap = new HashMap<String, String>();

	/**
	 * 替换线上URL配置；null（配置解析失败）时保留原有配置
	 */
	public static void setUrlConfigMap(Map<String, String> map) {
		if (map != null) {
			// The new map replaces the old one rather than being merged into it, so any key
			// missing from the new map is gone afterwards.
			urlConfigMap = map;
		}
	}

	/**
	 * 配置中的相对地址以 Interface.SERVER 为基址
	 */
	public static String getUrl(String key) {
		String url = urlConfigMap.get(key);
		// Any value that starts with "http", including "https", is returned unchanged; "info/list"
		// becomes Interface.SERVER + "info/list", read at call time. A missing key returns null.
		if (url != null && !url.startsWith("http")) {
			url = Interface.SERVER + url;
		}
		return url;
	}
}
