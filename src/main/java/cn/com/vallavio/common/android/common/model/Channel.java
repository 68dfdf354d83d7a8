/*
 * Loads the channel list stored in the local "channel.config" file and tells whether a given id is
 * the home channel. getChannels reads the file through InternalConfigUtil as a JSON object and
 * passes it to parseJsonObj. parseJsonObj builds one Channel per entry of the "channels" array,
 * taking each entry's "id" and "title". The result is null when the file yields no object, when
 * reading throws IOException, or when the array is absent.
 */
package cn.com.vallavio.common.android.common.model;

import android.content.Context;

import cn.com.vallavio.common.android.common.utils.InternalConfigUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Channel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Only the exact string "1" is the home channel; "01" or " 1" are not.
	 */
	private static final String HOME_CHANNELID = "1";
	private String channelId;
	private String channelName;
	/**
	 * 检查是否是首页频道
	 * @param channelId
	 * @return	true-是首页频道
	 */
	public static boolean isHomeChannel(String channelId) {
		boolean isHomeChannel = false;
		// A null or empty id returns false before any comparison.
		if (channelId != null && !"".equals(channelId)) {
			if (channelId.equals(HOME_CHANNELID)) {
				isHomeChannel = true;
			}
		}
		
		return isHomeChannel;
	}
	/**
	 * 获取本地存储的频道列表
	 * @param context
	 * @return	所有频道的列表
	 */
	public static List<Channel> getChannels(Context context) {
		List<Channel> channelList = null;
		try {
			JSONObject obj = InternalConfigUtil.getJsonObjectByFile(context, "channel.config");
			if (obj != null) {
				channelList = parseJsonObj(obj);
			}
		} catch (IOException e) {
			e.printStackTrace();
			channelList = null;
		}
		
		return channelList;
	}
	/* 将JSON格式的数据转换成列表 */
	private static List<Channel> parseJsonObj(JSONObject jsonObject) {
		List<Channel> channels = null;
		if (jsonObject != null) {
			JSONArray channelArray = jsonObject.optJSONArray("channels");
			if (channelArray != null) {
				int channelCount = channelArray.length();
				// An existing but empty "channels" array gives an empty list, unlike the null
				// returned when the array is missing.
				channels = new ArrayList<Channel>();
				for (int i = 0; i < channelCount; i++) {
					Channel channel = new Channel();
					channel.setChannelId(channelArray.optJSONObject(i).optString("id"));
					channel.setChannelName(channelArray.optJSONObject(i).optString("title"));
					channels.add(channel);
				}
			}
		}
		
		return channels;
	}
	
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
}
