package com.velrelin.android.basic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Mofang analytics SERVICE, which cannot be had: nothing is collected or sent,
 * calls are only logged. getDevId gives a stable id kept in SharedPreferences.
 */
public class Mofang {

	public static void onResume(Context context, String pageName) {
		LogUtils.writeLog("onResume " + pageName);
	}

	public static void onPause(Context context) {
		LogUtils.writeLog("onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		LogUtils.writeLog("onEvent " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId) {
		LogUtils.writeLog("onEvent " + eventId);
	}

	/** A random id made on first use and kept in the "mofang" preferences. */
	public static synchronized String getDevId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("mofang", Context.MODE_PRIVATE);
		String id = prefs.getString("dev_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("dev_id", id).commit();
		}
		MFStatInfo.putString("dev_id", id);
		return id;
	}

	public static void enableCrashCollector(Context context) {
		LogUtils.writeLog("enableCrashCollector (stand-in: nothing collected)");
	}

	public static void sendDataByService(Context context) {
		LogUtils.writeLog("sendDataByService (stand-in: nothing to send)");
	}
}
