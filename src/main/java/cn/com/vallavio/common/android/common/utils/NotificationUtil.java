/*
 * Shows a single status-bar notification whose ticker and title are the given text, and removes it
 * 10 seconds after the latest call. Every call reuses notification id 101, so a new message
 * replaces the one shown. The static manager, handler and cancel task are created on first use and
 * shared by all later calls, and onAppExit cancels the same id.
 */
package cn.com.vallavio.common.android.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Env;

public class NotificationUtil {

    private static int mNotificationId = 101;
    private static NotificationCompat.Builder mBuilder;
    private static NotificationManager mNotifyMgr;
    private static Handler mHandler;
    private static Runnable mTask;

    /**
     * Builds a new notification on each call, with a content intent that wraps an empty Intent.
     * Assigning flags replaces every flag the builder set, the ongoing flag from setOngoing
     * included, with FLAG_AUTO_CANCEL alone.
     */
    private static Notification getNotification(Context ctx, String tickInfo) {
        Notification mNotification;
        mBuilder = new NotificationCompat.Builder(ctx);
        mBuilder.setSmallIcon(R.drawable.policy_trumpet)
                .setTicker(tickInfo)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(ctx, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle(tickInfo);
        mNotification = mBuilder.build();
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        return mNotification;
    }

    public static void NotifyNotificaition(Context ctx, String tickerInfo) {
        Log.i("devtag", "收到的：" + tickerInfo);
        if (ctx != null && !TextUtils.isEmpty(tickerInfo)) {
            if (mNotifyMgr == null) {
                mNotifyMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            mNotifyMgr.notify(mNotificationId, getNotification(ctx, tickerInfo));
            // 10秒后自动取消通知
            if (mTask == null) {
                mTask = new Runnable() {
                    @Override
                    public void run() {
                        mNotifyMgr.cancel(mNotificationId);
                    }
                };
            }

            if (mHandler == null) {
                // new Handler() binds to the calling thread's Looper, so the first call must come
                // from a thread that has one, and every later cancel runs on that thread.
                mHandler = new Handler();
            }
            // An earlier pending cancel is removed first, so the notification stays 10 s after
            // this call.
            mHandler.removeCallbacks(mTask);
            mHandler.postDelayed(mTask, 10000);
        }
    }

    public static void onInfomationOnCreat(Context ctx) {
        if (Env.isInfoFirst) {
            NotifyNotificaition(ctx, Env.isImpPolicy);
        }

    }

    /**
     * 当退出应用的时候 调用此方法
     *
     * @param ctx this
     */

    public static void onAppExit(Context ctx) {
        if (ctx != null) {
            if (mNotifyMgr != null) {
                mNotifyMgr.cancel(mNotificationId);
            }
        }
    }
}
