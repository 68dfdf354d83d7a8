package com.velrelin.android.develop.sns;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the share SERVICE, which cannot be had: nothing is posted anywhere; the share is
 * logged and reported as succeeded, with the Activity it was given.
 */
public class MFSnsService {

	public static void share(Activity activity, MFSnsShareContent content, MFSnsShareListener listener) {
		Log.d("MFSnsService", "share (stand-in, not sent): " + content.title + " " + content.url);
		if (listener != null) {
			listener.onSucceeded(activity);
		}
	}
}
