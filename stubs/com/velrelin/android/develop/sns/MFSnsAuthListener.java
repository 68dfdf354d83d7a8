package com.velrelin.android.develop.sns;

import android.content.Context;

/** Stand-in for the sign-in SERVICE's listener. */
public interface MFSnsAuthListener {

	void onSucceeded(Context context, MFSnsUser user);
}
