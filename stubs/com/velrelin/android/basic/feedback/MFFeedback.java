package com.velrelin.android.basic.feedback;

/** Stand-in for the feedback SERVICE's message: userType 0 = from the user, 1 = reply from the team; timestamp in epoch seconds. */
public class MFFeedback {

	private final String content;
	private int userType;
	private String timestamp;

	public MFFeedback(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
