/*
 * Receives JPush broadcasts and logs each action with its extras. Registration,
 * notification-received and notification-opened actions are only logged. A custom message hands
 * its text to JPushService.onNotificationReceive.
 */
package cn.com.vallavio.common.android.common.jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPushReceiver";

	private NotificationManager nm;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == nm) {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// Extras may be null; string concatenation logs that as "null" rather than failing.
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + bundle);

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Log.d(TAG, "JPush用户注册成功");
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "接受到推送下来的自定义消息");
			// Without extras there is no message text, so nothing is handed on.
			if (null != bundle) {
				// The raw message string is passed unchanged; JPushService wraps it in braces
				// before parsing.
				String recived = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				JPushService.onNotificationReceive(context, recived);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "接受到推送下来的通知");

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "用户点击打开了通知");

		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
}
