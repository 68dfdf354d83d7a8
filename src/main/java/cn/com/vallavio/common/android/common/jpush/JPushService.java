/*
 * Turns a JPush custom message into one system notification. onNotificationReceive wraps the text
 * in braces and parses it into a JPushData. pushToClientMessage then checks the user's push
 * setting and the required fields. It picks a target Intent by message type and posts the
 * notification under a fixed id. The notification objects and the message type live in static
 * fields shared by all calls, and each delivery overwrites them. Separate helpers store and read
 * two message ids in preferences.
 */
package cn.com.vallavio.common.android.common.jpush;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.model.JPushData;
import cn.com.vallavio.common.android.common.utils.InitUtil;
import cn.com.vallavio.common.android.common.utils.JsonTypeUtil;
import cn.com.vallavio.common.android.common.utils.LocationUtil;
import cn.com.vallavio.common.android.common.utils.SettingSaveUtil;
import cn.com.vallavio.common.android.common.utils.URIUtils;
import cn.com.vallavio.common.android.main.LauncherActivity;
import cn.com.pcgroup.common.android.utils.AppUtils;
import cn.jpush.android.api.JPushInterface;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.notification.MFPreferencesUtils;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushService {
	// 通知栏
	private static final int NOTIFICATION_ID = 0x00000064;
	private static NotificationManager messageNotificationManager;
	private static NotificationCompat.Builder messageNotification;
	private static Intent messageIntent;
	private static PendingIntent messagePendingIntent;
	
	private static final String TAG = "JPush";
	/**
	 * onNotificationReceive sets this to true on every incoming message, so the debug logs below
	 * run from then on.
	 */
	private static boolean DEBUG;
	private static NotificationCompat.BigTextStyle bitTextStyle;
	
	private static String MESSAGE_TYPE;
	public static final String MESSAGE_TXT = "1";   //纯消息
	public static final String MESSAGE_EVENT = "2"; //URI消息
	
	/**
	 * 设置 DEBUG模式
	 * 
	 * @param debug
	 */
	private static void setDebugModel(boolean debug) {
		DEBUG = debug;
	}

	// 设置别名 标签
	public static void setAliasAndTags(Activity activity) {
		InitUtil.initEnvLocation(LocationUtil.getLocationMsg(activity), activity, true);

		if (activity != null) {
			String alias = Mofang.getDevId(activity);
			Set<String> tags;
			// A TreeSet sorts the tags and drops duplicates. Null census ids become "", so if both
			// CITY and STREET are null only one empty tag is sent.
			tags = new TreeSet<String>();
			tags.add(Env.CENSUS_ID_PRO != null ? Env.CENSUS_ID_PRO : "");
			tags.add(Env.CENSUS_ID_CITY != null ? Env.CENSUS_ID_CITY : "");
			tags.add(Env.CENSUS_ID_REGION != null ? Env.CENSUS_ID_REGION : "");
			tags.add(Env.CENSUS_ID_STREET != null ? Env.CENSUS_ID_STREET : "");
			tags.add(Env.CENSUS_ID_COMMITTEE != null ? Env.CENSUS_ID_COMMITTEE : "");
			tags.add(Env.versionCode + "");
			JPushInterface.setAliasAndTags(activity, alias, tags);
		}
	}
	
	
	/**
	 * 推送通知回调
	 * 
	 * @param context
	 * @param recived
	 */
	public static void onNotificationReceive(Context context, String recived) {
		setDebugModel(true);
		// Parsing runs before the null check below. With a body such as
		// "type":"1","content":"hi","push_id":"7", the added braces form a complete JSON object.
		JPushData data = getPushData("{"+recived+"}");
		if (DEBUG) {
			Log.v(TAG, "{"+recived+"}");
		}
		if (null != recived) {
			pushToClientMessage(context, data);
		}
	}

	/**
	 * 处理推送通知
	 * 
	 * @param context
	 * @param data
	 */
	public static void pushToClientMessage(Context context, JPushData data) {
		
		boolean isPush;
		
		// When the user's push setting is off, the message is dropped before any field is read.
		isPush = SettingSaveUtil.getPushStatus(context);
		
		if(data==null || !isPush){
			return;
		}
		
		String pushId;
		String content;
		String url;
		MESSAGE_TYPE = data.getType();
		pushId = data.getPushId();
		content = data.getContent();
		// optString returns "" for absent keys, which isString rejects, so a message lacking
		// push_id or content posts nothing.
		if(!isString(pushId) || !isString(content)){
			return;
		}
		
		messageNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 通知栏Builder
		messageNotification = new NotificationCompat.Builder(context);
		// For text messages this decides the target: LauncherActivity when the app is not running,
		// otherwise the current top activity reopened by class name.
		boolean isRunning = AppUtils.isRunning(context);
		String topActivity = AppUtils.getTopActivity(context);
		if(DEBUG){
			Log.d(TAG, "topActivity = " + topActivity);
			Log.d(TAG, "MESSAGE_TYPE = "+MESSAGE_TYPE);
		}
		Env.appRunning = isRunning;
		
		if (MESSAGE_TXT.equals(MESSAGE_TYPE)) {
			// 判断当前应用程序是否运行
			if (!isRunning) {
				messageIntent = new Intent(context, LauncherActivity.class);
				messageIntent.putExtra("refresh", true);
				messageIntent.putExtra("notification", pushId);
				// Request code 0 with FLAG_UPDATE_CURRENT means a matching earlier PendingIntent
				// keeps its identity but takes these new extras.
				messagePendingIntent = PendingIntent.getActivity(context, 0,
						messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				messageIntent = new Intent();
				messageIntent.putExtra("notification", pushId);
				messageIntent.setClassName(context, topActivity);
				messageIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				messagePendingIntent = PendingIntent.getActivity(context, 0,
						messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		} else if (MESSAGE_EVENT.equals(MESSAGE_TYPE)) {
			url = data.getUrl();
			if(!isString(url)){
				return;
			}
			 
			if(DEBUG){
				 Log.d(TAG, "url = " + url);
				 Log.d(TAG, "协议  = "+ Env.schema+"://baby-webview/?");
			 }
			 Log.i(TAG,Env.schema+"://baby-webview/?");
			 Log.i(TAG,Env.schema+"://baby-webview/?");
			 //判断是否是Uri
			 if (!URIUtils.hasURI(url)) {
				 // 非Uri链接情况
				 if (url.contains(Env.schema+"://baby-webview/?")) {
					 Log.i("PushTrace", "推送url");
					 messageIntent = URIUtils.getWebviewIntent(url, context);
					 // A null intent ends handling with no notification.
					 if (messageIntent == null) {
						 return;
					 }
					 messageIntent.putExtra("notification", pushId);
					 messagePendingIntent = PendingIntent.getActivity(context, 0, messageIntent,
							 PendingIntent.FLAG_UPDATE_CURRENT);
				 } else {
					 // 既非应用链接也非活动链接: 没有可打开的页面, 不发通知(不沿用上一条推送的 Intent)
					 return;
				 }
			 } else {
				 // indexOf above -1 means the substring is present anywhere in the url.
				 if(url.indexOf("pageNo=")>-1){
					 //帖子
					 messageIntent = URIUtils.getArticleIntent(url, context);
					 if (messageIntent == null) {
						 return;
					 }
					 messageIntent.putExtra("notification", pushId);
					 messagePendingIntent = PendingIntent.getActivity(context, 0, messageIntent,
							 PendingIntent.FLAG_UPDATE_CURRENT);	 
				 } else {
					 //政策页面
					 Log.i("JPush", "政策页面");
					 messageIntent = URIUtils.getIntent(url, context);
					 messageIntent.putExtra("notification", pushId);
					 messagePendingIntent = PendingIntent.getActivity(context, 0, messageIntent,
							 PendingIntent.FLAG_UPDATE_CURRENT);
				 }
			 }
		}else {
			// A type other than "1" or "2", including "" for a missing key, posts nothing.
			return;
		}
		
		String appName = context.getString(R.string.app_name);
		// BigTextStyle shows the full content when the notification is expanded; collapsed, only
		// the content text line shows.
		bitTextStyle = new NotificationCompat.BigTextStyle();
		bitTextStyle.bigText(content);

		// 通知栏基础属性
		messageNotification.setContentTitle(appName)
				.setContentText(content)
				.setSmallIcon(R.drawable.app_icon)
				.setContentIntent(messagePendingIntent).setAutoCancel(true)
				.setTicker(content).setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
				.setStyle(bitTextStyle).build();
		
		// Auto-cancel removes the notification once tapped, and it plays the default sound and
		// vibration.
		messageNotificationManager.notify(NOTIFICATION_ID,
				messageNotification.build());
		
	}

	
	/**
	 * 解析推送json
	 *
	 * @param recived
	 * @return 
	 */
	private static JPushData getPushData(String recived){
		// Returns null for a null or empty string, a string JsonTypeUtil does not class as an
		// object, or a JSONException. pushToClientMessage treats null as a message to drop.
		JPushData data = null;
		if(isString(recived) && JsonTypeUtil.JSON_TYPE.JSON_OBJECT == JsonTypeUtil.getJsonType(recived)){
			try {
				JSONObject jsonObject = new JSONObject(recived);
				if(null != jsonObject){
					data = new JPushData();
					data.setType(jsonObject.optString("type")).setContent(jsonObject.optString("content"))
					.setUrl(jsonObject.optString("url")).setPushId(jsonObject.optString("push_id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	/**
	 * 判断是否为非空字符串
	 *
	 * @param value
	 * @return
	 */
	private static boolean isString (String value){
		// True only for a non-null string of nonzero length.
		if(null != value && !"".equals(value)){
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * 设置通知id
	 * 
	 * @param context
	 * @param mesgId
	 */
	public static void setPushId(Context context, String mesgId) {
		// Stored in the preference file "push_mesgId" under key "mesgId"; getPushId returns ""
		// until it is set.
		MFPreferencesUtils.setPreferences(context, "push_mesgId",
				"mesgId", mesgId);
	}

	/**
	 * 取出通知id
	 * 
	 * @param context
	 * @return
	 */
	public static String getPushId(Context context) {
		return MFPreferencesUtils.getPreference(context, "push_mesgId", "mesgId",
				"");
	}
	
	
	
	/**
	 * 设置URI通知id
	 * 
	 * @param context
	 * @param mesgId
	 */
	public static void setUriMsgId(Context context, String mesgId) {
		// Uses its own preference file, "push_urimesgId", so the URI message id is kept apart from
		// the plain one.
		MFPreferencesUtils.setPreferences(context, "push_urimesgId",
				"mesgId", mesgId);
	}

	/**
	 * 取出URI通知id
	 * 
	 * @param context
	 * @return
	 */
	public static String getUriMessageId(Context context) {
		return MFPreferencesUtils.getPreference(context, "push_urimesgId", "mesgId",
				"");
	}
	
			
}
