package com.velrelin.android.develop.sns;

/** Stand-in for the sign-in SERVICE's user: the stand-in makes up openId/accessToken per platform. */
public class MFSnsUser {

	private final String openId;
	private final String accessToken;

	MFSnsUser(int platform) {
		this.openId = "standin-openid-" + platform;
		this.accessToken = "standin-token-" + platform;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
