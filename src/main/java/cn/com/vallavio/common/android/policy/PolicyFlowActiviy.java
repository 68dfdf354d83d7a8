/*
 * Shows a web page of process steps from the intent's url extra, with JavaScript enabled. Links
 * containing procedure-detail/ are parsed by PolicyService.paserFlowUrl into a ProcedureDetail and
 * opened in ProcedureDetailActivity for a result, together with any address extra. Other links go
 * to URIUtils.dispatchByUrl. The POLICY_PROCESS counter is raised on each resume and also when a
 * child returns with RESULT_PROCEDURE_DETAIL.
 */
package cn.com.vallavio.common.android.policy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.model.ProcedureDetail;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.PolicyUtils;
import cn.com.vallavio.common.android.common.utils.URIUtils;
import cn.com.vallavio.common.android.common.widget.PcGroupWebView;
import cn.com.vallavio.common.android.common.widget.PcGroupWebViewLayout;
import cn.com.vallavio.common.android.policy.service.PolicyService;

import com.velrelin.android.basic.Mofang;

import java.util.HashMap;
import java.util.Map;

/**
 * <b> 功能描述：办事流程页面 </b><br/>
 * 
 */
public class PolicyFlowActiviy extends BaseMultiImgActivity implements View.OnClickListener {
	public static Map<String, String> currentMap = new HashMap<String, String>();

	/**
	 * 组件
	 */
	private PcGroupWebViewLayout viewLayout;
	private PcGroupWebView webView;
	private FrameLayout leftLayout;
	private TextView centText;

	/**
	 * 上个页面的数据
	 */
	private Intent intent;
	private Bundle bundle;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy_flow_activity);
		initView();

	}

	/**
	 * 初始化UI控件或其其他
	 */
	private void initView() {
		intent = getIntent();
		bundle = intent.getExtras();
		// setCenterText both sets the title and returns the url extra, so it runs before
		// initWebView.
		String url = setCenterText();
		initWebView(url);
		setLeftLayout();
	}

	/**
	 * 设置中间标题文字
	 */
	private String setCenterText() {
		title = bundle.getString("title");
		String url = bundle.getString("url");
		centText = (TextView) findViewById(R.id.app_top_banner_centre_text);
		if (title != null && !title.equals("")) {
			centText.setText(title);
		}

		return url;
	}

	/**
	 * 设置左边布局
	 */
	private void setLeftLayout() {
		leftLayout = (FrameLayout) findViewById(R.id.app_top_banner_left_layout);
		leftLayout.setOnClickListener(this);
		leftLayout.setClickable(true);
	}

	/**
	 * 初始化网页视图
	 * 
	 * @param url
	 */
	private void initWebView(String url) {
		viewLayout = (PcGroupWebViewLayout) findViewById(R.id.policy_flow_webview);
		webView = viewLayout.getWebView();

		webView.setPcGroupWebClient(new MyWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setProgressBarVisible(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// A null or empty url leaves the web view blank, though the value is still logged below.
		if (url != null && !url.equals("")) {
			webView.loadUrl(url);
		}
		Log.i("msg", String.valueOf(url));
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (leftLayout.equals(v)) {

			onBackPressed();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * cn.com.vallavio.common.android.common.base.BaseMultiImgActivity#onActivityResult
	 * (int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code, so any child returning
		// RESULT_PROCEDURE_DETAIL counts here; Android calls this before onResume, which raises
		// the same counter again.
		switch (resultCode) {

		case PolicyUtils.RESULT_PROCEDURE_DETAIL:
			// 计数
			CountUtils.incCounterAsyn(Config.POLICY_PROCESS);
			Log.i("msg", "policyProcess--policyFlow");

			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mofang
		Mofang.onResume(this, "办事流程");

		// 计数
		CountUtils.incCounterAsyn(Config.POLICY_PROCESS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mofang
		Mofang.onPause(this);
	}

	/**
	 * <b> 功能描述：自定义 webclient </b><br/>
	 * 
	 */
	private class MyWebViewClient extends PcGroupWebView.PcGroupWebClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isOther;

			Log.i("msg", "步骤页" + url);
			if (url.contains("procedure-detail/")) {
				// A new service for each tap; only its URL parsing is used here.
				PolicyService policyService = new PolicyService(PolicyFlowActiviy.this);
				ProcedureDetail detail = policyService.paserFlowUrl(url);
				// A local bundle for the child, separate from the field of the same name read on
				// the next line.
				Bundle bundle = new Bundle();
				bundle.putParcelable("detail", detail);
				String address = PolicyFlowActiviy.this.bundle.getString("address");
				if (address != null) {
					bundle.putString("address", address);
				}

				// Starts the detail page with request code 4; the reply is handled in
				// onActivityResult by its result code.
				IntentUtils.startActivityForResult(PolicyFlowActiviy.this, ProcedureDetailActivity.class, bundle, 4);
				// True so the WebView does not also load the detail link.
				isOther = true;
			} else {
				// The return value of dispatchByUrl decides whether the WebView still loads the
				// link.
				isOther = URIUtils.dispatchByUrl(PolicyFlowActiviy.this, webView, url);
			}
			return isOther;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the progress bar turned on in initWebView.
			PolicyFlowActiviy.this.webView.setProgressBarVisible(false);
		}

	}

}
