package cn.com.vallavio.common.android.common.utils;

/**
 * 字符串处理
 */
public class StringUtils {

	/** 去掉空格、制表符、回车与换行；null 返回 "" */
	public static String replaceBlank(String str) {
		return str == null ? "" : str.replaceAll("\\s", "");
	}
}
