/*
 * Keeps the selection as currentItem plus scrollOffset, the pixel shift of the whole column.
 * onDraw places row i at the centre, plus (i - currentItem) item heights, plus that offset. Drags
 * go straight into doScroll, while flings and snapping run through the Scroller, which
 * computeScroll turns into doScroll steps. doScroll moves currentItem whenever the offset passes
 * half an item, so the offset stays within half an item of zero.
 */
package cn.com.vallavio.common.android.policy.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Wheel picker: draws the adapter's items in a column with the current one in the middle, and
 * selects by dragging or flinging. Every change of the current item goes to the changed listener.
 */
public class WheelView extends View {
	/**
	 * The number of rows shown at once. It sets the measured height and, through half in onDraw,
	 * how many neighbours are drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;

	/** Told the old and new index whenever the current item changes. */
	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private AbStringWheelAdapter adapter;
	private int currentItem;
	private OnWheelChangedListener changedListener;
	private Drawable centerSelectDrawable;
	private boolean drawCenterRect;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float itemHeight;
	// 当前项相对中线的偏移(像素)，向下为正
	private float scrollOffset;
	private final Scroller scroller;
	/**
	 * The last Scroller position handed to doScroll, so each computeScroll passes only the change
	 * since the previous frame. It is reset to 0 whenever the Scroller restarts from 0.
	 */
	private int lastScrollY;
	private final GestureDetector gestureDetector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		itemHeight = paint.getTextSize() * 2;
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling or snap so the finger takes over where the column is.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, so it is negated to move the
				// items with the finger.
				doScroll(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// Flings from 0 with very wide bounds. The real limits are the list ends, which
				// doScroll enforces by stopping the Scroller.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -100000, 100000);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(AbStringWheelAdapter adapter) {
		this.adapter = adapter;
		// The offset is dropped but currentItem is kept. A caller that sets a shorter list should
		// call setCurrentItem to clamp it, as AbWheelUtil.setDays does.
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public AbStringWheelAdapter getAdapter() {
		return adapter;
	}

	private int getItemsCount() {
		return adapter != null ? adapter.getItemsCount() : 0;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects index (kept inside the items) and tells the listener when it changes. */
	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		scrollOffset = 0;
		changeItem(index);
		invalidate();
	}

	private void changeItem(int index) {
		int count = getItemsCount();
		// An empty list gives count - 1 = -1, which the next check lifts to 0.
		if (index >= count) {
			index = count - 1;
		}
		if (index < 0) {
			index = 0;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			if (changedListener != null) {
				changedListener.onChanged(this, old, index);
			}
		}
	}

	public void setOnWheelChangedListener(OnWheelChangedListener listener) {
		this.changedListener = listener;
	}

	public void setCenterSelectDrawable(Drawable drawable) {
		this.centerSelectDrawable = drawable;
		invalidate();
	}

	public void setDrawCenterRect(boolean drawCenterRect) {
		this.drawCenterRect = drawCenterRect;
		invalidate();
	}

	/** Moves the items by dy pixels; the item nearest the middle becomes current. */
	private void doScroll(float dy) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		scrollOffset += dy;
		// Worked example with itemHeight 72: a 40 px drag from offset 0 gives steps = round(0.56)
		// = 1. The previous item becomes current and the offset becomes 40 - 72 = -32, so that
		// item is drawn 32 px above the centre line.
		int steps = Math.round(scrollOffset / itemHeight);
		int target = Math.max(0, Math.min(count - 1, currentItem - steps));
		scrollOffset -= (currentItem - target) * itemHeight;
		// 到两端时不再越过
		if ((target == 0 && scrollOffset > 0) || (target == count - 1 && scrollOffset < 0)) {
			scrollOffset = 0;
			scroller.forceFinished(true);
		}
		changeItem(target);
		invalidate();
	}

	/** Brings the current item back to the middle. */
	private void justify() {
		// An offset under a pixel is snapped directly. Otherwise a 200 ms Scroller run moves the
		// column by -scrollOffset, and computeScroll calls this method again when the run finishes
		// to clear the rounding left over.
		if (Math.abs(scrollOffset) >= 1) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, Math.round(-scrollOffset), 200);
		} else {
			scrollOffset = 0;
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// A finished fling leads into a snap, and a finished snap leads into a final zeroing.
			if (scroller.isFinished()) {
				justify();
			}
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// The detector runs first, so an ACTION_UP that started a fling finds the Scroller busy
		// and leaves snapping to computeScroll.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxWidth = 0;
		for (int i = 0, count = getItemsCount(); i < count; i++) {
			String item = adapter.getItem(i);
			if (item != null) {
				maxWidth = Math.max(maxWidth, paint.measureText(item));
			}
		}
		int width = (int) (maxWidth + itemHeight) + getPaddingLeft() + getPaddingRight();
		int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		if (drawCenterRect && centerSelectDrawable != null) {
			centerSelectDrawable.setBounds(0, (int) (centerY - itemHeight / 2), getWidth(),
					(int) (centerY + itemHeight / 2));
			centerSelectDrawable.draw(canvas);
		}
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float textOffset = -(paint.descent() + paint.ascent()) / 2;
		// 5 / 2 + 1 = 3, so seven rows are drawn, one more on each side than fit, so that rows
		// sliding in at the edges appear while scrolling. Indexes outside the list give null and
		// are skipped.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			String item = adapter != null ? adapter.getItem(i) : null;
			if (item == null) {
				continue;
			}
			float y = centerY + (i - currentItem) * itemHeight + scrollOffset;
			// 离中线越远越淡
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * half));
			paint.setColor(i == currentItem ? Color.BLACK : Color.DKGRAY);
			// Alpha is 255 on the centre line, about 187 one item away, and 51 from three items
			// away onward.
			paint.setAlpha((int) (255 * (1 - distance * 0.8f)));
			canvas.drawText(item, centerX, y + textOffset, paint);
		}
	}
}
