/*
 * Shows entries of the static testData list one at a time in a pull-to-page web view, starting at
 * the launch position, and turns forward or back when the user pulls. A pull sets pullDirection,
 * then pageTurning steps currentPage through queryExistUrl, points loadableView at a new
 * PullToPageWebView inserted into pageLayout, and fetches that URL's HTML. The response handler
 * loads the HTML into the new view, animates it in and makes it currentView; on failure the new
 * view is removed and currentPage returns to shownPage.
 */
package cn.com.vallavio.common.android.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.widget.refreshweb.PullToPageBase;
import cn.com.vallavio.common.android.common.widget.refreshweb.PullToPageWebView;
import cn.com.vallavio.common.android.policy.testmodle.DistrictTestBean;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.CacheParams;

import java.util.List;

public class PolicyWebViewActivity extends BaseMultiImgActivity {
	private String url;
	private LinearLayout pageLayout;
	/**
	 * currentView is on screen; replaceView is loaded during a turn and becomes currentView once
	 * its content arrives.
	 */
	private PullToPageWebView currentView, replaceView;
	/**
	 * Target of the next load; during a turn it is the replacement's web view, not the one on
	 * screen.
	 */
	private WebView loadableView;
	/**
	 * Entry count from the launch extras; pageTurning bounds turns with it, while queryExistUrl
	 * bounds them with testData.size().
	 */
	private int pageSize = 0;
	private int currentPage = 0;
	/** The page shown while a turn loads; a turn that fails goes back to it. */
	private int shownPage;
	/**
	 * 0 steps forward to the next entry and 1 steps back; the starting value 3 makes isUpOrDown
	 * leave currentPage unchanged for the first load.
	 */
	private int pullDirection = 3;
	private String to_uri;
	private int position;
	private String currentUrl;
	private TextView centerText;
	/**
	 * Must be filled before this activity starts and must hold the launch position; every page
	 * index refers into it.
	 */
	public static List<DistrictTestBean> testData;
	private final String mimeType = "text/html";
	private final String encoding = "UTF-8";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy_web_view_activity);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Launch extras are required here; getInt gives 0 for a missing position or pageSize.
		url = bundle.getString("url");
		to_uri = bundle.getString("to_uri");
		position = bundle.getInt("position");
		pageSize = bundle.getInt("pageSize");
		pageLayout = (LinearLayout) findViewById(R.id.pull_page_layout);
		currentView = (PullToPageWebView) findViewById(R.id.policy_pull_web_view);
		loadableView = currentView.getLoadableView();
		centerText = (TextView) findViewById(R.id.app_top_banner_centre_text);
		initWebView(loadableView);
		currentView.setOnRefreshListener(onPageListener);
		DistrictTestBean bean = testData.get(position);
		Log.i("msg", "链接:"+bean.getTitle());
		currentUrl = bean.getUrl();
		currentPage = position;
		// pullDirection is still 3, so this reads the URL at position without moving.
		queryExistUrl();
		// The first page is loaded by the web view itself with the extra headers; later pages are
		// fetched as HTML and loaded with a base URL.
		loadableView.loadUrl(currentUrl, Env.additionalHttpHeaders);
		centerText.setText(bean.getTitle());
	}

	PullToPageBase.OnPageListener onPageListener = new PullToPageBase.OnPageListener() {
		@Override
		public void initTitle(String type) {
			setPullText(currentView, type);
		}

		@Override
		public void onPage(String type) {
			// "up" turns forward (direction 0, previousHandler) and "down" turns back (direction
			// 1, downHandler).
			if (type.equals("up")) {
				replaceView = new PullToPageWebView(getApplicationContext());
				pageUpLoading(currentView, replaceView, previousHandler, 0);
			}
			if (type.equals("down")) {
				replaceView = new PullToPageWebView(getApplicationContext());
				pageDownLoading(currentView, replaceView, downHandler, 1);
			}
		}
	};

	AsyncHttpResponseHandler downHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, String content) {
			if (content != null) {
				// loadableView is the replacement's web view at this point; the base URL lets
				// relative links in the fetched HTML resolve against currentUrl.
				loadableView.loadDataWithBaseURL(currentUrl, content, mimeType, encoding, currentUrl);
				hanlderNextAnimation(replaceView, currentView, pageLayout, onPageListener);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// Drops the replacement and restores the page index, so the page already shown stays.
			pageLayout.removeView(replaceView);
			currentView.onRefreshComplete();
			currentPage = shownPage;
		}
	};

	AsyncHttpResponseHandler previousHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, String content) {
			if (content != null) {
				loadableView.loadDataWithBaseURL(currentUrl, content, mimeType, encoding, currentUrl);
				hanlderPreviousAnimation(replaceView, currentView, pageLayout, onPageListener);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			pageLayout.removeView(replaceView);
			currentView.onRefreshComplete();
			currentPage = shownPage;
		}
	};

	private void pageDownLoading(PullToPageWebView currentView, PullToPageWebView replaceWevView, final AsyncHttpResponseHandler handler, int pullDirection) {
		Log.i("msg", "下拉+");
		// The direction must be stored before pageTurning, which reads it and moves the index
		// through queryExistUrl.
		this.pullDirection = pullDirection;
		pageTurning(currentView, replaceWevView, handler);
	}

	private void pageUpLoading(PullToPageWebView currentView, PullToPageWebView replaceWevView, final AsyncHttpResponseHandler handler, int pullDirection) {
		Log.i("msg", "上拉+");
		this.pullDirection = pullDirection;
		pageTurning(currentView, replaceWevView, handler);
	}

	/**
	 * When there is one page, pageSize is 0 or less, or the pull would go before index 0 or past
	 * the last index, the pull is just completed. Otherwise the replacement view is configured,
	 * inserted at child index 1 of pageLayout, and its content requested. queryExistUrl must run
	 * before the request because it advances currentPage and sets currentUrl; when it steps out of
	 * testData it completes the pull, and the page shown stays.
	 */
	private void pageTurning(PullToPageWebView currentView, PullToPageWebView replaceWebView, final AsyncHttpResponseHandler handler) {
		if (this.pageSize == 1) {
			currentView.onRefreshComplete();
		} else if (this.pageSize > 0) {
			if (this.currentPage >= 0 && this.currentPage < this.pageSize) {
				// Example: with pageSize 5, pulling back on page 0 or forward on page 4 only
				// completes the pull, while pulling back on page 2 goes on toward page 1.
				if (this.currentPage == 0 && pullDirection == 1) {
					currentView.onRefreshComplete();
				} else if (this.currentPage == this.pageSize - 1 && pullDirection == 0) {
					currentView.onRefreshComplete();
				} else {
					// Saved so that a failed request or an out-of-range step can put currentPage
					// back.
					this.shownPage = this.currentPage;
					// Repointed before queryExistUrl and the request so the handler loads into the
					// new view, not the one on screen.
					this.loadableView = replaceWebView.getLoadableView();
					initWebView(this.loadableView);
					queryExistUrl();
					if (this.currentPage < 0 || this.currentPage >= testData.size()) {
						this.currentPage = this.shownPage;
						return;
					}
					// Index 1 places the new view after the first child of pageLayout.
					pageLayout.addView(replaceWebView, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					AsyncHttpClient asyncHttpClient = AsyncHttpClient.getHttpClientInstance();
					if (currentUrl != null && !currentUrl.equals("")) {
						asyncHttpClient.get(currentUrl, new CacheParams(2, false), handler);
					}
				}
			}
		} else {
			currentView.onRefreshComplete();
		}
	}

	/**
	 * Moves currentPage one step in pullDirection, then takes that entry's URL. An entry with an
	 * empty URL is passed over by stepping again in that direction; with no direction yet (at the
	 * start) it stays, and the page is left blank. An index outside testData completes the pull
	 * instead.
	 */
	private void queryExistUrl() {
		isUpOrDown();
		if (this.currentPage >= 0 && this.currentPage < testData.size()) {
			if (this.currentPage <= 0) {
				this.currentPage = 0;
			} else if (this.currentPage >= testData.size()) {
				this.currentPage = testData.size();
			}
			this.currentUrl = testData.get(this.currentPage).getUrl();
			// Example: stepping forward from 2 when entry 3 has no URL, the recursive call steps
			// on to 4; each call moves one step, so it ends at an entry with a URL or outside the
			// list.
			if ((this.currentUrl == null || this.currentUrl.equals("")) && (pullDirection == 0 || pullDirection == 1)) {
				queryExistUrl();
			}
		} else {
			currentView.onRefreshComplete();
		}
	}

	private void isUpOrDown() {
		// Only directions 0 and 1 move the index.
		if (pullDirection == 0) {
			this.currentPage++;
		} else if (pullDirection == 1) {
			this.currentPage--;
		}
	}

	private void initWebView(WebView v) {
		WebSettings webSettings = v.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDatabaseEnabled(true);
		// Web database storage goes in the app-private "database" directory.
		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dir);
		webSettings.setDomStorageEnabled(true);
		v.setWebViewClient(new MyWebClient());
	}

	private class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url, Env.additionalHttpHeaders);
			return true;
		}
	}

	/**
	 * With one entry, both directions show the end label; "down" shows the previous entry's title
	 * and "up" the next one's, also putting it in the banner; at the first or last entry the end
	 * label gets a direction suffix.
	 */
	private void setPullText(PullToPageWebView currentWebview, String type) {
		if (testData != null) {
			String defaultTitle = "没有了";
			String defaultLoading = "正在加载";
			String tempLoading = "释放翻页";
			// Bounds come from testData.size(); this local hides the pageSize field.
			int pageSize = testData.size();
			if (pageSize > 0) {
				if (pageSize == 1) {
					currentWebview.setUpLoading(tempLoading);
					currentWebview.setDownLoading(tempLoading);
					currentWebview.setDownTitle(defaultTitle);
					currentWebview.setUpTitle(defaultTitle);
				} else if (type.equals("down")) {
					if (this.currentPage == 0) {
						currentWebview.setDownTitle((defaultTitle + "down"));
					} else {
						String title = testData.get(this.currentPage - 1).getTitle();
						if (title != null && !"".equals(title)) {
							currentWebview.setDownTitle(title);
							centerText.setText(title);
						}
					}
					currentWebview.setUpLoading(defaultLoading);
					currentWebview.setDownLoading(tempLoading);
				} else if (type.equals("up")) {
					if (this.currentPage == pageSize - 1) {
						currentWebview.setUpTitle((defaultTitle + "up"));
					} else {
						String title = testData.get(this.currentPage + 1).getTitle();
						if (title != null && !"".equals(title)) {
							currentWebview.setUpTitle(title);
							centerText.setText(title);
						}
					}
					currentWebview.setUpLoading(defaultLoading);
					currentWebview.setDownLoading(tempLoading);
				}
			} else {
				// An empty list completes the pull without setting labels.
				currentWebview.onRefreshComplete();
			}
		}
	}

	/**
	 * Runs after a forward turn: the new view slides in with the push_up animations, becomes
	 * currentView and gets the page listener, and the old view is removed from pageLayout.
	 */
	private void hanlderPreviousAnimation(PullToPageWebView inView, PullToPageWebView outView, LinearLayout layout, PullToPageBase.OnPageListener listener) {
		inView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
		outView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
		currentView = inView;
		layout.removeView(outView);
		currentView.setOnRefreshListener(listener);
		inView.setOnRefreshListener(listener);
	}

	/**
	 * Same swap as the forward case with the push_down animations, run after a backward turn.
	 */
	private void hanlderNextAnimation(PullToPageWebView inView, PullToPageWebView outView, LinearLayout layout, PullToPageBase.OnPageListener listener) {
		inView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_in));
		outView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out));
		currentView = inView;
		layout.removeView(outView);
		currentView.setOnRefreshListener(listener);
	}

}
