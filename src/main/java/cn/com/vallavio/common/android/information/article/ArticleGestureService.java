/*
 * Classifies a fling from its start and end points and horizontal speed, and returns true only for
 * a fast leftward fling whose horizontal travel is more than twice its vertical travel. A fast
 * rightward fling of that shape calls onBackPressed and returns false. All other shapes return
 * false.
 */
package cn.com.vallavio.common.android.information.article;

import android.app.Activity;
import android.view.MotionEvent;

public class ArticleGestureService {
	/**
	 * Threshold compared against the absolute value of velocityX, so the direction of the speed
	 * does not matter.
	 */
	private static final int mvelocityX = 200;// 返回时的起量值

	public static boolean onFling(Activity context, MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY) {
		boolean isScroll = false;
		float oldX = e1.getX();
		float newX = e2.getX();
		float oldY = e1.getY();
		float newY = e2.getY();
		// Example: from (300,200) to (100,150) with velocityX -500: 500 > 200, the finger moved up
		// and left, and 200 > 50*2, so the result is true.
		if (Math.abs(velocityX) > mvelocityX && (newY < oldY)
				&& (oldX > newX) && (oldX - newX > (oldY - newY) * 2)) {// 向上起量，向左滑动
			isScroll = true;
		}

		else if ((newY < oldY) && (oldX > newX)
				&& (oldX - newX < (oldY - newY))) {// 向上滑动
			isScroll = false;
		}

		else if (
		Math.abs(velocityX) > mvelocityX && (newY > oldY)
				&& (oldX > newX)
				&& (oldX - newX > (newY - oldY) * 2)) {// 向下起量，向左滑动
			isScroll = true;
		}

		else if ((newY > oldY) && (oldX > newX)
				&& (oldX - newX < (newY - oldY))) {// 向下滑动
			isScroll = false;
		}

		else if ((newX > oldX) && (oldY > newY)
				&& (newX - oldX < (oldY - newY))) {// 向上滑动
			isScroll = false;
		}

		else if (Math.abs(velocityX) > mvelocityX && (newX > oldX)
				&& (oldY > newY) && (newX - oldX > (oldY - newY) * 2)) {// 向上划
																		// 起量//
																		// 向右滑
			context.onBackPressed();
			isScroll = false;
		}

		else if ((newX > oldX) && (newY > oldY)
				&& (newX - oldX < (newY - oldY))) {// 向下滑动
			isScroll = false;
		}

		else if (Math.abs(velocityX) > mvelocityX && (newX > oldX)
				&& (newY > oldY) && (newX - oldX > (newY - oldY) * 2)) {// 向下划
																		// 起量//
																		// 向右滑
			context.onBackPressed();
			isScroll = false;
		}

		else// 其他滑动
		{
			isScroll = false;
		}
		return isScroll;
	}
}
