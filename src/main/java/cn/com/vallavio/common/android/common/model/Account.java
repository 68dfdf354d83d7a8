/*
 * Holds a logged-in account's five string fields and converts them to and from JSON under the same
 * five keys, so the output of toJson can be passed back to parse.
 */
package cn.com.vallavio.common.android.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录账号。服务器登录/绑定接口返回的 "account" 对象，AccountUtils 也以同样的 JSON 形式保存它。
 */
public class Account {
	private String userId;
	private String username;
	private String displayName;
	private String sessionId;
	private String photoUrl;

	/**
	 * 由 {"userId","username","displayName","sessionId","photoUrl"} 构造；缺少的键为 null。
	 */
	public static Account parse(JSONObject json) {
		Account account = new Account();
		// optString with a null fallback keeps an absent key as null instead of substituting a
		// default text.
		account.userId = json.optString("userId", null);
		account.username = json.optString("username", null);
		account.displayName = json.optString("displayName", null);
		account.sessionId = json.optString("sessionId", null);
		account.photoUrl = json.optString("photoUrl", null);
		return account;
	}

	/** 与 parse 相反，供保存登录状态 */
	public JSONObject toJson() throws JSONException {
		// org.json's put with a null value removes the key, so null fields are left out of the
		// JSON and come back as null from parse.
		return new JSONObject().put("userId", userId).put("username", username)
				.put("displayName", displayName).put("sessionId", sessionId)
				.put("photoUrl", photoUrl);
	}

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}
}
