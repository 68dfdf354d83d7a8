/*
 * Row of indicator dots. setCount builds it and setCurrentFocuse restyles it. The caller passes
 * the same normal drawable to both, and setCount must run first because setCurrentFocuse only
 * walks the children that already exist.
 */
package cn.com.vallavio.common.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 焦点图下方的圆点指示器: 一排圆点, 当前位置的圆点换成选中图。
 */
public class FocuseCircleView extends LinearLayout {

	public FocuseCircleView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public FocuseCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * 重建 n 个圆点, 全部显示 normalRes。
	 */
	public void setCount(int n, int normalRes) {
		removeAllViews();
		// 3 dp on each side, so neighbouring dots are 6 dp apart; at density 2 that is 6 px per
		// side.
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < n; i++) {
			ImageView point = new ImageView(getContext());
			point.setImageResource(normalRes);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			addView(point, lp);
		}
	}

	/**
	 * 第 index 个圆点显示 currentRes, 其余显示 normalRes。
	 */
	public void setCurrentFocuse(int index, int normalRes, int currentRes) {
		// An index outside 0..count-1 leaves every dot on normalRes.
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == index ? currentRes : normalRes);
		}
	}
}
