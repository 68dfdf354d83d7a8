package cn.com.pcgroup.android.framework.http.client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the pcgroup framework's JSON callback: the trimmed body goes to
 * onSuccess(int, JSONObject) or onSuccess(int, JSONArray), other text to onSuccess(int, String),
 * and a body that does not parse to onFailure(JSONException, body).
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	public void onSuccess(int statusCode, JSONObject response) {
	}

	public void onSuccess(int statusCode, JSONArray response) {
	}

	@Override
	void sendSuccess(int statusCode, String content) {
		String body = content == null ? "" : content.trim();
		try {
			if (body.startsWith("{")) {
				onSuccess(statusCode, new JSONObject(body));
			} else if (body.startsWith("[")) {
				onSuccess(statusCode, new JSONArray(body));
			} else {
				onSuccess(statusCode, content);
			}
		} catch (JSONException e) {
			onFailure(e, content);
		}
	}
}
