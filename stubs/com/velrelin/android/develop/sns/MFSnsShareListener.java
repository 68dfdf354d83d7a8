package com.velrelin.android.develop.sns;

import android.content.Context;

/** Stand-in for the share SERVICE's listener; the Context given is the sharing Activity. */
public interface MFSnsShareListener {

	void onWeiXinSucceeded(Context context);

	void onWeiXinFriendsSucceeded(Context context);

	void onTencentWeiBoSucceeded(Context context);

	void onTencentQzoneSucceeded(Context context);

	void onTencentQQSucceeded(Context context);

	void onSucceeded(Context context);

	void onSinaSucceeded(Context context);

	void onRenrenSucceeded(Context context);

	void onPause(Context context);

	void onResume(Context context);

	void onFailed(Context context, String reason);
}
