/*
 * Inflates switch_btn into this view and keeps one boolean as the whole state. A click anywhere on
 * switch_layout flips it, repaints both labels and then tells the listener. The labels are looked
 * up once in init, so showState relies on init having run first.
 */
package cn.com.vallavio.common.android.information.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;

/**
 * 两态切换开关(帖子页"全部/只看楼主")。选中(true)一侧为 switch_text_true, 另一侧为
 * switch_text_false; 点击切换并回调 OnCheckedChangeListener。初始为选中。
 */
public class SwitchView extends ISwitchView implements ISwitchView.SwitchViewApi {
	private TextView textTrue;
	private TextView textFalse;
	/**
	 * Starts true. init paints this state without calling the listener, so a listener never hears
	 * about the initial value.
	 */
	private boolean checked = true;
	private OnCheckedChangeListener checkChangedListener;

	public SwitchView(Context context) {
		super(context);
		init(context);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View layout = LayoutInflater.from(context).inflate(R.layout.switch_btn, this, true);
		textTrue = (TextView) layout.findViewById(R.id.switch_text_true);
		textFalse = (TextView) layout.findViewById(R.id.switch_text_false);
		layout.findViewById(R.id.switch_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flip and the repaint come before the callback, so the listener sees the new
				// value already on screen.
				checked = !checked;
				showState();
				if (checkChangedListener != null) {
					checkChangedListener.onCheckedChanged(checked);
				}
			}
		});
		showState();
	}

	/** 被选中的一侧显示滑块背景和白字, 另一侧灰字 */
	private void showState() {
		textTrue.setTextColor(checked ? Color.WHITE : Color.GRAY);
		textFalse.setTextColor(checked ? Color.GRAY : Color.WHITE);
		// Resource 0 clears the background, so only the selected side keeps the slider drawable.
		textTrue.setBackgroundResource(checked ? R.drawable.bbs_posts_switch_content_bg : 0);
		textFalse.setBackgroundResource(checked ? 0 : R.drawable.bbs_posts_switch_content_bg);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener checkChangedListener) {
		this.checkChangedListener = checkChangedListener;
	}
}
