/*
 * Looks up the device's location by IP. getIpLocation downloads the reply on a new thread, strips
 * its callback wrapper, parses it into a LocationMsg and sends the result to a Handler, which
 * calls the listener back on the caller's thread. A null result reaches the listener as failured.
 * The Handler uses the no-argument constructor, so getIpLocation must run on a thread with a
 * Looper, such as the main thread.
 */
package cn.com.vallavio.common.android.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.LocationMsg;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class IPLocationUtil {

	/**
	 * Level codes appended to the lookup URL in getIpLocation; InitUtil.initLocation passes
	 * LOCATION_REGION.
	 */
	public static final String LOCATION_PROVNICE = "1";
	public static final String LOCATION_CITY = "2";
	public static final String LOCATION_REGION = "3";
	/**
	 * 
	 * @Description:(IP定位接口 no retry support.)
	 */
	public static void getIpLocation(final Context context,final String locationLevel, final IPLocationListener resultListener) {

		if(context != null) {
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg != null) {
						// The result travels as a Serializable under the key result, so a null
						// sent by senMessage arrives here as null and selects failured.
						LocationMsg result = (LocationMsg) msg.getData().get("result");
						if(resultListener != null ){
							if( result != null) {
								resultListener.successed(result);
							} else {
								resultListener.failured(); 
							}
						}
					}
				};
			};

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String json = GBKHttpUtil.invokeText(Interface.IP_LICATION+locationLevel);
						Log.d("iptag", "json = " + json);
						// Removing the leading IPCallBack wrapper and the trailing );} leaves the
						// bare payload for getIpResult.
						LocationMsg result = getIpResult(json.replace("if(window.IPCallBack) {IPCallBack(", "").replace(");}",""));
						senMessage(handler, result);
					} catch (IOException e) {
						senMessage(handler, null);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	//回调
	public interface IPLocationListener {
		void successed(LocationMsg result);
		void failured();
	}
	
	//发送消息
	private static void senMessage(Handler handler, LocationMsg result) {
		// A null result is still sent, which is how an IOException turns into a failured callback.
		if(handler != null) {
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putSerializable("result", result);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	//解析某下json, 返回LocationMsg对象,json为空,返回LocationMsg=null.
	private static LocationMsg getIpResult(String content) {
		// Null or empty content, and a reply starting with '[', fall through to the null result.
		LocationMsg locationMsg = null;
		if(content != null && !"".equals(content)) {
			// A reply starting with '{' goes through JSONObject; if that parse fails, the result
			// is null and there is no fallback. Any other reply goes through the comma split in
			// parseString.
			JsonTypeUtil.JSON_TYPE type = JsonTypeUtil.getJsonType(content);
			switch (type) {
			case JSON_OBJECT:
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					locationMsg = parseJsonObject(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case JSON_ERROR:
				locationMsg = parseString(content);
				break;
			default:
				break;
			}
		}
		return locationMsg;
	}
	
	//json 类型
	private static LocationMsg parseJsonObject(JSONObject jsonObject) {
		// optString yields an empty string for a missing key, so any parsed object gives a
		// LocationMsg whose absent fields are empty.
		LocationMsg locationMsg = null;
		if(jsonObject != null) {
			locationMsg = new LocationMsg();
			locationMsg.setLocationIp(jsonObject.optString("ip"))
			.setLocationProvince(jsonObject.optString("pro"))
			.setLocationCity(jsonObject.optString("city"))
			.setLocationRegion(jsonObject.optString("region"))
			.setLocationAddress(jsonObject.optString("addr"))
			.setLocationRegionNames(jsonObject.optString("regionNames"));
		}
		return locationMsg;
	}
	//错误字符串
	private static LocationMsg parseString(String content) {
		// Reads a non-JSON reply by dropping braces, splitting on commas and matching each piece
		// by the key text it contains. regionNames is tested before region because any piece
		// containing regionNames also contains region.
		LocationMsg locationMsg = null;
		
		if(content != null && !"".equals(content)) {
			String temp = content.replace("{", "").replace("}", "");
			String[] strarr = temp.split(",");
			if(strarr != null) {
				locationMsg = new LocationMsg();
				for(int i = 0, len = strarr.length;i< len;i++) {
					if(strarr[i] ==null || "".equals(strarr[i])) continue;
					Log.i("devtag", i+"---"+strarr[i]);
					if(strarr[i].contains("ip")) {
						locationMsg.setLocationIp(getStringValue(strarr[i]));
					} else if(strarr[i].contains("pro")) {
						locationMsg.setLocationProvince(getStringValue(strarr[i]));
					} else if(strarr[i].contains("city")) {
						locationMsg.setLocationCity(getStringValue(strarr[i]));
					} else if(strarr[i].contains("regionNames")) {
						locationMsg.setLocationRegionNames(getStringValue(strarr[i]));
					} else if(strarr[i].contains("region")) {
						locationMsg.setLocationRegion(getStringValue(strarr[i]));
					} else if(strarr[i].contains("addr")) {
						locationMsg.setLocationAddress(getStringValue(strarr[i]));
					}
				}
			}
		}
		return locationMsg;
	}
	//获取参数值
	private static String getStringValue(String info) {
		// Keeps only the text between the first and second colons, quotes included: the piece
		// "city":"A" gives "A" with its quotes. A piece with no colon gives an empty string.
		String value = "";
		if(info != null && !"".equals(info)) {
			if(info.contains(":")){
				String[] parts = info.split(":");
				if(parts != null && parts.length > 1) {
					value = parts[1];
				}
			}
		} 
		return value;
	}
}
