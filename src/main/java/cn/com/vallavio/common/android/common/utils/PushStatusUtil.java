/*
 * Turns push on or off through SettingSaveUtil and MFPNService, and sends a Mofang event for
 * enabled push at most once per calendar day. Each day gets one preference entry, keyed by the
 * date in yyyy-MM-dd form, whose value is "open" or "close". startPush records the day before it
 * saves the setting, and pushCounter reads the day's entry and then closes it.
 */
package cn.com.vallavio.common.android.common.utils;

import android.app.Activity;
import android.content.Context;

import cn.com.pcgroup.common.android.utils.Logs;
import cn.com.pcgroup.common.android.utils.PreferencesUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.notification.MFPNService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Mofan情景处理
 */
public class PushStatusUtil {
    /**
     * 行为表示
     */
    public final static String EVENT_KEY = "PushService_Enable";//开启关闭

    /**
     * 开启说明当日开启，关闭说明当日关闭
     */
    public static final String OPEN_COUNTER = "open";
    public static final String CLOSE_COUNTER = "close";
    /**
     * 关、开
     */
    public static final boolean OFF = false;
    public static final boolean OPEN = true;

    private static final String PUSH_STATUS_PREFERENCE_KEY = "PUSH_STATUS";

    /**
     * 开启推送
     *
     * @param ctx
     */
    public static void startPush(Activity ctx) {
        // Marks today "open" only if today has no entry yet; a later startPush on the same day
        // marks it "close".
        setCurrentOpenPushStatus(ctx);
        SettingSaveUtil.setPushStatus(ctx, OPEN);
        MFPNService.setPushStatus(ctx, OPEN);
    }

    /**
     * 关闭推送
     *
     * @param ctx
     */
    public static void stopPush(Context ctx) {
        SettingSaveUtil.setPushStatus(ctx, OFF);
        MFPNService.setPushStatus(ctx, OFF);
        MFPNService.stopPushService(ctx);
    }

    public static boolean getPushStatus(Context ctx) {
        return SettingSaveUtil.getPushStatus(ctx);
    }

    public static void pushCounter(Context ctx) {
        if (isCount(ctx)) {
            Logs.v("PushStatusUtils", EVENT_KEY);
            Mofang.onEvent(ctx, EVENT_KEY);
        }
    }

    /**
     * 获取当前情况，若为开启，则设置当天状态,
     */
    private static void setCurrentOpenPushStatus(Context ctx) {
        // The first write for a date stores "open" and any later write that day stores "close", so
        // a day's entry never goes back to "open".
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String date = df.format(new Date());
        String todayStatus = getPushStatusByDay(ctx);
        // 当天没打开过，第一次打开
        if ("".equals(todayStatus)) {
            PreferencesUtils.setPreferences(ctx, PUSH_STATUS_PREFERENCE_KEY, date, OPEN_COUNTER);
        } else {
            PreferencesUtils.setPreferences(ctx, PUSH_STATUS_PREFERENCE_KEY, date, CLOSE_COUNTER);
        }
    }

    private static String getPushStatusByDay(Context ctx) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String date = df.format(new Date());
        return PreferencesUtils.getPreference(ctx, PUSH_STATUS_PREFERENCE_KEY, date, "");
    }

    private static boolean isCount(Context ctx) {
        boolean isStat = false;
        String todayStatus = getPushStatusByDay(ctx);
        Logs.v("PushStatusUtils", todayStatus);
        // Example, a new day with push on: there is no entry, the write below stores "open", the
        // final write stores "close", and true is returned. A second call that day finds "close"
        // and returns false.
        if (!"".equals(todayStatus) && todayStatus.equals(OPEN_COUNTER)) {
            isStat = true;
        } else if ("".equals(todayStatus)) {
            boolean isOpenPush = getPushStatus(ctx);
            // Today's record is written whether push is on or off, so the write below turns it
            // into "close" and push that is off is not counted on the next call.
            setCurrentOpenPushStatus(ctx);
            if (isOpenPush) {
                isStat = true;
            }
        }
        setCurrentOpenPushStatus(ctx);
        return isStat;
    }

}
