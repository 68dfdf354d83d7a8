package cn.com.pcgroup.common.android.utils;

import android.util.Log;

/** Stand-in for the pcgroup common utils' logger. */
public class Logs {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
