/*
 * Auto-advancing Gallery driven by one Runnable posted on the view's own message queue.
 * startAutoSwitc arms it, and each run selects the next item and posts itself again. Touches and
 * reattaching arm it again, and detaching removes it.
 */
package cn.com.vallavio.common.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 资讯栏目头部的焦点图画廊。startAutoSwitc() 之后每隔 SWITCH_TIME 毫秒自动滑到下一张;
 * 手指按下时重新计时, 脱离窗口时停止。
 */
@SuppressWarnings("deprecation")
public class HeaderGallery extends Gallery {
	/** 自动切换的间隔(毫秒) */
	private static final long SWITCH_TIME = 5000;
	/**
	 * Stays true once started. It only decides whether touches and reattaching restart the timer;
	 * detaching does not clear it.
	 */
	private boolean autoSwitch = false;

	private final Runnable switchTask = new Runnable() {
		@Override
		public void run() {
			// 焦点图与画廊同宽, 下一张往往还没有布局: 有则滑过去, 没有则直接换到下一张
			setSelection(getSelectedItemPosition() + 1, true);
			postDelayed(this, SWITCH_TIME);
		}
	};

	public HeaderGallery(Context context) {
		super(context);
	}

	public HeaderGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始自动切换; 重复调用只会重新计时。
	 */
	public void startAutoSwitc() {
		autoSwitch = true;
		// Removing before posting keeps only one task pending, so repeated calls push the next
		// switch back instead of making switching faster.
		removeCallbacks(switchTask);
		postDelayed(switchTask, SWITCH_TIME);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (autoSwitch) {
			startAutoSwitc();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoSwitch) {
			startAutoSwitc();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(switchTask);
		super.onDetachedFromWindow();
	}
}
