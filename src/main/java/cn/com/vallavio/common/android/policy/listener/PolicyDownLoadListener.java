/*
 * Result callback: onSuccess receives a JSONObject response, and onFailure receives the Throwable.
 */
package cn.com.vallavio.common.android.policy.listener;

import org.json.JSONObject;

public interface PolicyDownLoadListener {
    void onSuccess(JSONObject response);
    void onFailure(Throwable error);
}
