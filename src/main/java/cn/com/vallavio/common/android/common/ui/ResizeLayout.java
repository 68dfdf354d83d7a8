/*
 * LinearLayout that passes every size change to one optional listener, after the base class has
 * handled it.
 */
package cn.com.vallavio.common.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸变化时通知监听者的 LinearLayout(用于判断软键盘弹出/收起)。
 */
public class ResizeLayout extends LinearLayout {
	private OnResizeListener onResizeListener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener onResizeListener) {
		this.onResizeListener = onResizeListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs on each layout that changes size, including the first, where oldw and oldh are 0.
		// For example, a keyboard that shrinks the height from 1200 to 700 arrives as h 700 and
		// oldh 1200.
		if (onResizeListener != null) {
			onResizeListener.OnResize(w, h, oldw, oldh);
		}
	}

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}
}
