/*
 * Shows an event page in a web view, loading the URL passed in the "push_url" extra with the
 * logged-in user's id appended. Links clicked in the page go through webClient. The login scheme
 * URL opens LoginActivity for a result, and every other URL is passed to URIUtils.dispatchByUrl.
 * When the login screen returns, onActivityResult rereads the user id and reloads the page so the
 * new id is included. userId is shared state read by getUrl, so it must be refreshed before any
 * reload.
 */
package cn.com.vallavio.common.android.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.URIUtils;
import cn.com.vallavio.common.android.common.widget.PcGroupWebView;
import cn.com.vallavio.common.android.common.widget.PcGroupWebViewLayout;
import cn.com.vallavio.common.android.setup.LoginActivity;

import com.velrelin.android.basic.Mofang;

/**
 * 
 * @description 活动详情Activity
 */
public class EventContentActivity extends BaseMultiImgActivity{

	private PcGroupWebView webView;
	private String userId;
	/**
	 * Request code that onActivityResult matches to pick out the login screen's result from other
	 * results.
	 */
	private final int EVENT_TO_LOGIN = 11;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_content);
		// Read before initView, because getUrl uses userId to build the first URL.
		userId = getLoginUserId();
		initView ();
	}
	
	private void initView() {
		((TextView)findViewById(R.id.app_top_banner_centre_text)).setText("活动详情");
		
		findViewById(R.id.app_top_banner_left_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		PcGroupWebViewLayout layout = (PcGroupWebViewLayout)findViewById(R.id.event_content_webview_layout);
		// If the layout or its web view is missing, nothing is loaded and webView stays null,
		// which onActivityResult checks.
		if (layout != null) {
			webView = layout.getWebView();
			if (webView != null) {
				webView.setPcGroupWebClient(webClient);
				webView.loadUrl(getUrl());
			}
		}
	}
	
	private String getUrl(){
		// Stays empty when there is no intent or no extras; getString may also return null when
		// the "push_url" key is absent.
		String urlString = "";
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				urlString = bundle.getString("push_url");
				if (userId != null && !TextUtils.isEmpty(urlString)) {
					urlString += "?userId=" + userId;
				}
			}
		}
		
		Log.i("eventlog", "活动页 = " + urlString);
		
		return urlString;
	}

	@Override
	public void onResume() {
		super.onResume();
		Mofang.onResume(this, "活动详情");
	}

	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	private PcGroupWebView.PcGroupWebClient webClient = new PcGroupWebView.PcGroupWebClient () {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// URLs containing "cx-join." are reported to Mofang as a separate page, then still
			// handled below like any other URL.
			if (!TextUtils.isEmpty(url) && url.contains("cx-join.")) {
				Mofang.onResume(EventContentActivity.this, "完善个人信息");
				Log.d("eventlog", "活动页面完善个人信息");
			}
			Log.d("eventlog", "点击页面上的按钮获取到的url = " + url);
			boolean isSuccess;
			if (url != null && url.equals("pcbabybrowser://user-login/")) {
				// Returning true stops the web view from loading the login URL itself; the page is
				// reloaded later in onActivityResult.
				IntentUtils.startActivityForResult(EventContentActivity.this, LoginActivity.class, null, EVENT_TO_LOGIN);
				isSuccess = true;
			} else {
				isSuccess = URIUtils.dispatchByUrl(EventContentActivity.this, webView, url);
			}
			
			return isSuccess;
		}
	};
	
	/**
	 * @description 获取登录后用户信息
	 * @return null : 未登录
	 */
	private String getLoginUserId() {
		String userId = null;
		if (AccountUtils.isLogin(this)) {
			userId = AccountUtils.getUserId(this);
		}
		return userId;
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EVENT_TO_LOGIN) {
			// Reread whatever the resultCode is, since login state comes from AccountUtils rather
			// than from the returned intent.
			userId = getLoginUserId();
			//登陆成功，获取到userId,刷新活动页面
			if (userId != null && !("".equals(userId)) && webView != null) {
				webView.loadUrl(getUrl());
			}
		}
	}
}
