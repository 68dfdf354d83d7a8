package com.velrelin.android.develop.sns;

/** Stand-in for the sign-in/share SDK's key holder: the app's platform keys, set at start-up. */
public class MFSnsConfig {

	public static String CONSUMER_KEY_SINA;
	public static String CONSUMER_REDIRECT_URL_SINA;
	public static String CONSUMER_KEY_TECENT;
	public static String CONSUMER_REDIRECT_URL_TECENT;
	public static String CONSUMER_KEY_QZONE;
	public static String CONSUMER_REDIRECT_URL_QZONE;
	public static String CONSUMER_WEIXIN_APPID;
}
