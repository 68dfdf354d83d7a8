/*
 * Reads and writes the app's user settings through PreferencesUtils, all under the single
 * preference name setting_menu_state. Each setting has a key constant and a getter and setter that
 * share it, so what a setter writes is what its getter later returns. Each getter supplies the
 * default that is used before anything has been saved. The int constants give the values used by
 * the text-size and picture-mode settings.
 */
package cn.com.vallavio.common.android.common.utils;

import android.content.Context;

import cn.com.pcgroup.common.android.utils.PreferencesUtils;

public class SettingSaveUtil {

    /**
     * These are keys inside the setting_menu_state store, and renaming one leaves earlier saved
     * values unreachable, since the getters would then fall back to their defaults.
     */
    public static final String SETTING_NIGHT_MODE_KEY = "is_night";
    public static final String SETTING_FULL_SCREEN_KEY = "fullscreen";
    public static final String SETTING_TEXT_SIZE_KEY = "text_size";
    public static final String SETTING_PIC_RULE_KEY = "pic_rule";
    public static final String SETTING_GUESTURE_KEY = "gesture";
    //用来标记是否拖动了频道集合界面
    public static final String SETTING_IS_CHANNEL_DRAG = "is_channel_drag";
    public static final String SETTING_PUSH_KEY = "push";
    public static final String SETTING_OFFLINE_DOWNLOAD_KEY = "offline_download";
    
    public static final String SETTINGSAVENAME = "setting_menu_state";
    /**
     * Sizes stored by setTextSizeState; getTextSizeState falls back to TEXTSIZEMIDDLE (18) when
     * nothing has been saved.
     */
    public static final int TEXTSIZESMALL = 16;
    public static final int TEXTSIZEMIDDLE = 18;
    public static final int TEXTSIZEBIG = 20;
    /**
     * Values for the pic_rule key; getPicruleState returns PICRULE_SMAIL (0) when nothing has been
     * saved.
     */
    public static final int PICRULE_SMAIL = 0;//显示小图
    public static final int PICRULE_NO = 1;//无图模式
    public static final int PICRULE_LARGE = 2;//显示大图
    public static final String USER_PLAN_LOCAL_TIME = "user_plan_local_time";

    /**
     * 获得手势开关
     * @param context
     * @return
     */
    public static boolean getGestureStatus (Context context){
        // Defaults to on until setGestureStatus stores a value.
        return PreferencesUtils.getPreference(context,SETTINGSAVENAME,SETTING_GUESTURE_KEY,true);
    }
    /**
     * 保存手势开关
     */
    public static void setGestureStatus(Context context, boolean gestureStatus){
        PreferencesUtils.setPreferences(context,SETTINGSAVENAME,SETTING_GUESTURE_KEY, gestureStatus);
    }
    /**
     * 获取推送开关
     * @param context
     * @return
     */
    public static boolean getPushStatus (Context context){
        // Push also defaults to on.
        return PreferencesUtils.getPreference(context,SETTINGSAVENAME,SETTING_PUSH_KEY,true);
    }
    /**
     * 保存推送开关
     */
    public static void setPushStatus(Context context, boolean pushStatus){
        PreferencesUtils.setPreferences(context,SETTINGSAVENAME,SETTING_PUSH_KEY, pushStatus);
    }

    /**
     * 获取离线开关
     * @param context
     * @return
     */
    public static boolean getOfflineStatus (Context context){
        // Offline download defaults to off, unlike the gesture and push switches.
        return PreferencesUtils.getPreference(context,SETTINGSAVENAME,SETTING_OFFLINE_DOWNLOAD_KEY,false);
    }

    /**
     * 保存离线开关
     */
    public static void setOfflineStatus(Context context, boolean offlineStatus){
        PreferencesUtils.setPreferences(context,SETTINGSAVENAME,SETTING_OFFLINE_DOWNLOAD_KEY, offlineStatus);
    }

    /**
     * 获取当前字体大小
     * @param context
     * @return
     */
    public static int getTextSizeState(Context context){
        return PreferencesUtils.getPreference(context, SETTINGSAVENAME, SETTING_TEXT_SIZE_KEY,TEXTSIZEMIDDLE);
    }
    /**
     * 保存当前字体大小
     */
    public static void setTextSizeState(Context context,int size){
        PreferencesUtils.setPreferences(context, SETTINGSAVENAME, SETTING_TEXT_SIZE_KEY, size);
    }
    /**
     * 保存当前图片的显示模式
     * @param context
     */
    public static void setPicruleState(Context context, int state){
        PreferencesUtils.setPreferences(context, SETTINGSAVENAME, SETTING_PIC_RULE_KEY, state);
    }
    /**
     * 获取当前图片的显示模式
     */
    public static int getPicruleState(Context context){
        return PreferencesUtils.getPreference(context, SETTINGSAVENAME, SETTING_PIC_RULE_KEY, PICRULE_SMAIL);
    }
    public static boolean isChannelDraged(Context context) {
		// Stays false until setChannelDraged stores a value.
		return PreferencesUtils.getPreference(context, SETTINGSAVENAME, SETTING_IS_CHANNEL_DRAG, false);
	}
    public static void setChannelDraged(Context context, boolean draged) {
    	PreferencesUtils.setPreferences(context, SETTINGSAVENAME, SETTING_IS_CHANNEL_DRAG, draged);
    }
    public static boolean isFullScreenState(Context context) {
		// Full screen defaults to on.
		return PreferencesUtils.getPreference(context, SETTINGSAVENAME, SETTING_FULL_SCREEN_KEY, true);
	}
    public static void setFullScreenState(Context context, boolean fullScreenState) {
    	PreferencesUtils.setPreferences(context, SETTINGSAVENAME, SETTING_FULL_SCREEN_KEY, fullScreenState);
    }


    public static String getLocalUserPlanTime(Context context) {
        // Returns the stored text as it is, or a fixed default string before any save; no date
        // parsing happens here.
        return PreferencesUtils.getPreference(context, SETTINGSAVENAME, USER_PLAN_LOCAL_TIME, "2013-06-01");
    }




    /**
     *
     * 保存本地用户计划时间
     */
    public static void setLocalUserOlanTime(Context mContext,String saveMessage) {
        // Writes under USER_PLAN_LOCAL_TIME, the same key that getLocalUserPlanTime reads.
        PreferencesUtils.setPreferences(mContext, SETTINGSAVENAME, USER_PLAN_LOCAL_TIME, saveMessage);
    }
}
