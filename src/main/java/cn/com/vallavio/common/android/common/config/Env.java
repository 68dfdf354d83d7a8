/*
 * Process-wide state shared through public static fields, with no locking. Startup code fills
 * these fields, and pages then read and change them directly. Until a field is assigned it holds
 * Java's default value of 0, false or null, so any code that runs before startup finishes sees
 * those defaults.
 */
package cn.com.vallavio.common.android.common.config;

import cn.com.pcgroup.android.framework.db.DBHelper;

import java.util.HashMap;

/**
 * 运行环境：启动时填写，各页面读写的全局状态
 */
public class Env {

	public static String POST_SOURCE;
	public static DBHelper dbHelper;

	/** 屏幕与应用包信息 */
	public static int screenWidth;
	public static int screenHeight;
	public static float density;
	public static String packageName;
	public static int versionCode;
	public static String versionName;
	public static HashMap<String, String> additionalHttpHeaders;

	/** 左右菜单尺寸 */
	public static int lefMenuOffset;
	public static int rightMenuOffset;
	public static int leftMenuHeight;

	public static String schema;
	public static String sdName;

	/** 运行状态 */
	public static boolean appRunning;
	public static boolean isFirstIn;
	public static boolean isFirstOpenLeftMenu;
	public static boolean isClickPolicy;
	public static boolean isInfoFirst;
	/**
	 * Held as a String, unlike the boolean flags around it.
	 */
	public static String isImpPolicy;
	public static boolean isPushPolicy;
	public static boolean isSaveFlow;
	public static String INSTALLATION_SOURCE;

	/** 户籍地与定位 */
	public static String CENSUS_ADDR;
	public static String CENSUS_CITY;
	public static String CENSUS_ID_PRO;
	public static String CENSUS_ID_CITY;
	public static String CENSUS_ID_REGION;
	public static String CENSUS_ID_STREET;
	public static String CENSUS_ID_COMMITTEE;
	public static String CENSUS_ID_LAST;
	public static String LOCATION_CITY;
}
