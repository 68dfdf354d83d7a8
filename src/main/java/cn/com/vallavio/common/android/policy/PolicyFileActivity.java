/*
 * Shows a document page whose URL and title come from the starting intent's extras under fileUrl
 * and title. initView centres the banner and reads the bundle, then sets up the title, back button
 * and web view in that order. MyWebViewClient returns true for every link, so taps inside the page
 * never navigate, and it hides the progress bar when a load ends. The POLICY_DATA counter goes up
 * once per creation rather than once per resume.
 */
package cn.com.vallavio.common.android.policy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.TopBannerUtil;
import cn.com.vallavio.common.android.common.widget.PcGroupWebView;
import cn.com.vallavio.common.android.common.widget.PcGroupWebViewLayout;

import com.velrelin.android.basic.Mofang;

/**
 * <b> 功能描述：办事资料页面 </b><br/>
 * 
 */
public class PolicyFileActivity extends BaseMultiImgActivity implements View.OnClickListener {
	/**
	 * 组件
	 * 
	 */
	private View leftLayout;
	private TextView centText;
	private PcGroupWebViewLayout webViewLayout;
	private PcGroupWebView webView;

	/**
	 * 上个页面传递的参数
	 */
	private Intent intent;
	private Bundle bundle;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy_file_activity);
		initView();
		// Counted in onCreate, so coming back to an existing instance does not count again.
		CountUtils.incCounterAsyn(Config.POLICY_DATA);
	}

	/**
	 * 初始化UI控件或其它组件
	 */
	private void initView() {
		TopBannerUtil.setCentre(findViewById(R.id.app_top_banner_layout));
		intent = getIntent();
		// setTopCenterText and initWebView both read this bundle, so it is set before they run.
		bundle = intent.getExtras();
		setTopCenterText();
		setTopLeftLayout();
		initWebView();
	}

	/**
	 * 设置顶部中间布局
	 */
	private void setTopCenterText() {
		title = bundle.getString("title");
		centText = (TextView) findViewById(R.id.app_top_banner_centre_text);
		if (title != null && !title.equals("")) {
			centText.setText(title);
		}
	}

	/**
	 * 设置顶部左边布局
	 */
	private void setTopLeftLayout() {
		leftLayout = findViewById(R.id.app_top_banner_left_layout);
		leftLayout.setOnClickListener(this);
	}

	/**
	 * 初始化网页视图
	 */
	private void initWebView() {
		webViewLayout = (PcGroupWebViewLayout) findViewById(R.id.policy_file_webview);
		webView = webViewLayout.getWebView();
		webView.setPcGroupWebClient(new MyWebViewClient());

		String fileUrl = bundle.getString("fileUrl");
		webView.setProgressBarVisible(true);
		webView.loadUrl(fileUrl);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (leftLayout.equals(v)) {
			onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mofang
		Mofang.onResume(this, "所需材料说明");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	/**
	 * <b> 功能描述：自定义webclient子类 </b><br/>
	 * 
	 * 
	 */
	private class MyWebViewClient extends PcGroupWebView.PcGroupWebClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Claiming every link means the WebView never follows one, so the loaded file stays on
			// screen.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Clears the progress bar turned on in initWebView.
			webView.setProgressBarVisible(false);
		}
	}
}
