/*
 * Sends a fire-and-forget POST to increment a server-side counter, with the counter id appended to
 * the counter URL. The outcome is only logged, so callers get no result or error back.
 */
package cn.com.vallavio.common.android.common.utils;

import android.util.Log;

import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;

public class CountUtils {
    private static final String TAG = "CountUtils";

    /**
     * 异步发送计数请求
     *
     * @param counterId
     */
    public static void incCounterAsyn(final int counterId) {
        Log.d(TAG, "计数器url = " + Interface.APP_COUNTER + counterId);
        // The id is appended as text: an id of 42 posts to the APP_COUNTER value followed by "42".
        // The same URL is logged just above.
        AsyncHttpClient.getHttpClientInstance().post(Interface.APP_COUNTER + counterId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Log.v(TAG, "Send count request success: " + counterId);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // If the error has no message, this logs the text "null". The id is logged so a
                // failed counter can be identified.
                Log.v(TAG, "error: " + error.getMessage());
                Log.v(TAG, "content: " + content);
                Log.v(TAG, "Send count request fail: " + counterId);
            }
        });
    }

}
