package com.velrelin.android.basic.config;

import android.content.Context;

import java.util.Map;

/** Stand-in for the online-config SERVICE's listener. */
public interface MFConfigListener {

	void onReceived(Context context, Map<String, String> receiveMap);

	void onFailed(Context context);

	void onChanged(Context context, Map<String, String> changedMap);
}
