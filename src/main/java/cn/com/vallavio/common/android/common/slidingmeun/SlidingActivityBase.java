package cn.com.vallavio.common.android.common.slidingmeun;

import android.view.View;
import android.view.ViewGroup;

/**
 * Interface to allow for more flexible use of SlidingActivity with an
 * {@link com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper
 * SlidingActivityHelper}. If your activity has a custom base, it should
 * implement this interface.
 */
public interface SlidingActivityBase {
	/**
	 * 显示滚动菜单中的第二个菜单内容
	 * */	
	void showSecondaryMenu();
	/**
	 * Set the content view of the behind view. Can be used the same way as
	 * {@link android.app.Activity#setContentView(int)}
	 * 
	 * @param id
	 *            The id of the layout to be set as the content of the behind
	 *            view.
	 */
	void setBehindContentView(int id);

	/**
	 * Set the content view of the behind view. Can be used the same way as
	 * {@link android.app.Activity#setContentView(View)}
	 * 
	 * @param v
	 *            The layout to be set as the content of the behind view.
	 * @param params
	 *            LayoutParams for v
	 */
	void setBehindContentView(View v, ViewGroup.LayoutParams params);

	/**
	 * Set the content view of the behind view. Can be used the same way as
	 * {@link android.app.Activity#setContentView(View)}
	 * 
	 * @param v
	 *            The layout to be set as the content of the behind view.
	 */
	void setBehindContentView(View v);

	/**
	 * Get the SlidingMenu attached to the activity
	 * 
	 * @return getSlidingMenu
	 */
	SlidingMenu getSlidingMenu();

	/**
	 * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
	 */
	void toggle();

	/**
	 * Opens the menu and shows the menu view.
	 */
	void showMenu();

	/**
	 * Closes the menu and shows the above view.
	 */
	void showContent();

	/**
	 * Controls whether the ActionBar slides along with the above view, or if it
	 * fades.
	 */
	void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
