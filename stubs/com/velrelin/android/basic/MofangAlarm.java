package com.velrelin.android.basic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Mofang analytics SERVICE's send alarm: a repeating alarm whose broadcast reaches
 * MofangReceiver (which sends pending data); starting it again replaces the earlier one.
 */
public class MofangAlarm {

	public static void startMofangAlarm(Context context) {
		Context app = context.getApplicationContext();
		PendingIntent send = PendingIntent.getBroadcast(app, 0, new Intent(app, MofangReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, send);
		LogUtils.writeLog("startMofangAlarm");
	}
}
