package cn.com.pcgroup.android.framework.http.client;

/**
 * Stand-in for the pcgroup framework's response callback. AsyncHttpClient calls it on the main
 * thread; the base callbacks do nothing, except that onFailure(Throwable, String) hands on to
 * onFailure(Throwable).
 */
public class AsyncHttpResponseHandler {

	public void onSuccess(int statusCode, String content) {
	}

	public void onFailure(Throwable error) {
	}

	public void onFailure(Throwable error, String content) {
		onFailure(error);
	}

	/** After either outcome. */
	public void onFinish() {
	}

	/** Delivers a 2xx body; JsonHttpResponseHandler parses it first. */
	void sendSuccess(int statusCode, String content) {
		onSuccess(statusCode, content);
	}
}
