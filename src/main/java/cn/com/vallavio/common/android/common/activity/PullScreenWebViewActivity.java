/*
 * Full-screen web page opened with a serialized PullScreenParam under "adParam". It hides the
 * title bar and the status bar, switches to landscape when orient is 1, and loads the param's URL
 * with JavaScript enabled. Every link the page follows is first handed to URIUtils.dispatchByUrl,
 * whose return value decides whether the WebView loads it itself. Back steps through the page
 * history before it leaves the screen.
 */
package cn.com.vallavio.common.android.common.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseFragmentActivity;
import cn.com.vallavio.common.android.common.model.PullScreenWebView;
import cn.com.vallavio.common.android.common.utils.URIUtils;

/**
 * 全屏网页（外部链接、广告）：参数 "adParam" 为 PullScreenWebView.PullScreenParam，
 * orient 为 1 时横屏显示。右上角按钮关闭页面；后退键先在网页内后退。
 */
public class PullScreenWebViewActivity extends BaseFragmentActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why the window and
		// orientation setup come before the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		PullScreenWebView.PullScreenParam param = (PullScreenWebView.PullScreenParam) getIntent()
				.getSerializableExtra("adParam");
		if (param.getOrient() == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.pullscreen_webview_layout);
		webView = (WebView) findViewById(R.id.information_ad_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the URL was handled elsewhere and must not be
				// loaded here; returning false lets it load normally.
				return URIUtils.dispatchByUrl(PullScreenWebViewActivity.this, view, url);
			}
		});
		findViewById(R.id.information_ad_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView.loadUrl(param.getAdUrl());
	}

	@Override
	public void onBackPressed() {
		// The screen closes on back only when the page has no earlier history entry.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
