/*
 * Shows a fixed about page: sets the banner title, makes the banner's left area act as back, and
 * loads Interface.ABOUT_US with a fixed query string appended into the layout's embedded web view.
 * onResume reports the page name to Mofang each time the screen returns to the foreground.
 */
package cn.com.vallavio.common.android.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.widget.PcGroupWebView;
import cn.com.vallavio.common.android.common.widget.PcGroupWebViewLayout;

import com.velrelin.android.basic.Mofang;

/**
 * 关于我们页面的类
 */
public class AboutUsActivity extends BaseMultiImgActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_about_us);

		init();
	}

	/** 初始化界面 和界面上的数据*/
	private void init() {

		((TextView) findViewById(R.id.app_top_banner_centre_text))
				.setText("关于我们");

		findViewById(R.id.app_top_banner_left_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
		// The layout and its web view are both null-checked, so a missing view leaves the page
		// blank instead of crashing. No web client is attached here, so link taps are handled by
		// the web view's own default.
		PcGroupWebViewLayout aboutUsWebViewLayout = (PcGroupWebViewLayout) findViewById(R.id.about_us_webview);

		if (aboutUsWebViewLayout != null) {
			PcGroupWebView aboutUsWebView = aboutUsWebViewLayout.getWebView();
			if (aboutUsWebView != null) {
				aboutUsWebView.loadUrl(Interface.ABOUT_US + "?v1.0.1");
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "关于我们");
	}
}
