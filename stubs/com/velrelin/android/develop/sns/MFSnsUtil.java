package com.velrelin.android.develop.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stand-in for the sign-in/share SERVICE's helpers, which cannot be had: a platform signed in
 * through MFSnsSSOLogin is remembered as authorized in SharedPreferences; uploads and shares are
 * only logged. Platforms: 1 Sina Weibo, 2 Tencent Weibo, 3 QQ/QZone.
 */
public class MFSnsUtil {

	private static final String TAG = "MFSnsUtil";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mf_sns", Context.MODE_PRIVATE);
	}

	static void authorize(Context context, int platform) {
		prefs(context).edit().putBoolean("auth_" + platform, true).commit();
	}

	public static boolean isAuthorized(Context context, int platform) {
		return prefs(context).getBoolean("auth_" + platform, false);
	}

	/** The signed-in user of that platform, or null when it is not authorized. */
	public static MFSnsUser getOpenUser(Context context, int platform) {
		return isAuthorized(context, platform) ? new MFSnsUser(platform) : null;
	}

	/** Forgets the platform's sign-in; always succeeds. */
	public static boolean loginOut(Context context, int platform) {
		prefs(context).edit().remove("auth_" + platform).commit();
		return true;
	}

	public static void uploadToTecent(String content, String accessToken, String openId) {
		Log.d(TAG, "uploadToTecent (stand-in, not sent): " + content);
	}

	public static void uploadToSina(String content, String accessToken, String openId) {
		Log.d(TAG, "uploadToSina (stand-in, not sent): " + content);
	}

	public static void addShare(String content, String accessToken, String openId, String images,
			String title, String titleUrl, String comment) {
		Log.d(TAG, "addShare (stand-in, not sent): " + title + " " + titleUrl);
	}
}
