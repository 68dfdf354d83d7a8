/*
 * Classifies a fling by its start and end points and its horizontal speed. A fast, mostly
 * horizontal right-to-left fling returns true. A fast, mostly horizontal left-to-right fling calls
 * the activity's onBackPressed and returns false. Every other fling returns false with no action.
 */
package cn.com.vallavio.common.android.common.utils;

import android.app.Activity;
import android.view.MotionEvent;

public class GestureUtil {
	/**
	 * Minimum horizontal speed; it is compared with Math.abs(velocityX), so the direction's sign
	 * does not matter.
	 */
	private final static int mvelocityX = 200;
	/**
	 * 
	* @Description: 处理滑动手势，快速向右滑动时执行返回
	* @param activity
	* @param e1
	* @param e2
	* @param velocityX
	* @param velocityY
	* @return 快速向左滑动时返回true
	 */
	public static boolean onFling(Activity activity, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
		boolean changedOrientation = false;
		
		// Mostly horizontal means horizontal travel is more than twice the vertical travel. A
		// fling from (300,500) to (100,450) at velocityX -800 gives 200 > 2*50, so the first
		// branch returns true.
		final float x0 = e1.getX();
		final float x1 = e2.getX();
		final float y0 = e1.getY();
		final float y1 = e2.getY();
		// ①快速由右往左滑动(偏上)
		if (Math.abs(velocityX) > mvelocityX && y1 < y0 && x0 > x1 && (x0-x1) > (y0-y1)*2) {
			changedOrientation = true;
		} 
		// ②由右往左滑动(偏上)，纵向位移更大
		else if (y1 < y0 && x0 > x1 && (x0-x1) < (y0-y1)){
		}  
		// ③快速由右往左滑动(偏下)
		else if (Math.abs(velocityX) > mvelocityX && y1 > y0 && x0 > x1 && (x0-x1) > (y1-y0)*2) {
			changedOrientation = true;
		} 
		// ④由右往左滑动(偏下)，纵向位移更大
		else if (y1 > y0 && x0 > x1 && (x0-x1) < (y1-y0)){
		} 
		// ⑤由左往右滑动(偏上)，纵向位移更大
		else if (x1 > x0 && y0 > y1 && (x1-x0) < (y0-y1)) {
		} 
		// ⑥快速由左往右滑动(偏上)，执行返回
		else if (Math.abs(velocityX) > mvelocityX && x1 > x0 && y0 > y1 &&  (x1-x0) > (y0-y1)*2) {
			activity.onBackPressed();
		}
		else if (x1 > x0 && y1 > y0 &&  (x1-x0) < (y1-y0)) {
			changedOrientation = false;
		}
		// ⑦快速由左往右滑动(偏下)，执行返回
		else if (Math.abs(velocityX) > mvelocityX && x1 > x0 && y1 > y0 && (x1-x0) > (y1-y0)*2) {
			activity.onBackPressed();
		}
		return changedOrientation;
	}
}
