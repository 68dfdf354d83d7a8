/*
 * Image view that switches between a normal and a favourite drawable while it plays a scale
 * animation. Construction builds one AnimationSet. The listener on the first scale step swaps the
 * image and flips the favourite flag when that step starts, so each toggle call both animates and
 * changes state. setFavorate sets the flag and the image directly, with no animation.
 */
package cn.com.vallavio.common.android.information.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cn.com.vallavio.common.android.R;

/**
 * 缩放动画imageView
 */
public class ScaleAnimationImageView extends ImageView {

	private static final float DEFAULT_SCALE_SIZE = 1.3f;
	private AnimationSet animations;
	private Drawable defaultDrawable;
	private Drawable defaultChangeddrawale;
	/**
	 * Current favourite state. It flips when the animation starts, not when toggle is called.
	 */
	private boolean isfavorate = false;

	private Animation.AnimationListener listener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			// Shows the drawable for the state being entered: false becomes true and shows
			// defaultChangeddrawale, and true becomes false and shows defaultDrawable.
			if (!isfavorate) {
				setImageDrawable(defaultChangeddrawale);
			} else {
				setImageDrawable(defaultDrawable);
			}
			isfavorate = !isfavorate;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}

	};
	/**
	 * Read only during construction, because field initialisers run before the constructor body.
	 * Changing it later does not affect the built animations.
	 */
	private long durationMillis = 400;

	public ScaleAnimationImageView(Context context, AttributeSet attrs,
			int defStyle) {
		
		super(context, attrs, defStyle);
		initViewWithContext(context);
	}

	public ScaleAnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewWithContext(context);
		
	}

	public ScaleAnimationImageView(Context context) {
		super(context);
		initViewWithContext(context);
		
	}

	private void initViewWithContext(Context context) {
		//取得收藏用的drawable
		 defaultDrawable = getDrawable();
		 defaultChangeddrawale = getResources().getDrawable(R.drawable.app_collection_have);
		this.animations = new AnimationSet(true);
		// Neither step has a start offset, so both run over the same 400 ms about the view centre
		// and their scales multiply: 0.5 × 1.3 = 0.65 at the start and 1.3 × 1 = 1.3 at the end.
		Animation maxAnimation = new ScaleAnimation(0.5f, DEFAULT_SCALE_SIZE, 0.5f,
				DEFAULT_SCALE_SIZE, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		Animation minAnimation = new ScaleAnimation(DEFAULT_SCALE_SIZE, 1,
				DEFAULT_SCALE_SIZE, 1, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		maxAnimation.setInterpolator(new AccelerateInterpolator());
		maxAnimation.setDuration(durationMillis);
		minAnimation.setDuration(durationMillis);
		// Only the first step carries the listener, so each toggle swaps the image exactly once.
		maxAnimation.setAnimationListener(listener);
		animations.addAnimation(maxAnimation);
		animations.addAnimation(minAnimation);
	}

	/**
	 * 设置收藏按钮的资源drawable
	 * @param defaultChangeddrawale
	 */
	public void setDefaultChangeddrawale(Drawable defaultChangeddrawale) {
		this.defaultChangeddrawale = defaultChangeddrawale;
	}
	/**
	 * 设置非收藏按钮的资源drwable
	 * @param defaultDrawable
	 */
	public void setDefaultDrawable(Drawable defaultDrawable) {
		this.defaultDrawable = defaultDrawable;
	}
      
	private void startAnimation() {
		super.startAnimation(animations);
	}
	
	/**
	 * The state flip and image swap come from the listener, not from this method.
	 */
	public void toggle(){
		startAnimation();
	}
	/**设置当前收藏状态
	 * @param favorate
	 */
	public void setFavorate(boolean favorate){
		// The flag is stored before the null check, so a call that throws still leaves the new
		// state in place.
		isfavorate = favorate;
		if(this.defaultDrawable == null){
			throw new RuntimeException("收藏按钮组件还初始化未完成！");
		}
		setImageDrawable(isfavorate ? defaultChangeddrawale : defaultDrawable);
	}
}
