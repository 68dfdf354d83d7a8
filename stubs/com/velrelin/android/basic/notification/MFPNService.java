package com.velrelin.android.basic.notification;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Mofang push SERVICE, which cannot be had: calls are only logged. */
public class MFPNService {

	public static void setPushStatus(Context context, boolean on) {
		Log.d("MFPNService", "push " + (on ? "on" : "off") + " (stand-in)");
	}

	public static void stopPushService(Context context) {
		Log.d("MFPNService", "push service stopped (stand-in)");
	}
}
