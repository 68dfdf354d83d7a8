/*
 * Plain ViewPager subclass whose two constructors only pass through; touch interception is the
 * only behaviour that differs.
 */
package cn.com.vallavio.common.android.common.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放大图片浏览用的 ViewPager: 多点触控缩放时 ViewPager 可能抛出 IllegalArgumentException
 * (pointerIndex out of range), 这里吞掉它, 不拦截该事件。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returning false leaves the event to the page's child view, so the zoom gesture on it
			// keeps working.
			return false;
		}
	}
}
