package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

/**
 * Stand-in for the JPush push SERVICE, which cannot be had: no connection is made; the stopped
 * flag, alias and tags are only kept. The constants are JPush's public intent strings.
 */
public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static final String TAG = "JPushInterface";
	private static boolean debug;
	/**
	 * JPush reads this state through isPushStopped; this stub has no such getter.
	 */
	private static boolean stopped;
	private static String alias;
	private static Set<String> tags;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void init(Context context) {
		stopped = false;
		log("init (stand-in: no push connection)");
	}

	/** callback: JPush's result callback; the stand-in has no result to give. */
	public static void setAlias(Context context, String newAlias, Object callback) {
		alias = newAlias;
		log("alias " + alias);
	}

	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags) {
		// Unlike JPush, where null leaves the earlier alias or tags unchanged, null overwrites
		// them here.
		alias = newAlias;
		tags = newTags;
		log("alias " + alias + ", tags " + tags);
	}

	public static void resumePush(Context context) {
		stopped = false;
		log("resumePush");
	}

	public static void stopPush(Context context) {
		stopped = true;
		log("stopPush");
	}

	private static void log(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}
}
