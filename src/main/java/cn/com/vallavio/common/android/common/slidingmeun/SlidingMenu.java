/*
 * Two-layer view: both frames are laid out from the left edge, and all sliding is done through
 * translationX set in applyPercent from percentOpen. moveTo is the one path that changes openSide.
 * It changes it at once, then either jumps or runs a ValueAnimator that calls setPercent; onMoved
 * fires a listener only when notifyPending is set. Touch code detects a horizontal drag, changes
 * percentOpen directly while the finger moves, and on release calls moveTo to settle open or
 * closed.
 */
package cn.com.vallavio.common.android.common.slidingmeun;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：后面是菜单（behind），前面是内容（above）。打开时内容滑向一侧，露出宽为
 * “自身宽度 - behindOffset”的菜单。mode 为 LEFT 或 LEFT_RIGHT 时菜单在左侧，RIGHT 时在右侧。
 * 状态（isMenuShowing）在调用时立即改变，OnOpenedListener / OnClosedListener 在滑动结束后回调。
 */
public class SlidingMenu extends ViewGroup {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	private static final int SIDE_NONE = 0, SIDE_LEFT = 1, SIDE_RIGHT = 2;
	private static final int DURATION = 250;

	/** 菜单打开时绘制菜单前对画布做的变换，percentOpen 从 0（关）到 1（开） */
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout behindFrame;
	private final FrameLayout aboveFrame;
	private View menu;
	private View content;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean slidingEnabled = true;
	/**
	 * Width of content left visible when the menu is fully open; the menu frame is getWidth()
	 * minus this, never below 0.
	 */
	private int behindOffset;
	/**
	 * How far the menu trails the content: at 0 it stays still at its open position, and at 1 it
	 * starts a full menu width off to the side and moves in step with the content.
	 */
	private float behindScrollScale = 0.33f;
	private boolean fadeEnabled = true;
	/**
	 * Alpha fraction of the black fade at percentOpen 0: 0.33 gives alpha 84 when closed, falling
	 * to 0 when fully open.
	 */
	private float fadeDegree = 0.33f;
	private Drawable shadowDrawable;
	private int shadowWidth;
	private CanvasTransformer transformer;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;
	private final Paint fadePaint = new Paint();

	/** 打开的一侧 */
	private int openSide = SIDE_NONE;
	/** 菜单所在的一侧（关闭后保留上次的一侧） */
	private int drawSide = SIDE_LEFT;
	/** 当前展开比例 0..1 */
	private float percentOpen;
	/**
	 * The running slide, if any; cancelled before each new move or drag so that two animations
	 * never drive percentOpen at once.
	 */
	private ValueAnimator animator;
	/** 状态已改变、监听还未回调 */
	private boolean notifyPending;
	private final int touchSlop;
	/**
	 * downX and downY mark where the touch began, for the slop, direction and edge checks; lastX
	 * is the previous move point, used for step-by-step drag deltas.
	 */
	private float downX, downY, lastX;
	private boolean dragging;
	/**
	 * Side the current drag opens or closes. It is fixed when the drag starts and passed to moveTo
	 * on release.
	 */
	private int dragSide;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		fadePaint.setColor(Color.BLACK);
		behindFrame = new FrameLayout(context);
		aboveFrame = new FrameLayout(context);
		// Kept hidden until percentOpen goes above 0; applyPercent switches it.
		behindFrame.setVisibility(View.INVISIBLE);
		addView(behindFrame);
		// Added after behindFrame so it draws on top; drawChild paints the fade over the menu
		// before the content is drawn.
		addView(aboveFrame);
		setWillNotDraw(false);
	}

	/** 内容视图（前面） */
	public void setContent(View view) {
		if (content != null) {
			// The old view is removed first, so the frame never holds more than one content view.
			aboveFrame.removeView(content);
		}
		content = view;
		aboveFrame.addView(view, params(view));
	}

	public View getContent() {
		return content;
	}

	/** 菜单视图（后面） */
	public void setMenu(View view) {
		if (menu != null) {
			behindFrame.removeView(menu);
		}
		menu = view;
		behindFrame.addView(view, params(view));
	}

	/** 视图已有的布局参数，没有时充满 */
	private static ViewGroup.LayoutParams params(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		return lp != null ? lp : new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setMode(int mode) {
		if (this.mode != mode) {
			// 菜单换边时先收起，避免内容停在错误的一侧
			this.mode = mode;
			// Closes only a menu that is open on a side that is no longer the menu side. For
			// example, switching from LEFT to LEFT_RIGHT keeps an open left menu open, because
			// both map to SIDE_LEFT.
			if (openSide != SIDE_NONE && openSide != menuSide()) {
				showContent();
			}
		}
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		// The menu frame's width depends on the offset, so measure and layout must run again;
		// onLayout then reapplies the translation.
		requestLayout();
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
		// Reapplied at once so the menu moves to the new lag at the current percentOpen.
		applyPercent();
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
		invalidate();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = (int) getResources().getDimension(resId);
		invalidate();
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		transformer = t;
		invalidate();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		return openSide != SIDE_NONE;
	}

	/** 内容滑向左侧、右边的菜单露出时为 true（RIGHT 模式下菜单在右） */
	public boolean isSecondaryMenuShowing() {
		return openSide == SIDE_RIGHT;
	}

	public void showMenu() {
		moveTo(menuSide());
	}

	/**
	 * 本应用没有第二个菜单视图：打开唯一的菜单，LEFT 模式下即左侧菜单。
	 */
	public void showSecondaryMenu() {
		moveTo(menuSide());
	}

	public void showContent() {
		moveTo(SIDE_NONE);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int menuSide() {
		// Only RIGHT puts the menu on the right; LEFT_RIGHT opens on the left here, and
		// dragSideFor handles it separately.
		return mode == RIGHT ? SIDE_RIGHT : SIDE_LEFT;
	}

	private int behindWidth() {
		// Width of the menu once revealed; clamped to 0 when behindOffset is larger than the view.
		return Math.max(0, getWidth() - behindOffset);
	}

	/**
	 * 改变状态并滑动到位；状态有改变（或被打断的滑动本要回调）时，到位后回调监听。
	 */
	private void moveTo(int side) {
		final boolean open = side != SIDE_NONE;
		cancelAnimation();
		// The flag is kept with |= so that a change made by a slide that was cut off still gets
		// its callback. Example: open, then close mid-slide, then reopen before the close
		// finishes. The first two calls set the flag and the third keeps it, so the final slide
		// ends open and fires onOpened once.
		notifyPending |= openSide != side;
		openSide = side;
		if (open) {
			drawSide = side;
		}
		float target = open ? 1f : 0f;
		// Already at the target, or not laid out yet (width 0, nothing to animate): jump straight
		// there and notify right away.
		if (percentOpen == target || getWidth() == 0) {
			setPercent(target);
			onMoved(open);
			return;
		}
		// Starts from the current percentOpen, so a slide that was cut off carries on from where
		// it stopped, still over the full 250 ms.
		animator = ValueAnimator.ofFloat(percentOpen, target);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setPercent((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// A cancelled ValueAnimator still calls onAnimationEnd; this flag keeps the cancelled
			// slide from notifying and leaves notifyPending for the move that replaced it.
			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!canceled) {
					onMoved(open);
				}
			}
		});
		animator.start();
	}

	private void cancelAnimation() {
		if (animator != null && animator.isRunning()) {
			animator.cancel();
		}
	}

	private void onMoved(boolean open) {
		// Only a move that changed state notifies; calling showMenu on a menu that is already
		// fully open sends nothing.
		if (!notifyPending) {
			return;
		}
		notifyPending = false;
		if (open && openedListener != null) {
			openedListener.onOpened();
		} else if (!open && closedListener != null) {
			closedListener.onClosed();
		}
	}

	private void setPercent(float percent) {
		percentOpen = percent;
		applyPercent();
	}

	/** 内容按展开比例滑向菜单的另一侧，菜单按 behindScrollScale 跟随 */
	private void applyPercent() {
		int bw = behindWidth();
		// Example, left side, width 1000, behindOffset 200, scale 0.33: bw is 800. At percentOpen
		// 0.5 the content moves right 400 and the menu sits at -(0.5*800*0.33) = -132. At 1 the
		// content is at 800 and the menu at 0. On the right side, base is 200 and the content
		// moves left instead.
		int dir = drawSide == SIDE_RIGHT ? -1 : 1;
		int base = drawSide == SIDE_RIGHT ? getWidth() - bw : 0;
		aboveFrame.setTranslationX(dir * percentOpen * bw);
		behindFrame.setTranslationX(base - dir * (1 - percentOpen) * bw * behindScrollScale);
		// At 0 the menu is hidden, so a closed menu draws nothing under the content.
		behindFrame.setVisibility(percentOpen > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes whatever size the parent offers. Both frames get exact specs: the full width for
		// the content, and the width minus behindOffset for the menu.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		aboveFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		behindFrame.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		aboveFrame.layout(0, 0, width, height);
		// Both frames sit at x 0, and side placement is done only by translation. applyPercent
		// runs here so a size change keeps the current percentOpen.
		behindFrame.layout(0, 0, Math.max(0, width - behindOffset), height);
		applyPercent();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Content path: draw it normally, then draw the shadow on top beside its moving edge.
		if (child != behindFrame) {
			boolean more = super.drawChild(canvas, child, drawingTime);
			drawShadow(canvas);
			return more;
		}
		// Save and restore keep the transformer's matrix on the menu alone, so the fade and the
		// content are drawn without it.
		canvas.save();
		if (transformer != null) {
			transformer.transformCanvas(canvas, percentOpen);
		}
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		if (fadeEnabled && percentOpen < 1) {
			// 越接近关闭，菜单上覆盖的黑色越深
			fadePaint.setAlpha((int) (fadeDegree * 255 * (1 - percentOpen)));
			float left = behindFrame.getTranslationX();
			canvas.drawRect(left, 0, left + behindFrame.getWidth(), getHeight(), fadePaint);
		}
		return more;
	}

	private void drawShadow(Canvas canvas) {
		if (shadowDrawable == null || shadowWidth <= 0 || percentOpen <= 0) {
			return;
		}
		// Left menu: the content's left edge is its translation, and the shadow is drawn just left
		// of it over the menu. Right menu: the right edge is the translation plus the width, and
		// the shadow is drawn just right of it.
		int edge = (int) aboveFrame.getTranslationX();
		if (drawSide == SIDE_RIGHT) {
			edge += getWidth();
			shadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
		} else {
			shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
		}
		shadowDrawable.draw(canvas);
	}

	/** 可以用手指拖出菜单的一侧，不能时为 SIDE_NONE */
	private int dragSideFor(float dx, float x) {
		if (!slidingEnabled) {
			return SIDE_NONE;
		}
		// With the menu open, any horizontal drag targets the open side, so it can always be
		// dragged closed whatever the touch mode.
		if (isMenuShowing()) {
			return openSide;
		}
		if (touchModeAbove == TOUCHMODE_NONE) {
			return SIDE_NONE;
		}
		// A rightward drag (dx > 0) pulls out a left menu, and a leftward drag pulls out a right
		// one.
		int side = dx > 0 ? SIDE_LEFT : SIDE_RIGHT;
		// In LEFT_RIGHT mode only the left side may be dragged open, matching menuSide; in the
		// other modes only the menu's own side may.
		boolean allowed = mode == LEFT_RIGHT ? side == SIDE_LEFT : side == menuSide();
		if (!allowed) {
			return SIDE_NONE;
		}
		if (touchModeAbove == TOUCHMODE_MARGIN) {
			// 只能从靠近菜单一侧的边缘拖出
			int margin = (int) (48 * getResources().getDisplayMetrics().density);
			boolean atEdge = side == SIDE_LEFT ? x < margin : x > getWidth() - margin;
			return atEdge ? side : SIDE_NONE;
		}
		return side;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// 菜单打开时点在露出的内容上，交给 onTouchEvent 收起菜单
			return isMenuShowing() && onContent(ev.getX());
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// The drag must pass touchSlop and be more horizontal than vertical, so vertical
			// scrolling in the content is left alone.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				// Passes downX rather than the current x, so the edge test uses where the finger
				// first went down.
				dragSide = dragSideFor(dx, downX);
				if (dragSide != SIDE_NONE) {
					startDrag(ev.getX());
					// Returning true sends the rest of the gesture to onTouchEvent, which finds
					// dragging already set.
					return true;
				}
			}
			return false;
		default:
			return false;
		}
	}

	private boolean onContent(float x) {
		float left = aboveFrame.getTranslationX();
		// The exposed content spans from its translation to that plus the full width, so any touch
		// outside the revealed menu counts as on the content.
		return x >= left && x <= left + getWidth();
	}

	private void startDrag(float x) {
		dragging = true;
		lastX = x;
		// A running slide stops so the finger takes over at the current percentOpen.
		cancelAnimation();
		// Stops ancestors such as scrolling lists from taking the gesture during the drag.
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int bw = behindWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			// Claiming the down lets later moves reach this method when no child took them; with
			// sliding disabled or touch mode NONE and the menu closed, it is declined.
			return isMenuShowing() || (slidingEnabled && touchModeAbove != TOUCHMODE_NONE);
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				float dx = ev.getX() - downX;
				if (Math.abs(dx) > touchSlop) {
					dragSide = dragSideFor(dx, downX);
					if (dragSide != SIDE_NONE) {
						startDrag(ev.getX());
					}
				}
			}
			if (dragging && bw > 0) {
				// The delta is a fraction of the menu width: with bw 800, a 200 px move changes
				// percentOpen by 0.25. It is negated for a right menu, whose content moves left as
				// it opens.
				float delta = (ev.getX() - lastX) / bw;
				lastX = ev.getX();
				float p = percentOpen + (dragSide == SIDE_RIGHT ? -delta : delta);
				// drawSide follows the drag so applyPercent places the dragged side, even though
				// openSide only changes on release.
				drawSide = dragSide;
				setPercent(Math.max(0, Math.min(1, p)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Past halfway it settles open on the dragged side; otherwise it closes. moveTo
				// then updates openSide and calls the listeners.
				if (percentOpen > 0.5f) {
					moveTo(dragSide);
				} else {
					showContent();
				}
			} else if (isMenuShowing() && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		default:
			return true;
		}
	}
}
