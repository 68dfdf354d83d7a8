/*
 * Wraps the shared HTTP client so that callers get plain-string or JSON callbacks and a default
 * error toast. getString and both getJson overloads issue a GET with the given cache parameters.
 * Each forwards the client's success and failure callbacks to a caller-supplied handler. Failures
 * that the handler does not override go to exceptionHandler, which picks a toast by exception
 * type.
 */
package cn.com.vallavio.common.android.common.utils;

import android.content.Context;

import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.CacheParams;
import cn.com.pcgroup.android.framework.http.client.JsonHttpResponseHandler;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncDownloadUtils {

    /**
     * If the handler is null the request still runs, but its success and failure are dropped.
     */
    public static void getString(final Context context, String url, CacheParams cacheParams, final AsyncHttpHandler handler) {
        AsyncHttpClient.getHttpClientInstance().get(context, url,
                cacheParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        if (handler != null) {
                            handler.onSuccess(statusCode, content);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        if (handler != null) {
                            handler.onFailure(context, error, content);
                        }
                    }
                });
    }

    /**
     * Subclasses must implement onSuccess; onFailure can be overridden to replace the default
     * toast.
     */
    public abstract static class AsyncHttpHandler {

        public abstract void onSuccess(int statusCode, String content);

        public void onFailure(Context context, Throwable e, String response) {
            exceptionHandler(context, e);
        }
    }

    /**
     * Passes a null session id, so the request is sent without a Cookie header.
     */
    public static void getJson(final Context context, String url, CacheParams cacheParams, final JsonHttpHandler handler) {
        getJson(context, url,null, cacheParams, handler);
    }


    public static void getJson(final Context context, String url, String sessionId, CacheParams cacheParams, final JsonHttpHandler handler) {
        HashMap<String, String> headers = new HashMap<String, String>();
        // A null or empty session id adds no header. A session id of "abc" sends the header
        // "Cookie: common_session_id=abc".
        if (sessionId != null && sessionId.length() > 0) {
            headers.put("Cookie", "common_session_id=" + sessionId);
        }
        // The headers map is always passed, even when empty. The argument between headers and
        // cacheParams is passed as null.
        AsyncHttpClient.getHttpClientInstance().get(context, url, headers, null, cacheParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (handler != null) {
                    handler.onSuccess(statusCode, response);
                }
            }

            @Override
            public void onSuccess(int statsCode, JSONArray response) {
                // The array and string overrides call the parent implementation first, then
                // forward to the handler.
                super.onSuccess(statsCode, response);
                if (handler != null) {
                    handler.onSuccess(statsCode, response);
                }
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                super.onSuccess(statusCode, response);
                if (handler != null) {
                    handler.onSuccess(statusCode, response);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (handler != null) {
                    handler.onFailure(context, error, content);
                }
            }
        });
    }

    /**
     * Every onSuccess overload is a no-op, so a caller overrides only the shape it expects. A
     * response that arrives in a shape the caller did not override is silently ignored.
     */
    public static class JsonHttpHandler {
        public void onSuccess(int statusCode, JSONObject response) {

        }

        public void onSuccess(int statusCode, JSONArray response) {

        }

        public void onSuccess(int statusCode, String response) {

        }

        /**
         * By default a failure shows a toast chosen by exceptionHandler, using the context
         * captured by getJson.
         */
        public void onFailure(Context context, Throwable error, String content) {
            exceptionHandler(context, error);
        }
    }

    /**
     * Checks run in order with instanceof, so subclasses match too. For example, a
     * ConnectException is a SocketException and gets the network toast. A JSONException or any
     * unmatched type shows the load-failure toast, and a NullPointerException shows the
     * data-failure toast.
     */
    public static void exceptionHandler(Context context, Throwable error) {
        if (error instanceof JSONException) {
            ToastUtils.showLoadFailure(context);
        } else if (error instanceof NullPointerException) {
            ToastUtils.getDataFailure(context);
        } else if (error instanceof UnknownHostException) {
            ToastUtils.showNetworkException(context);
        } else if (error instanceof SocketException) {
            ToastUtils.showNetworkException(context);
        } else {
            ToastUtils.showLoadFailure(context);
        }
    }

}
