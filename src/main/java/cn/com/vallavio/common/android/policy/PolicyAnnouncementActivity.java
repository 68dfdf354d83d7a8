/*
 * Shows the official announcement page in a web view, under a fixed title. The URL is
 * Interface.POLICY_DETAIL followed by Env.CENSUS_ID_CITY, and the left banner layout goes back.
 * Each resume reports the page to Mofang and increments the POLICY_BULLETIN counter, so every
 * return to the page counts again.
 */
package cn.com.vallavio.common.android.policy;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.widget.PcGroupWebView;
import cn.com.vallavio.common.android.common.widget.PcGroupWebViewLayout;

import com.velrelin.android.basic.Mofang;

/**
 * <b> 功能描述：官方公告页面 </b><br/>
 * 
 */
public class PolicyAnnouncementActivity extends BaseMultiImgActivity implements View.OnClickListener {

	private TextView centText;
	private View leftLayout;
	private PcGroupWebViewLayout policy_announcement_webview;
	private PcGroupWebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy_announcement_activity);
		initView();
	}

	/**
	 * 初始化UI控件
	 */
	private void initView() {
		leftLayout = findViewById(R.id.app_top_banner_left_layout);
		// onClick compares the clicked view against this field, so it is set together with the
		// listener.
		leftLayout.setOnClickListener(this);
		centText = (TextView) findViewById(R.id.app_top_banner_centre_text);

		policy_announcement_webview = (PcGroupWebViewLayout) findViewById(R.id.policy_announcement_webview);
		webView = policy_announcement_webview.getWebView();

		webView.setProgressBarVisible(true);
		webView.setWebViewClient(new MyWebClient());
		// The URL is built once here at creation, from the city id held at that moment.
		webView.loadUrl(Interface.POLICY_DETAIL + Env.CENSUS_ID_CITY);

		centText.setText("官方公告");
	}

	@Override
	public void onClick(View v) {
		if (leftLayout.equals(v)) {
			onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "官方公告");
		// 计数
		CountUtils.incCounterAsyn(Config.POLICY_BULLETIN);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	private class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Defers to the default client, which returns false and lets the WebView load links
			// itself.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
