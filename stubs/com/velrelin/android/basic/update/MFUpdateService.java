package com.velrelin.android.basic.update;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the Mofang update SERVICE, which cannot be had: no update check is made. */
public class MFUpdateService {

	public static void autoUpdate(Activity activity, int appNameRes, int iconRes) {
		Log.d("MFUpdateService", "no update service (stand-in)");
	}
}
