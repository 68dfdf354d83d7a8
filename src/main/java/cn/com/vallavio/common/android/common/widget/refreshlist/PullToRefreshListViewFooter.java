package cn.com.vallavio.common.android.common.widget.refreshlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;

/**
 * 列表页脚“查看更多”（布局 app_pull_listview_footer）。hide 后页脚不占高度。
 */
public class PullToRefreshListViewFooter extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private final View content;
	private final View progressBar;
	private final TextView hintView;

	public PullToRefreshListViewFooter(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.app_pull_listview_footer, this);
		content = findViewById(R.id.xlistview_footer_content);
		progressBar = findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
		setState(STATE_NORMAL);
	}

	/** 普通：“查看更多”；准备：“松开载入更多”；加载中：只显示进度 */
	public void setState(int state) {
		progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		hintView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		hintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	public void show() {
		content.setVisibility(View.VISIBLE);
	}

	public void hide() {
		content.setVisibility(View.GONE);
	}
}
