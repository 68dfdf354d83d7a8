package com.velrelin.android.basic.config;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the online-config SERVICE, which cannot be had: there is no config server, so
 * updateConfig reports onFailed and no config JSON is ever pushed to the OnReceiveJson.
 */
public class MFConfigService {

	/** Receives the raw config JSON from the server. */
	public interface OnReceiveJson {
		void onReceive(String json);
	}

	private static MFConfigService instance;
	private OnReceiveJson onReceiveJson;

	public static synchronized MFConfigService getInstance() {
		if (instance == null) {
			instance = new MFConfigService();
		}
		return instance;
	}

	public void setOnReceiveJSON(OnReceiveJson onReceiveJson) {
		this.onReceiveJson = onReceiveJson;
	}

	public void updateConfig(Context context, MFConfigListener listener) {
		Log.d("MFConfigService", "no config server (stand-in)");
		if (listener != null) {
			listener.onFailed(context);
		}
	}
}
