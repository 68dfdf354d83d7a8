package cn.com.vallavio.common.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.CacheParams;
import cn.com.vallavio.common.android.common.utils.ToastUtils;

/**
 * 应用的 WebView。loadcomplexUrl 通过应用的 HTTP 客户端（带缓存）取回页面再显示，并保留页面文本供
 * getContent 读取；所在的 PcGroupWebViewLayout 提供进度条。
 */
public class PcGroupWebView extends WebView {
	private View progressBar;
	private String content;

	/** 页面回调；加载出错时收起进度条 */
	public static class PcGroupWebClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (view instanceof PcGroupWebView) {
				((PcGroupWebView) view).setProgressBarVisible(false);
			}
		}
	}

	public PcGroupWebView(Context context) {
		super(context);
	}

	public PcGroupWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPcGroupWebClient(PcGroupWebClient client) {
		setWebViewClient(client);
	}

	void setProgressBar(View progressBar) {
		this.progressBar = progressBar;
	}

	public void setProgressBarVisible(boolean visible) {
		if (progressBar != null) {
			progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 取回 url 的页面文本（本地缓存未过期时用缓存），以 url 为基址显示；取回失败时提示网络异常。
	 */
	public void loadcomplexUrl(final String url) {
		AsyncHttpClient.getHttpClientInstance().get(getContext(), url, new CacheParams(1, false),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String html) {
						content = html;
						loadDataWithBaseURL(url, html, "text/html", "utf-8", url);
					}

					@Override
					public void onFailure(Throwable error, String html) {
						setProgressBarVisible(false);
						ToastUtils.showNetworkException(getContext());
					}
				});
	}

	/** 最近一次 loadcomplexUrl 取回的页面文本，尚未取回时为 null */
	public String getContent() {
		return content;
	}
}
