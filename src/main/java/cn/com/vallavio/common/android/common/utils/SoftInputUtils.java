package cn.com.vallavio.common.android.common.utils;

import android.app.Activity;

import cn.com.vallavio.common.android.pedia.PediaService;

/**
 * 软键盘
 */
public class SoftInputUtils {

	/**
	 * 隐藏软键盘，同 {@link PediaService#closedSoftInput(Activity)}：请求隐藏后返回 false，
	 * 没有焦点等情况返回 true。
	 */
	public static boolean closedSoftInput(Activity activity) {
		return PediaService.closedSoftInput(activity);
	}
}
