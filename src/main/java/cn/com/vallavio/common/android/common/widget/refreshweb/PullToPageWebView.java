/*
 * Supplies PullToPageBase with a plain WebView as its loadable view. Both constructors only pass
 * through, so this class adds no pulling behaviour of its own.
 */
package cn.com.vallavio.common.android.common.widget.refreshweb;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可拉动翻页的网页：中间为 WebView，网页在顶部时下拉、在底部时上拉。
 */
public class PullToPageWebView extends PullToPageBase<WebView> {

	public PullToPageWebView(Context context) {
		super(context);
	}

	public PullToPageWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createLoadableView(Context context) {
		return new WebView(context);
	}
}
