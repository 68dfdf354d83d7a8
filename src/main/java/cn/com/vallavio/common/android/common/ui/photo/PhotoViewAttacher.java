/*
 * Bridges touches to a GestureDetector. The constructor registers this object as the image's
 * OnTouchListener, and onTouch feeds each event to the detector. A confirmed single tap then calls
 * the listener with coordinates relative to the view.
 */
package cn.com.vallavio.common.android.common.ui.photo;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 挂在 ImageView 上的触摸处理: 单击时回调 OnViewTapListener(给出点击坐标)。
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	private final GestureDetector gestureDetector;
	private OnViewTapListener onViewTapListener;

	public PhotoViewAttacher(final ImageView imageView) {
		gestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// The listener is read at tap time, so one set after construction still
						// takes effect.
						if (onViewTapListener != null) {
							onViewTapListener.onViewTap(imageView, e.getX(), e.getY());
						}
						return true;
					}
				});
		imageView.setOnTouchListener(this);
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		onViewTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Claiming ACTION_DOWN keeps the rest of the gesture coming to this listener; without it
		// the detector could never confirm a tap.
		return gestureDetector.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN;
	}

	/** 单击图片的回调 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
