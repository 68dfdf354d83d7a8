package com.velrelin.android.basic;

import android.content.Context;

/** Stand-in for the Mofang analytics SERVICE's send alarm: there is nothing to send, so nothing is scheduled. */
public class MofangAlarm {

	public static void startMofangAlarm(Context context) {
		LogUtils.writeLog("startMofangAlarm (stand-in: nothing scheduled)");
	}
}
