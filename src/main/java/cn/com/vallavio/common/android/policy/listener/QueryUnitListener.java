/*
 * Four no-argument void hooks, each asking the implementer to switch the display.
 */
package cn.com.vallavio.common.android.policy.listener;

/**
 * 报错，进度条，提示无数据等接口方法
 */
public interface QueryUnitListener {
	void showNodate();

	void showExceptionPage();

	void showProgressbar();

	void allHide();

}
