/*
 * Callback for reading cached data, with one onSuccess overload each for a JSON object, a JSON
 * array or plain text, plus onDeal and onFailure for the cases without usable cache.
 */
package cn.com.vallavio.common.android.common.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every default body only writes a debug line under the devtag tag, so a subclass overrides just
 * the callbacks it handles.
 */
public abstract class GetCacheDataListener {
	/**
	 * 读取缓存时，若内容为jsonObject，则调用此方法
	 * 
	 * @param jo
	 */
	public void onSuccess(JSONObject jo) {
		Log.d("devtag", "读取到缓存为JSONObject格式");
	};

	/**
	 * 读取缓存时，若内容为jsonArray，则调用此方法
	 * 
	 * @param arr
	 */
	public void onSuccess(JSONArray arr) {
		Log.d("devtag", "读取缓存为JSONArray格式");
	};

	/**
	 * 如果缓存的数据既不是JSONObject也不是JSONArray格式，则会以字符串格式返回给开发人员
	 * 
	 * @param content
	 */
	public void onSuccess(String content) {
		Log.d("devtag", "读取缓存为String格式");
	};

	/**
	 * 无缓存但有网络，或缓存解析出错时执行，提醒开发人员自己去下载.
	 */
	public void onDeal() {
		Log.d("devtag", "无缓存但是有网络,或者有缓存但是在生成JSONObject和JSONArray时出错，此时应该执行自己的下载方法");
	};
	
	/**
	 * 无缓存且无网络时显示异常页面
	 */
	public void onFailure() {
		Log.d("devtag", "无缓存且无网络时显示异常页面");
	};

}
