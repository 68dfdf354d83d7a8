/*
 * Callback for fetched data with the same three onSuccess forms as the cache listener, plus
 * onFailure carrying an exception and an error message.
 */
package cn.com.vallavio.common.android.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All bodies are empty, so callbacks that are not overridden do nothing.
 */
public abstract class GetDataListener{
    /**
     * 读取缓存时，若内容为jsonArray，则调用此方法
     * @param arr
     */
    public void onSuccess(JSONArray arr){};
    /**
     * 读取缓存时，若内容为jsonObject，则调用此方法
     * @param jo
     */
    public void onSuccess(JSONObject jo){};
    /**
     * 	如果缓存的数据既不是JSONObject也不是JSONArray格式，则会以字符串格式返回给开发人员
     * 	@param content
     */
    public void onSuccess(String content){};
    /**
     * 无缓存也无网络时显示异常页面
     */
    public void onFailure(Exception e, String error){};
}
