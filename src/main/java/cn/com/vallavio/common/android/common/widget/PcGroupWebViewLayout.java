package cn.com.vallavio.common.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 在布局文件中使用的网页容器：构造时建好充满自身的 PcGroupWebView，以及居中、默认隐藏的进度条。
 */
public class PcGroupWebViewLayout extends FrameLayout {
	private final PcGroupWebView webView;

	public PcGroupWebViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new PcGroupWebView(context);
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setVisibility(GONE);
		addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		webView.setProgressBar(progressBar);
	}

	public PcGroupWebView getWebView() {
		return webView;
	}
}
