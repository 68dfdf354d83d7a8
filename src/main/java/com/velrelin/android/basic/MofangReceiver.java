/*
 * Handles every broadcast it receives by asking Mofang to send pending data through its service.
 * Only on boot completed, and only when a non-empty carrier value is stored, does it also start
 * the Mofang alarm again.
 */
package com.velrelin.android.basic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 魔方广播接收器
 */
public class MofangReceiver extends BroadcastReceiver {

    public MofangReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.writeLog("魔方广播接收器");
        Mofang.sendDataByService(context);

        String carrier = MFStatInfo.getString("carrier", null);
        if (carrier != null && !"".equals(carrier) && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            LogUtils.writeLog("自启动魔方广播接收器");
            MofangAlarm.startMofangAlarm(context);
        }
    }
}
