package cn.com.pcgroup.common.android.utils;

import android.content.Context;

/** Stand-in for the pcgroup common utils' display helpers. */
public class DisplayUtils {

	/** dp in pixels, rounded: 20dp at density 2 gives 40. */
	public static int convertDIP2PX(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
