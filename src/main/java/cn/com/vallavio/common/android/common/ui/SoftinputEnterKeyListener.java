/*
 * Key listener base that turns each Enter release into one excute() call; subclasses supply only
 * the action.
 */
package cn.com.vallavio.common.android.common.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * 软键盘回车键监听: 回车抬起时执行 excute(), 回车事件被消费, 其它按键照常处理。
 */
public abstract class SoftinputEnterKeyListener implements View.OnKeyListener {

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_ENTER) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			excute();
		}
		// Returning true for the Enter down as well keeps the view's own Enter handling from
		// running.
		return true;
	}

	/** 回车时要执行的动作 */
	public abstract void excute();
}
