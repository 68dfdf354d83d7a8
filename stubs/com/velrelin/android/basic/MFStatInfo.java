package com.velrelin.android.basic;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's device-info store. The stand-in collects no device data (no
 * carrier), so only what Mofang notes here is found.
 */
public class MFStatInfo {

	private static final Map<String, String> INFO = new HashMap<String, String>();

	static synchronized void putString(String key, String value) {
		INFO.put(key, value);
	}

	public static synchronized String getString(String key, String def) {
		String value = INFO.get(key);
		return value != null ? value : def;
	}
}
