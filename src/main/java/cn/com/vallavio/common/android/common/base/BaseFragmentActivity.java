/*
 * Base screen for support-library activities; it adds one helper that closes the soft keyboard on
 * request.
 */
package cn.com.vallavio.common.android.common.base;

import android.support.v4.app.FragmentActivity;

import cn.com.vallavio.common.android.common.utils.SoftInputUtils;

/**
 * 页面基类（support FragmentActivity）。生命周期方法沿用 FragmentActivity 的 protected 声明。
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * 为 true 时收起软键盘（如离开页面前）
	 */
	protected void isHideSoftInput(boolean hide) {
		// Passing false does nothing; this method never opens the keyboard.
		if (hide) {
			SoftInputUtils.closedSoftInput(this);
		}
	}
}
