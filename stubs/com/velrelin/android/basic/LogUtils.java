package com.velrelin.android.basic;

import android.util.Log;

/** Stand-in for the analytics SDK's debug log: writes to logcat. */
public class LogUtils {

	public static void writeLog(String msg) {
		Log.d("Mofang", msg);
	}
}
