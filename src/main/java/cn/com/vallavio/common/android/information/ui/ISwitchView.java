/*
 * Abstract LinearLayout base for switch views that bundles two nested interfaces: SwitchViewApi,
 * which registers a listener, and OnCheckedChangeListener, which receives the checked state as a
 * boolean.
 */
package cn.com.vallavio.common.android.information.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 切换开关接口。
 * 
 */
public abstract class ISwitchView extends LinearLayout {

	public ISwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ISwitchView(Context context) {
		super(context);
	}
	
	/**
	 * 对外暴露的接口方法。
	 */
	public interface SwitchViewApi {
		/**
		 * 设置监听回调。
		 * 
		 */
		public void setOnCheckedChangeListener(
				OnCheckedChangeListener checkChangedListener);

	}

	/**
	 * 按钮状态监听回调接口。
	 * 
	 */
	public interface OnCheckedChangeListener {

		public void onCheckedChanged(boolean checked);

	}

}
