package com.velrelin.android.develop.sns;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the sign-in SERVICE's SSO login, which cannot be had: signing in succeeds at once
 * with a made-up user, and the platform is remembered as authorized.
 */
public class MFSnsSSOLogin {

	private int platform;

	public void SSOLogin(Activity activity, int platform, MFSnsAuthListener listener) {
		this.platform = platform;
		MFSnsUtil.authorize(activity, platform);
		if (listener != null) {
			listener.onSucceeded(activity, new MFSnsUser(platform));
		}
	}

	/** No SSO screen is opened, so no result is expected. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MFSnsSSOLogin", "onActivityResult " + requestCode + " (stand-in: ignored)");
	}

	/** Forgets the platform this login signed in to. */
	public void loginout(Activity activity) {
		MFSnsUtil.loginOut(activity, platform);
	}
}
