/*
 * Shows the app recommendation list in an embedded web view and routes link taps inside it through
 * URIUtils.dispatchByUrl. init sets the banner title and back action, then attaches webClient
 * before calling loadcomplexUrl, so even the first page load already goes through the override.
 * onResume reports the page name to Mofang.
 */
package cn.com.vallavio.common.android.setup;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.utils.URIUtils;
import cn.com.vallavio.common.android.common.widget.PcGroupWebView;
import cn.com.vallavio.common.android.common.widget.PcGroupWebViewLayout;

import com.velrelin.android.basic.Mofang;

/**
 * 应用推荐页面
 */
public class AppRecommendActivity extends BaseMultiImgActivity {
	
	/**
	 * The override returns dispatchByUrl's answer, so that helper decides link by link. Under the
	 * WebView convention, true stops the web view from loading the URL itself and false lets it
	 * load normally.
	 */
	private PcGroupWebView.PcGroupWebClient webClient = new PcGroupWebView.PcGroupWebClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		  	return URIUtils.dispatchByUrl(AppRecommendActivity.this, view, url);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_recommened);

		init();
	}

	/** 初始化界面 和界面上的数据*/
	private void init() {

			((TextView) findViewById(R.id.app_top_banner_centre_text))
					.setText("应用推荐");

			findViewById(R.id.app_top_banner_left_layout).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							onBackPressed();
						}
					});
		
		PcGroupWebViewLayout recommendWebViewLayout = (PcGroupWebViewLayout) findViewById(R.id.app_recommend_webview_layout);

		// Both lookups are null-checked, so without the layout or its web view nothing is loaded
		// and no client is set.
		if (recommendWebViewLayout != null) {
			PcGroupWebView recommendWebView = recommendWebViewLayout.getWebView();
			if (recommendWebView != null) {
				recommendWebView.setPcGroupWebClient(webClient);
				recommendWebView.loadcomplexUrl(Interface.APP_RECOMMENED);
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "应用推荐");
	}
}
