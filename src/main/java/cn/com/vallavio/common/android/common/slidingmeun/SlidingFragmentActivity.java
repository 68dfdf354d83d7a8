/*
 * FragmentActivity that wraps its layout in a SlidingMenu. onCreate builds the menu. Every
 * setContentView overload ends in the three-argument form, which puts the view in front and
 * attaches the menu to the window once. setBehindContentView puts a view behind as the menu. The
 * toggle and show methods only forward to the SlidingMenu.
 */
package cn.com.vallavio.common.android.common.slidingmeun;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

/**
 * 带侧滑菜单的 FragmentActivity。setContentView 的视图成为菜单前面的内容，
 * setBehindContentView 的视图成为菜单；两者设置后即可用 findViewById 找到。
 * 后退键：菜单打开时先收起菜单；启用后退监听（setUseBackListener(true)）且设置了监听时，
 * 监听返回 false 表示已自行处理，页面不结束。
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {
	private SlidingMenu slidingMenu;
	/**
	 * Becomes true after the first setContentView; later calls take the else branch and only swap
	 * the front content without touching the window again.
	 */
	private boolean attached;
	private boolean slidingActionBarEnabled;
	private boolean useBackListener;
	private OnBackListener backListener;

	/** 后退事件监听 */
	public interface OnBackListener {
		/** 返回 true 时继续默认的后退（结束页面），false 表示已处理 */
		boolean onBack();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, so every setContentView or setBehindContentView call must come after
		// super.onCreate, or slidingMenu is still null.
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated with a null parent, so the layout root's own layout params are dropped; the
		// next overload gives it MATCH_PARENT on both axes instead.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 默认内容在菜单前面滑动；setSlidingActionBarEnabled(true) 时连同标题栏（窗口的整个装饰内容）一起滑动。
	 */
	@Override
	public void setContentView(View view, LayoutParams params) {
		if (!attached && slidingActionBarEnabled) {
			super.setContentView(view, params);
			// The decor view holds the whole window content including the title bar. Its first
			// child is moved into the menu so it slides too, and the menu takes its place in the
			// decor.
			ViewGroup decor = (ViewGroup) getWindow().getDecorView();
			View decorChild = decor.getChildAt(0);
			decor.removeView(decorChild);
			slidingMenu.setContent(decorChild);
			decor.addView(slidingMenu);
		} else {
			view.setLayoutParams(params);
			slidingMenu.setContent(view);
			if (!attached) {
				super.setContentView(slidingMenu);
			}
		}
		attached = true;
	}

	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setBehindContentView(View v, LayoutParams params) {
		v.setLayoutParams(params);
		setBehindContentView(v);
	}

	@Override
	public void setBehindContentView(View v) {
		slidingMenu.setMenu(v);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void toggle() {
		slidingMenu.toggle();
	}

	@Override
	public void showMenu() {
		slidingMenu.showMenu();
	}

	@Override
	public void showContent() {
		slidingMenu.showContent();
	}

	@Override
	public void showSecondaryMenu() {
		slidingMenu.showSecondaryMenu();
	}

	/** 须在 setContentView 之前调用 */
	@Override
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		this.slidingActionBarEnabled = slidingActionBarEnabled;
	}

	public void setUseBackListener(boolean useBackListener) {
		this.useBackListener = useBackListener;
	}

	public void setBackListener(OnBackListener backListener) {
		this.backListener = backListener;
	}

	@Override
	public void onBackPressed() {
		// An open menu takes the back press first and only closes; the listener and finishing wait
		// for the next press.
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return;
		}
		// Needs both the flag and a listener; if either is missing, back finishes the page as
		// usual.
		if (useBackListener && backListener != null && !backListener.onBack()) {
			return;
		}
		super.onBackPressed();
	}
}
