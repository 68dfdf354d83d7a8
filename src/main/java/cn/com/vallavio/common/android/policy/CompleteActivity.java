package cn.com.vallavio.common.android.policy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.vallavio.common.android.common.utils.URIUtils;
import cn.com.vallavio.common.android.common.widget.PcGroupWebView;
import cn.com.vallavio.common.android.common.widget.PcGroupWebViewLayout;
import cn.com.vallavio.common.android.policy.service.PolicyService;

import com.velrelin.android.basic.Mofang;

/**
 * <b> 功能描述：完善信息页 </b><br/>
 * 
 */
public class CompleteActivity extends BaseMultiImgActivity implements View.OnClickListener {

	/**
	 * 组件
	 */
	private PolicyService ps;
	/**
	 * Both banner sides get this activity as their listener, but onClick acts only on the left
	 * one.
	 */
	private View leftLayout, rightLayout;
	private TextView centText;
	private PcGroupWebViewLayout webViewLayout;
	private PcGroupWebView webView;

	/**
	 * 上个页面的数据
	 */
	private Intent intent;
	private Bundle bundle;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.procedeure_detail_activity);
		// Created before initView because the web client's submit handling uses it for its
		// dialogs.
		ps = new PolicyService(this);
		initView();
	}

	/**
	 * 初始化UI控件或其他组件
	 */
	private void initView() {
		intent = getIntent();
		// Read once here; setTopCenterText and initWebView both read from this bundle.
		bundle = intent.getExtras();

		setTopLeftLayout();
		setTopRightLayout();
		setTopCenterText();
		initWebView();
	}

	/**
	 * 初始化网页控件
	 */
	private void initWebView() {
		webViewLayout = (PcGroupWebViewLayout) findViewById(R.id.procedeure_detail_webview);
		webView = webViewLayout.getWebView();
		webView.setProgressBarVisible(true);
		// Submit links and page-finished handling go through MyWebViewClient; script alerts go
		// through MyWebChromeClient.
		webView.setPcGroupWebClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		if (bundle != null) {
			String url = bundle.getString("url");
			Log.i("msg", "完善信息页:" + url);
			webView.loadUrl(url);
		}
	}

	/**
	 * 设置中间标题显示文字
	 */
	private void setTopCenterText() {
		title = bundle.getString("title");
		centText = (TextView) findViewById(R.id.app_top_banner_centre_text);
		// A null or empty title leaves the layout's own text in place.
		if (title != null && !title.equals("")) {
			centText.setText(title);
		}
	}

	/**
	 * 设置顶部右边布局
	 */
	private void setTopRightLayout() {
		rightLayout = findViewById(R.id.app_top_banner_right_layout);
		rightLayout.setOnClickListener(this);
	}

	/**
	 * 设置顶部左边布局
	 */
	private void setTopLeftLayout() {
		leftLayout = findViewById(R.id.app_top_banner_left_layout);
		leftLayout.setOnClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(leftLayout)) {
			onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "完善个人信息");
	}

	/**
	 * <b> 功能描述：自定义webclient子类 </b><br/>
	 * 
	 * 
	 */
	private class MyWebViewClient extends PcGroupWebView.PcGroupWebClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isOther;
			// 处理提交定制
			if (url.startsWith("pcaction://commit-message")) {
				ps.showToastDialog(null, "正在提交...", true, null, CompleteActivity.this);
				String res = url.split("\\?")[1].split("=")[1];
				Log.i("msg", "完善信息页结果:" + res);
				// 0 shows a failure toast for 1000 ms and 1 shows success and then finishes; any
				// other value gets no step after the progress message.
				if (res.equals("0")) {
					ps.showToastDialog(R.drawable.app_toast_failure, "提交失败", false, 1000, CompleteActivity.this);
				} else if (res.equals("1")) {
					ps.showToastDialog(R.drawable.app_toast_sucess, "提交成功", false, 1000, CompleteActivity.this);
					// After 500 ms the dialog is closed and the activity finishes with a right
					// fade-out exit animation.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							ps.closeDialog();
							CompleteActivity.this.finish();
							CompleteActivity.this.overridePendingTransition(0, R.anim.right_fade_out);
						}
					}, 500);
				}
				// True keeps the WebView from trying to load the pcaction link itself.
				return true;
			} else {
				isOther = URIUtils.dispatchByUrl(CompleteActivity.this, view, url);
			}
			return isOther;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the progress bar that initWebView turned on.
			webView.setProgressBarVisible(false);
		}
	}

	/**
	 * <b> 功能描述：自定义WebChromeClient子类 </b><br/>
	 * 
	 * 
	 */
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			Log.i("msg", "Alert完善信息页弹出:" + message);
			ToastUtils.show(getApplicationContext(), R.drawable.app_toast_failure, message);
			// Confirming releases the page's script from the alert, and returning true stops the
			// default alert dialog.
			result.confirm();// 处理结果
			return true;
		}
	}
}
