/*
 * Shows short on-screen messages through one shared PcGroupToast that is created on first use and
 * reused afterwards. Each show overload sets one kind of content on that toast (typed, horizontal
 * or vertical) and catches any exception, so a failure to display does not reach the caller. The
 * failure helpers pass a fixed icon and a string resource to one of those overloads. showSaveFlow
 * remembers, per class name, the last picture-free mode it was given, and only announces the mode
 * when it turns on.
 */
package cn.com.vallavio.common.android.common.utils;

import android.content.Context;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.widget.PcGroupToast;
import cn.com.pcgroup.common.android.utils.NetworkUtils;

import java.util.HashMap;

/**
 * 弹出窗口
 */
public class ToastUtils {
    /**
     * Created from the first Context passed in; later calls reuse it and ignore their own Context.
     */
    private static PcGroupToast pcGroupToast;

    /**
     * Holds the last save-flow mode seen for each class name; it gains one entry per distinct name
     * and is never cleared in this class.
     */
    private static HashMap<String, Boolean> saveFlowModes = new HashMap<String, Boolean>();

    private static boolean initPcGroupToast(Context context) {
        if (pcGroupToast == null) {
            pcGroupToast = new PcGroupToast(context);
        }
        // Once the constructor has succeeded this is true on every call; an exception from the
        // constructor propagates to the caller.
        return pcGroupToast != null;
    }

    /**
     * type 0:居上 1：居中 2：居下
     */
    public synchronized static void show(Context context, int type, int topImgDrawableRes, String toastTextStr, String toastBelowImgStr) {
        // The method holds the class lock, so calls from different threads set content on the
        // shared toast one at a time.
        try {
            if (initPcGroupToast(context)) {
                pcGroupToast.setContent(type, topImgDrawableRes, toastTextStr, toastBelowImgStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void show(Context context, int leftImgRes, String toastTextStr, String toastBelowImgStr) {
        try {
            if (initPcGroupToast(context)) {
                pcGroupToast.setHorizontalContent(leftImgRes, toastTextStr, toastBelowImgStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void show(Context context, int leftImgRes, String toastBelowImgStr) {
        try {
            if (initPcGroupToast(context)) {
                pcGroupToast.setHorizontalContent(leftImgRes, toastBelowImgStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void show(Context context, String toastBelowImgStr) {
        try {
            if (initPcGroupToast(context)) {
                pcGroupToast.setHorizontalContent(toastBelowImgStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void show(Context context, int topImgDrawableRes) {
        try {
            if (initPcGroupToast(context)) {
                pcGroupToast.setHorizontalContent(topImgDrawableRes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void showCollect(Context context, int topImgDrawableRes, String toastBelowImgStr) {
        try {
            if (initPcGroupToast(context)) {
                pcGroupToast.setVerticalContent(topImgDrawableRes, toastBelowImgStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showNetworkException(Context context) {
        if (initPcGroupToast(context)) {
            // This method is not synchronized itself; the lock is taken inside the show overload
            // it calls. The three failure helpers differ only in their string resource.
            ToastUtils.show(context, R.drawable.app_toast_failure, context.getString(R.string.hit_network_failure));
        }
    }

    public static void getDataFailure(Context context) {
        if (initPcGroupToast(context)) {
            ToastUtils.show(context, R.drawable.app_toast_failure, context.getString(R.string.hit_no_data));
        }
    }

    public static void showLoadFailure(Context context){
        if (initPcGroupToast(context)) {
            ToastUtils.show(context, R.drawable.app_toast_failure, context.getString(R.string.hit_prase_json_failure));
        }
    }

    /**
     * 存储不同页面不同流量模式
     */
    public static void showSaveFlow(String className, boolean currentSaveFlow, Context context) {
        // Returning before the put means a later call for the same class on another network still
        // compares against the mode recorded earlier.
        if (NetworkUtils.getNetworkState(context) == 1) {
            //网络状态为1时不提示无图模式，也不记录
            return;
        }
        // A toast appears only when the mode switches to true; for one class, true on first sight
        // shows it, true again stays silent, false is recorded silently, and true after that shows
        // it again.
        if (saveFlowModes.containsKey(className)) {
            if (saveFlowModes.get(className) != currentSaveFlow && currentSaveFlow) {
                //不是同一模式下并且是无图模式才产生提示
                if (initPcGroupToast(context)) {
                    ToastUtils.show(context, R.drawable.app_toast_failure, "无图模式");
                }
            }
        } else {
            if (currentSaveFlow) {
                if (initPcGroupToast(context)) {
                    ToastUtils.show(context, R.drawable.app_toast_failure, "无图模式");
                }
            }
        }
        // Recorded after every check, so the next call for this class compares against this value.
        saveFlowModes.put(className, currentSaveFlow);
    }

}
