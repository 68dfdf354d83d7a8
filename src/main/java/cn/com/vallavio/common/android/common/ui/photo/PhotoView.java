/*
 * ImageView that creates its PhotoViewAttacher at construction; the attacher sets itself as the
 * view's touch listener, and setOnViewTapListener only forwards to it.
 */
package cn.com.vallavio.common.android.common.ui.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 大图浏览用的 ImageView, 点击处理交给 PhotoViewAttacher。
 */
public class PhotoView extends ImageView {
	private final PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		// Goes through the two-argument constructor, so the attacher is created on every path.
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}
}
