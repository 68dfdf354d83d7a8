package com.velrelin.android.basic.notification;

import android.content.Context;

/** Stand-in for the push SDK's preference helper: the private SharedPreferences named file. */
public class MFPreferencesUtils {

	public static void setPreferences(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getPreference(Context context, String file, String key, String def) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
	}
}
