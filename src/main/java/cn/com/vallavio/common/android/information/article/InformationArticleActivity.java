/*
 * Shows one article or encyclopedia entry in a WebView, fetching each page's HTML over HTTP and
 * paging by pull gestures. Two PullToPageWebView instances swap roles. When a pull asks for the
 * previous or next page, the idle one is recreated and inserted into webviewLayout. A handler
 * paired to that direction and that webview loads the fetched HTML into it, animates it in,
 * removes the old view and hands the pull listener over. currentPage, mWebViewUrl, articleWebView
 * and articleModel are shared by all of these: initUrl rebuilds the URL from currentPage, and the
 * handlers undo the page change when a fetch fails. The model parsed from the first page then
 * drives the comment count, comment settings, page menu, read history, favourites and sharing.
 */
package cn.com.vallavio.common.android.information.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseFragmentActivity;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.ArticleModel;
import cn.com.vallavio.common.android.common.model.CommentInfor;
import cn.com.vallavio.common.android.common.model.ReadHistory;
import cn.com.vallavio.common.android.common.utils.AsyncDownloadUtils;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.DataBaseUtil;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.ReadHistoryUtil;
import cn.com.vallavio.common.android.common.utils.SettingSaveUtil;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.vallavio.common.android.common.utils.URIUtils;
import cn.com.vallavio.common.android.common.widget.refreshweb.PullToPageBase;
import cn.com.vallavio.common.android.common.widget.refreshweb.PullToPageWebView;
import cn.com.vallavio.common.android.information.ImageShowActivity;
import cn.com.vallavio.common.android.information.InformationHelper;
import cn.com.vallavio.common.android.information.ui.ScaleAnimationImageView;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.CacheParams;
import cn.com.pcgroup.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.pcgroup.common.android.utils.DisplayUtils;
import cn.com.pcgroup.common.android.utils.NetworkUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 类说明:资讯资讯详情界面.
 ***/
@SuppressLint("JavascriptInterface")
public class InformationArticleActivity extends BaseFragmentActivity {

	private static final String TAG = "InformationArticleActivity";

	/**
	 * 跳转到其它页面的key
	 */
	public static final String URL_KEY = "url";

	/**
	 * 跳转到其它页面的key
	 */
	public static final String IS_BAIKE = "isbaike";

	/**
	 * 区分政策文章点击事件的key
	 */
	public static final String MOFANG_EVENT_IS_POLISY = "mofangEvent";

	/**
	 * 默认的MIME类型
	 */
	private final String mimeType = "text/html";

	/**
	 * 默认的编码
	 */
	private final String encoding = "UTF-8";

	/** 点击进来的网站 */
	private String mWebViewUrl;
	/**
	 * Prefix for page requests; initUrl appends articleId and a pageNo query to it.
	 */
	private String mWebBaseUrl = Interface.INFO_ARTICLE_PAGE; // 用来请求文章地址

	/**
	 * 文章的相关数据
	 */
	private ArticleModel articleModel;

	/**
	 * 控件
	 */
	private PullToPageWebView pagedWebview1;
	/**
	 * Stays null until the first page flip; from then on pagedWebview1 and pagedWebview2 alternate
	 * as the shown view and the incoming view.
	 */
	private PullToPageWebView pagedWebview2;

	/**
	 * Always the inner WebView that receives the next HTML. The pull methods point it at the
	 * incoming view before the request, and removeNewPage points it back when the request fails.
	 */
	private WebView articleWebView;
	/** 异常页面控件，加载失败的page */
	private ImageView exception;

	private LinearLayout messageLayout;
	private FrameLayout backlayout;
	private TextView pageNumsText;
	private LinearLayout webviewLayout;
	private LinearLayout pagesLayout;
	private FrameLayout centerLayout;

	/**
	 * Favourite toggle; its state comes from the collection table in initCollectionState and flips
	 * only after a database change succeeds.
	 */
	private ScaleAnimationImageView collectImageView;

	private ProgressBar progressBar;

	/**
	 * Built only when articleModel exists, so it stays null until firstLoadSuccess calls
	 * initPageChange for an article with more than one page.
	 */
	private ArticlePagesAdapter pagesAdapter;

	/**
	 * Recreated by every initPageChange call, and initWebview makes that call for each new webview
	 * created while paging.
	 */
	private PopupWindow pageInforPop;
	/** 评论数的显示标签 */
	private TextView messageNums;

	/** 文章手势 */
	private GestureDetector gestureDetector;

	/**
	 * 判断是否是首页
	 */
	private boolean isFirstPage = true;

	/**
	 * 判断是否可以跳转
	 */
	private boolean isJumpCommentsActivity = false;

	/**
	 * 存储文章Id
	 */
	private String articleId = "";

	/**
	 * 文章当前显示的页码
	 */
	private int currentPage = 1;

	/**
	 * Mirrors the static InformationHelper.commentInfor, so comment settings fetched once are
	 * reused by later article screens.
	 */
	private CommentInfor commentInfor;

	/**
	 * 设置页面元素
	 */
	private PopupWindow popMenu = null;
	/**
	 * 存储跳转页Popupwindow 的listview
	 */
	private ListView pagesListView;

	/** 标记是否开启手势 */
	private boolean gesture;

	/**
	 * 底层栏广告投放使用
	 */
	public String channelAdvert;

	/**
	 * Chosen from the IS_BAIKE extra. It selects the layout, stops initUrl from replacing the URL,
	 * sets the collection type (5 rather than 4) and picks the analytics labels.
	 */
	private boolean mIsBaike = false;

	private TextView menuPage;

	private ImageView animImg;

	/**
	 * Read from the "article_terminal" extra and defaulted in onResume when absent.
	 */
	private String mFromActivity;// 由哪个活动跳转而来

	/**
	 * Listener for the view held in pagedWebview1. On "down" it fetches the previous page into a
	 * fresh pagedWebview2, and on "up" the next page. Any other flag just ends the refresh state
	 * on both views.
	 */
	private PullToPageBase.OnPageListener onPageListener = new PullToPageBase.OnPageListener() {

		@Override
		public void onPage(String flag) {
			// The flag must not be null, because equals is called on it.
			if (flag.equals("down")) {
				// 下拉翻页
				pagedWebview2 = new PullToPageWebView(getApplicationContext());
				// previousHandler's success path moves onPageListener1 onto pagedWebview2, so the
				// next pull runs with the roles swapped.
				pullDownPage(pagedWebview1, pagedWebview2, previousHandler);
			} else if (flag.equals("up")) {
				// 上拉翻页
				pagedWebview2 = new PullToPageWebView(getApplicationContext());
				pullUpPage(pagedWebview1, pagedWebview2, nextHandler);
			} else {
				// Ending the refresh state on both views covers whichever one the gesture came
				// from.
				completeWebView();
			}
		}

		@Override
		public void initTitle(String flag) {
			// Fills in the labels shown during the pull before the page request starts.
			setArticleTitle(pagedWebview1, flag);
		}
	};
	/**
	 * Mirror of onPageListener for when pagedWebview2 is shown: it recreates pagedWebview1 as the
	 * incoming view and uses the "1" handlers, which hand onPageListener back on success.
	 */
	private PullToPageBase.OnPageListener onPageListener1 = new PullToPageBase.OnPageListener() {

		@Override
		public void onPage(String flag) {
			if (flag.equals("down")) {
				// 下拉翻页
				pagedWebview1 = new PullToPageWebView(getApplicationContext());
				pullDownPage(pagedWebview2, pagedWebview1, previousHandler1);
			} else if (flag.equals("up")) {
				// 上拉翻页
				pagedWebview1 = new PullToPageWebView(getApplicationContext());
				pullUpPage(pagedWebview2, pagedWebview1, nextHandler1);
			} else {
				completeWebView();
			}
		}

		@Override
		public void initTitle(String flag) {
			setArticleTitle(pagedWebview2, flag);

		}
	};

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 接收跳转时传递的参数
		getBunndleData();
		// getBunndleData must run first, because mIsBaike decides which layout is inflated, and
		// initView looks up ids in that layout.
		int id = !mIsBaike ? R.layout.information_article_activity : R.layout.information_baike_activity;
		setContentView(id);
		// Registers this screen in the article stack; onBackPressed removes it from the same
		// stack.
		InformationArticleStack.getInstance().pushActivity(this);
		// 初始化控件
		initView();
		// For non-encyclopedia articles with a non-null articleId, this replaces any URL from the
		// extras with one built from the id and the requested page.
		initUrl();
		doMoFangEvent();
		// 加载文章内容
		if (mWebViewUrl != null) {
			// Fetches the first page without the coercive flag; getArticleHandle handles the
			// result.
			loadData(mWebViewUrl, false);
		} else {
			// With no URL nothing is fetched, so the screen stays without content.
			articleWebView.setVisibility(View.GONE);
		}

	}

	private void doMoFangEvent() {
		// The event fires whenever articleId is non-null, which includes the empty initial value
		// when no extras were given, or when no URL was supplied.
		if ((TextUtils.isEmpty(mWebViewUrl) || articleId != null)) {
			// The caller's MOFANG_EVENT_IS_POLISY extra picks the policy label over the news
			// label.
			if (!getIntent().getBooleanExtra(MOFANG_EVENT_IS_POLISY, false)) {
				Mofang.onEvent(this, "article", "资讯-文章点击量");
			} else {
				Mofang.onEvent(this, "article", "政策-文章点击量");
			}
		}
	}

	/**
	 * 选择文章选择页码以后需要重新构造Url
	 */
	private void initUrl() {
		// articleId is null only when the extras lacked "push_id"; in that case mWebViewUrl keeps
		// the URL passed in.
		if (articleId == null) {
			Log.d("ArticleLog", "articleId can't be null!!");
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(mWebBaseUrl);
			sb.append(articleId);
			sb.append("?");
			sb.append("pageNo=");
			// Example: articleId "123" with currentPage 2 appends "123?pageNo=2" to mWebBaseUrl.
			sb.append(currentPage);
			// For encyclopedia entries the built string is discarded, and mWebViewUrl keeps the
			// URL from the extras.
			if(!mIsBaike){
				mWebViewUrl = sb.toString();
			}
			Log.w("ArticleLog", "webUrl : " + mWebViewUrl);
		}
	}

	/**
	 * Parses the comment settings and stores them in the static cache with the current model
	 * attached. A parse exception leaves commentInfor as it was.
	 */
	private JsonHttpResponseHandler getCommentSettingHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			try {
				// 请求成功,解析数据
				commentInfor = InformationHelper.getCommentInfor(response);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (commentInfor != null) {
				commentInfor.setArticleModel(articleModel);
				InformationHelper.commentInfor = commentInfor;
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Log.v("wb-test", "获取评论设置信息失败");
		}
	};

	/**
	 * 获取评论设置信息
	 */
	private void getCommentSetting() {
		// Requests the settings only when the static cache is empty; otherwise it only attaches
		// the current model to the cached settings.
		commentInfor = InformationHelper.commentInfor;
		if (commentInfor == null) {
			CacheParams params = new CacheParams(1, true);
			AsyncHttpClient.getHttpClientInstance().get(this, Interface.INFO_ARTICLE_COMMENTS_SETTING, params,
					getCommentSettingHandler);
		} else {
			commentInfor.setArticleModel(articleModel);
			InformationHelper.commentInfor = commentInfor;
		}
	}

	/**
	 * Activity跳转时传递进来的参数
	 */
	private void getBunndleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// 获取跳转时传递的文章ID
			articleId = bundle.getString("push_id") == null ? null : bundle.getString("push_id");
			// Pages are 1-based; when no page is given, loading starts at page 1.
			currentPage = bundle.getInt("pageNo", 1);

			// 获取跳转时传递的文章的URL
			mWebViewUrl = bundle.getString(URL_KEY);
			// getBoolean returns false when the extra is missing, so an ordinary article layout is
			// used.
			mIsBaike = bundle.getBoolean(IS_BAIKE);

			Log.d("ArticleLog", "The WebViewUrl Get From Bundle:" + mWebViewUrl);
			mFromActivity = bundle.getString("article_terminal");
		} else {
			// With no extras at all, articleId keeps its empty initial value rather than null.
			// initUrl therefore still builds a URL with an empty id, and onCreate loads it.
			ToastUtils.show(getApplicationContext(), R.drawable.app_toast_failure, "亲，找不到所需的文章");
		}
	}

	/**
	 * 初始化控件和监听
	 */
	private void initView() {

		backlayout = (FrameLayout) findViewById(R.id.app_top_banner_left_layout);
		
		menuPage = (TextView) findViewById(R.id.app_top_banner_right_text);
		// The right-hand banner text exists in only some layouts, hence the null check.
		if(menuPage != null){
			menuPage.setText("分享");
		}
		
		centerLayout = (FrameLayout) findViewById(R.id.information_article_center_layout);
		collectImageView = (ScaleAnimationImageView) this.findViewById(R.id.collect_imageview);
		webviewLayout = (LinearLayout) findViewById(R.id.information_article_layout);
		pagedWebview1 = (PullToPageWebView) findViewById(R.id.information_article_webview);
		// The first page always loads into the WebView inside the layout's own PullToPageWebView.
		articleWebView = pagedWebview1.getLoadableView();
		// Besides the settings, this builds the page popup. Because articleModel is still null
		// here, the popup gets no adapter yet.
		initWebview(articleWebView);
		exception = (ImageView) findViewById(R.id.app_exception_layout);
		progressBar = (ProgressBar) findViewById(R.id.article_loading_progress);

		messageLayout = (LinearLayout) findViewById(R.id.information_messsage_layout);
		messageNums = (TextView) findViewById(R.id.information_message_nums);
		pagesLayout = (LinearLayout) findViewById(R.id.information_pagesnum_layout);
		pageNumsText = (TextView) findViewById(R.id.information_pagesnum_nums);
		animImg = (ImageView) findViewById(R.id.animImg);
		
		// Depends on articleId from getBunndleData; for a launch by URL alone, articleId is still
		// null at this point.
		initCollectionState();
		initWebViewColor();

		/**
		 * 各个按钮和文本框的监听
		 */
		backlayout.setOnClickListener(clickListener);
		
        findViewById(R.id.app_top_banner_right_layout).setOnClickListener(clickListener);
		messageLayout.setOnClickListener(clickListener);
		// The page-number area is optional in the layouts, unlike the other views clicked here.
		if (pagesLayout != null) {
			pagesLayout.setOnClickListener(clickListener);
		}
		exception.setOnClickListener(clickListener);
		// initWebview already attached a touch listener above; that listener reads gestureDetector
		// at touch time, so creating the detector afterwards still works.
		gestureDetector = new GestureDetector(myGestureListener);
		collectImageView.setOnClickListener(clickListener);
		articleWebViewAddGesture(articleWebView);
		// The user's gesture setting is read once per creation; onFling does nothing while it is
		// off.
		gesture = SettingSaveUtil.getGestureStatus(this);
	}

	/**
	 * 文章布局使用手势事件
	 * 
	 * @param webView
	 */
	private void articleWebViewAddGesture(WebView webView) {
		// Returns the detector's verdict, so an event is consumed only when onFling handled it,
		// and scrolling inside the WebView keeps working.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on view id, because one listener serves every clickable control on the
			// screen.
			int id = v.getId();
			if (id == R.id.app_top_banner_left_layout) {
				onBackPressed();
			} else if (id == R.id.app_top_banner_right_layout) {
				shareWeibo();
			} else if (id == R.id.app_exception_layout) {
				exception.setVisibility(View.INVISIBLE);
				// Retry from the error image reloads the current page through the same path as a
				// page jump.
				jumpPageByIndex();
			} else if (id == R.id.information_messsage_layout) {
				jumpCommentsActivity();
			} else if (id == R.id.information_pagesnum_layout) {// 右下角的分页
				pageNumClick();
			} else if (id == R.id.collect_imageview) {// 收藏
				changeColletionState();
			}
		}
		
	};

	/**
	 * isCount belongs to this single listener instance. Only the first of the two microblog
	 * successes increments the SHARE counter, while the other channels count on every success.
	 */
	private MFSnsShareListener lisenter = new MFSnsShareListener() {
		boolean isCount = false;

		@Override
		public void onWeiXinSucceeded(Context context) {
			// Casts the callback context to Activity, so the share service must call back with
			// this activity.
			Mofang.onEvent((Activity) context, "share_event", "微信");
			CountUtils.incCounterAsyn(Config.SHARE);
		}

		@Override
		public void onWeiXinFriendsSucceeded(Context context) {
			Mofang.onEvent((Activity) context, "share_event", "微信朋友圈");
			CountUtils.incCounterAsyn(Config.SHARE);
		}

		@Override
		public void onTencentWeiBoSucceeded(Context context) {
			Mofang.onEvent((Activity) context, "share_event", "腾讯微博");
			if (!isCount) {
				CountUtils.incCounterAsyn(Config.SHARE);
				isCount = true;
			}
		}

		@Override
		public void onTencentQzoneSucceeded(Context context) {

		}

		@Override
		public void onTencentQQSucceeded(Context context) {
			Mofang.onEvent((Activity) context, "share_event", "QQ");
			CountUtils.incCounterAsyn(Config.SHARE);
		}

		@Override
		public void onSucceeded(Context context) {
			Log.d("ArticleLog", "Share sucess!");
		}

		@Override
		public void onSinaSucceeded(Context context) {
			Mofang.onEvent((Activity) context, "share_event", "新浪微博");
			if (!isCount) {
				CountUtils.incCounterAsyn(Config.SHARE);
				isCount = true;
			}
		}

		@Override
		public void onRenrenSucceeded(Context context) {

		}

		@Override
		public void onPause(Context context) {
			Mofang.onPause((Activity) context);
		}

		@Override
		public void onFailed(Context context, String reason) {
			Log.d("fuckshare", reason);
		}

		@Override
		public void onResume(Context context) {
			// The analytics page name follows the article type, matching the labels used in
			// onResume.
			if (mIsBaike) {
				Mofang.onResume((Activity) context, "百科分享页面");
			} else {
				Mofang.onResume((Activity) context, "文章分享页面");
			}

		}

	};

	private void gotoBigImage(String url) {
		// Strips the action prefix, leaving a JSON object with "currentIndex" and "photos".
		url = url.replace("pcaction://big-photo?data=", "");

		ArrayList<String> images = new ArrayList<String>();
		JSONObject obj;
		try {
			obj = new JSONObject(url);
			// optInt returns 0 when the field is missing. For example,
			// {"currentIndex":1,"photos":["a","b"]} opens the viewer on "b", with the list [a, b].
			int pos = obj.optInt("currentIndex");
			JSONArray array = obj.optJSONArray("photos");
			// Without a "photos" array nothing opens and no message is shown.
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					String image = array.optString(i);
					images.add(image);
				}

				Log.d("ArticleLog", "The url of Jump to big Image : " + url);
				if (NetworkUtils.isNetworkAvailable(this)) {
					Bundle bundle = new Bundle();
					bundle.putInt("pos", pos);
					bundle.putStringArrayList("images", images);
					bundle.putString("mofang", "资讯-文章大图");
					// The advert channel is passed on only when it is set and not "0".
					if (channelAdvert != null && !channelAdvert.equals("0")) {
						bundle.putString("channelAdvert", channelAdvert);
					}
					IntentUtils.startActivity(this, ImageShowActivity.class, bundle);
				} else {
					ToastUtils
							.show(getApplicationContext(), R.drawable.app_toast_failure, getString(R.string.hit_network_failure));
				}
			}
		} catch (JSONException e) {
			// Malformed JSON only logs the stack trace, and the tap has no visible effect.
			e.printStackTrace();
		}

	}

	/**
	 * 设置WebView的属性、WebViewClient和手势
	 * 
	 * @param webView
	 *            需要设置的WebView
	 */
	private void initWebview(WebView webView) {
		// Runs for the first WebView and for every WebView created while paging, so each one gets
		// the same settings, client, bridge and touch listener.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);

		webSettings.setDatabaseEnabled(true);
		// getDir creates the app-private "database" directory if needed and hands its path to
		// WebView storage.
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dir);

		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new SampleWebViewClient());
		// 网页通过 window.webview 回传结果（onResume 里的 jsReturn('modenight',modeDay())）
		webView.addJavascriptInterface(new JsBridge(), "webview");
		articleWebViewAddGesture(webView);
		// Rebuilding the page popup here replaces pageInforPop and, once a model exists,
		// pagesAdapter.
		initPageChange();
	}

	/**
	 * @param which
	 *            : 控制从哪个webview上拉加载下一页
	 */
	private void pullUpPage(PullToPageWebView which, PullToPageWebView what, AsyncHttpResponseHandler handler) {
		// Without a model, or with zero pages, it returns without touching either view.
		if (articleModel != null && articleModel.getPageTotal() > 0) {
			int pageTotal = articleModel.getPageTotal();
			// 如果只有一页，不进行翻页
			if (pageTotal == 1) {
				which.onRefreshComplete();
			} else {
				// Example: with pageTotal 3, pulls from pages 1 and 2 advance. On page 3 the pull
				// just ends the refresh.
				if (currentPage <= pageTotal - 1) {
					// Incremented before the request so initUrl builds the next page's URL; the
					// failure paths of nextHandler and nextHandler1 decrement it again.
					currentPage++;
					articleWebView = what.getLoadableView();
					initWebview(articleWebView);
					// The new view sits at child index 1 of webviewLayout until the success
					// handler removes the old one, or removeNewPage removes the new one.
					webviewLayout.addView(what, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					AsyncHttpClient asyncHttpClient = AsyncHttpClient.getHttpClientInstance();
					initUrl();
					asyncHttpClient.get(mWebViewUrl, new CacheParams(2, false), handler);
				} else {
					which.onRefreshComplete();
				}
			}
		}
	}

	/**
	 * @param which
	 *            : 控制从哪个webview下拉减载上一页
	 */
	private void pullDownPage(PullToPageWebView which, PullToPageWebView what, AsyncHttpResponseHandler previousHandler) {
		if (articleModel != null && articleModel.getPageTotal() > 0) {
			int pageTotal = articleModel.getPageTotal();
			if (pageTotal == 1) {
				which.onRefreshComplete();
			} else {
				// Page 1 has no previous page, so the pull just ends the refresh.
				if (currentPage > 1) {
					// Decremented before the request; the failure paths of the previous-page
					// handlers increment it back.
					currentPage--;
					articleWebView = what.getLoadableView();
					initWebview(articleWebView);
					webviewLayout.addView(what, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					AsyncHttpClient asyncHttpClient = AsyncHttpClient.getHttpClientInstance();
					initUrl();
					asyncHttpClient.get(mWebViewUrl, new CacheParams(2, false), previousHandler);
				} else {
					which.onRefreshComplete();
				}
			}
		}
	}

	/**
	 * Used by onPageListener1: pagedWebview2 is shown and pagedWebview1 is incoming. On success
	 * pagedWebview1 takes over and receives onPageListener.
	 */
	private AsyncHttpResponseHandler previousHandler1 = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, String content) {
			if (content != null) {
				// Using the page URL as both base and history URL lets relative links and images
				// in the HTML resolve against it.
				articleWebView.loadDataWithBaseURL(mWebViewUrl, content, mimeType, encoding, mWebViewUrl);
				hanlderPreviousAnimation(pagedWebview1, pagedWebview2, webviewLayout, onPageListener);
				// 初始化当前页码
				initPageNumber();
			} else {
				// Null content counts as a failure: the page change is undone and the incoming
				// view is dropped.
				currentPage++;
				removeNewPage(pagedWebview1, pagedWebview2);
				completeWebView();
				showLoadFail();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			currentPage++;
			removeNewPage(pagedWebview1, pagedWebview2);
			completeWebView();
			showLoadFail();
		}
	};
	/**
	 * Used by onPageListener: pagedWebview1 is shown and the new pagedWebview2 comes in, after
	 * which onPageListener1 handles later pulls.
	 */
	private AsyncHttpResponseHandler previousHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, String content) {
			if (content != null) {
				articleWebView.loadDataWithBaseURL(mWebViewUrl, content, mimeType, encoding, mWebViewUrl);
				hanlderPreviousAnimation(pagedWebview2, pagedWebview1, webviewLayout, onPageListener1);
				// 初始化当前页码
				initPageNumber();
			} else {
				currentPage++;
				removeNewPage(pagedWebview2, pagedWebview1);
				completeWebView();
				showLoadFail();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			currentPage++;
			removeNewPage(pagedWebview2, pagedWebview1);
			completeWebView();
			showLoadFail();
		}
	};

	/**
	 * @param inView
	 *            : 下拉加载上一页进入屏幕的view
	 * @param outView
	 *            : 下拉加载上一页退出屏幕的view
	 * @param parentView
	 *            : viewgroup
	 * @param onPageListener
	 *            :指定outview的OnPageListener从新注册到inview上
	 */
	private void hanlderPreviousAnimation(PullToPageWebView inView, PullToPageWebView outView,
			LinearLayout parentView, PullToPageBase.OnPageListener onPageListener) {
		// The view is removed right after its exit animation starts, and the listener moves so the
		// next pull targets the new current view.
		inView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_in));
		outView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_out));
		parentView.removeView(outView);
		inView.setOnRefreshListener(onPageListener);
	}

	/**
	 * Next-page counterpart of previousHandler1, for when pagedWebview2 is shown and pagedWebview1
	 * is incoming.
	 */
	private AsyncHttpResponseHandler nextHandler1 = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, String content) {
			if (content != null) {
				articleWebView.loadDataWithBaseURL(mWebViewUrl, content, mimeType, encoding, mWebViewUrl);
				hanlderNextAnimation(pagedWebview1, pagedWebview2, webviewLayout, onPageListener);
				// 初始化当前页码
				initPageNumber();
			} else {
				// Undoes the increment made in pullUpPage, so the page number matches the view
				// still shown.
				currentPage--;
				removeNewPage(pagedWebview1, pagedWebview2);
				completeWebView();
				showLoadFail();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			currentPage--;
			removeNewPage(pagedWebview1, pagedWebview2);
			completeWebView();
			showLoadFail();
		}
	};

	/**
	 * Next-page counterpart of previousHandler, for when pagedWebview1 is shown and pagedWebview2
	 * is incoming.
	 */
	private AsyncHttpResponseHandler nextHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, String content) {
			if (content != null) {
				articleWebView.loadDataWithBaseURL(mWebViewUrl, content, mimeType, encoding, mWebViewUrl);
				hanlderNextAnimation(pagedWebview2, pagedWebview1, webviewLayout, onPageListener1);
				// 初始化当前页码
				initPageNumber();
			} else {
				currentPage--;
				removeNewPage(pagedWebview2, pagedWebview1);
				completeWebView();
				showLoadFail();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			currentPage--;
			removeNewPage(pagedWebview2, pagedWebview1);
			completeWebView();
			showLoadFail();
		}
	};

	/**
	 * @param inView
	 *            : 上拉加载下一页进入屏幕的view
	 * @param outView
	 *            : 上拉加载下一页退出屏幕的view
	 * @param parentView
	 *            : viewgroup
	 * @param onPageListener
	 *            :指定outview的OnPageListener从新注册到inview上
	 */
	private void hanlderNextAnimation(PullToPageWebView inView, PullToPageWebView outview,
			LinearLayout parentView, PullToPageBase.OnPageListener onPageListener) {
		// Same hand-over as hanlderPreviousAnimation, using the upward animations.
		inView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
		outview.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
		parentView.removeView(outview);
		inView.setOnRefreshListener(onPageListener);
	}

	/** 网页回传结果的接口：key 为调用名，value 为网页函数的返回值 */
	public static class JsBridge {
		@JavascriptInterface
		public void jsReturn(String key, String value) {
			// The value is only logged and never stored or acted on.
			Log.d("ArticleLog", "jsReturn " + key + " : " + value);
		}
	}

	/**
	 * The callbacks act on the articleWebView field and the shared exception and progress views,
	 * not on the view argument.
	 */
	private class SampleWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Any finished page load clears the error image, even one that follows an earlier
			// error.
			articleWebView.setVisibility(View.VISIBLE);
			exception.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * A load error hides the article and shows the tappable error image, which retries through
		 * jumpPageByIndex.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			articleWebView.setVisibility(View.GONE);
			exception.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}

		/**
		 * 跳转页面与处理
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself. Only the final
			// dispatch branch can return anything else.
			boolean result = true;
			Log.w("ArticleLog", "shouldOverrideUrlLoading : " + url);
			if (url.startsWith("pcaction://big-photo")) {
				try {
					// The JSON after the prefix arrives percent-encoded, so it is decoded before
					// parsing.
					url = URLDecoder.decode(url, "UTF-8");
					gotoBigImage(url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (url.startsWith("pcaction://webview_tel")) {
				try {
					// Everything after the telephone prefix is taken as the number.
					final String tel = url.replace("pcaction://webview_tel/", "");
					AlertDialog ad = new AlertDialog.Builder(InformationArticleActivity.this).setTitle("确认")
							.setMessage("确认拨打电话:" + tel + "?").setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// An empty number makes the confirm button do nothing.
									if (null != tel && !"".equals(tel)) {
										// ACTION_CALL dials directly, which requires the
										// CALL_PHONE permission.
										Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
										startActivity(intent);
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).create();
					ad.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (!url.startsWith("topic:")) {
				// Links to the encyclopedia host open another instance of this screen in
				// encyclopedia mode, with the URL passed under URL_KEY.
				if (url.contains("http://baike.site.example")) {
					Bundle bundle = new Bundle();
					bundle.putString(URL_KEY, url);
					bundle.putBoolean(IS_BAIKE, true);
					IntentUtils.startSameActivity(InformationArticleActivity.this, InformationArticleActivity.class, bundle);
				} else {
					int countId = 0;
					if (null != channelAdvert) {
						// channelAdvert must hold an integer string here, or parseInt throws; when
						// it is unset, 0 is passed.
						countId = Integer.parseInt(channelAdvert);
					}
					result = URIUtils.dispatchByUrl(InformationArticleActivity.this, null, url, countId);
				}
			}
			return result;
		}
	}

	/**
	 * 翻页失败: 移除为新页面加入的webview, 文章仍显示在原来的webview中
	 */
	private void removeNewPage(PullToPageWebView newView, PullToPageWebView shownView) {
		// The incoming view is dropped, and articleWebView points back at the view still on
		// screen.
		webviewLayout.removeView(newView);
		articleWebView = shownView.getLoadableView();
	}

	/**
	 * 结束两个webview的刷新状态
	 */
	private void completeWebView() {
		// Both views are ended, because the caller does not know which one started the pull.
		if (pagedWebview1 != null)
			pagedWebview1.onRefreshComplete();
		if (pagedWebview2 != null)
			pagedWebview2.onRefreshComplete();
	}

	/**
	 * 失败提示
	 */
	private void showLoadFail() {
		ToastUtils.showNetworkException(getApplicationContext());
	}

	/**
	 * 设置下拉刷新的title
	 * 
	 * @param which
	 */
	private void setArticleTitle(PullToPageWebView which, String flag) {
		// Nothing changes until the first page has produced a model.
		if (articleModel != null) {
			String[] pages = articleModel.getPages();
			String defaultTitle = "没有了";
			String defaultLoading = "正在加载";
			String tempLoading = "释放翻页";
			int pageSize = pages != null ? pages.length : 0;
			if (pages != null) {
				if (pageSize > 0) {
					// With a single page, both directions show the "no more" title.
					if (pageSize == 1) {
						// 只有一页，上下都没有可翻的页
						which.setUpLoading(tempLoading);
						which.setDownLoading(tempLoading);
						which.setDownTitle(defaultTitle);
						which.setUpTitle(defaultTitle);
					} else if (flag.equals("down")) {// 下拉
						// Titles are 0-based: on page 3 the previous title is pages[1], the second
						// page's title.
						if (currentPage == 1) {
							which.setDownTitle(defaultTitle);
						} else {
							// 不应该超出数量范围
							which.setDownTitle(pages[currentPage - 2]);
						}
						which.setUpLoading(defaultLoading);
						which.setDownLoading(tempLoading);
					} else if (flag.equals("up")) { // 上拉
						// On page 2 of 4 the next title is pages[2], the third page's title; on
						// the last page the "no more" title is shown.
						if (currentPage >= pageSize) {
							which.setUpTitle(defaultTitle);
						} else {
							// 不应该超出数量范围
							which.setUpTitle(pages[currentPage]);
						}
						which.setUpLoading(defaultLoading);
						which.setDownLoading(tempLoading);
					}
				} else {
					// An empty title array ends the refresh straight away.
					which.onRefreshComplete();
				}
			}
		}

	}

	private void loadData(String webViewUrl, boolean isCoercive) {
		// Cache parameters for the page fetch; isCoercive is passed through as the second
		// argument.
		CacheParams params = new CacheParams(1, isCoercive);
		AsyncDownloadUtils.getString(this, webViewUrl, params, getArticleHandle);
		System.out.println(webViewUrl);
		// The spinner is hidden again by getArticleHandle on success, or by its failure path.
		progressBar.setVisibility(View.VISIBLE);
	}

	/** 获取文章内容 */
	private AsyncDownloadUtils.AsyncHttpHandler getArticleHandle = new AsyncDownloadUtils.AsyncHttpHandler() {
		@Override
		public void onSuccess(int statusCode, String content) {

			// The HTML is shown before parsing, so content appears even if no model can be built
			// from it.
			articleWebView.loadDataWithBaseURL(mWebViewUrl, content, mimeType, encoding, mWebViewUrl);

			// Only the first successful load builds the model and its dependents; page jumps from
			// the menu or retry reuse it.
			if (isFirstPage) {
				// 返回正确的数据
				articleModel = InformationHelper.getArticleModel(content, articleId, mIsBaike);
				// 组装articleID
				if (TextUtils.isEmpty(articleId) && articleModel != null) {
					// For a launch by URL, the id comes from the parsed page.
					articleId = articleModel.getId();
				}
				// 第一次获取成功后设置翻页监听
				pagedWebview1.setOnRefreshListener(onPageListener);

				ReadHistory readHistory = ReadHistory.obtain();
				readHistory.setReadType(0);
				if (articleModel != null) {
					readHistory.setReadId(articleModel.getId());
					readHistory.setReadTittl(articleModel.getTitle());
					readHistory.setReadUrl(articleModel.getUrl());
					ReadHistoryUtil.setReadForArticle(readHistory);
					Log.d("ArticleLog", "readHistory : " + readHistory.toString());
				}

				// Starts the comment count and settings requests and builds the page menu once the
				// model exists.
				firstLoadSuccess();

				isFirstPage = false;
			}
			// 初始化当前页码
			initPageNumber();
			articleWebView.setVisibility(View.VISIBLE);
			exception.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			webviewLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(Context context, Throwable e, String response) {
			super.onFailure(context, e, response);
			// Hides the whole web area and shows the error image, whose click retries the load.
			articleWebView.setVisibility(View.GONE);
			exception.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			webviewLayout.setVisibility(View.GONE);
			Log.v(TAG, "fail:" + e);
		}
	};

	private AsyncDownloadUtils.JsonHttpHandler getCommentNumHandler = new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			// A response with more than one key is treated as a full record; anything smaller
			// means no comments.
			int length = response.length();
			if (length > 1) {
				articleModel.setId(response.optString("id"));
				articleModel.setTotal(response.optString("floor"));
				articleModel.setUrl43g(response.optString("url43g"));
			} else {
				articleModel.setTotal("0");
			}

			messageNums.setText(articleModel.getTotal());
			// A zero count shows the "sofa" text instead of the number.
			if (articleModel.getTotal().equals("0")) {
				messageNums.setText("抢沙发");
			}
			// After this, jumpCommentsActivity may open the write screen when there are no
			// comments.
			isJumpCommentsActivity = true;
		}
		
		@Override
		public void onFailure(Context context, Throwable error, String content) {

		}
	};

	/**
	 * 更新评论数
	 */
	public void updateCommentsInfor() {
		// The count lookup is keyed on the topic URL, so it is skipped when the model has none.
		if (articleModel != null && articleModel.getTopicUrl() != null) {
			String url = Interface.INFO_ARTICLE_GET_COMMIT_NUMBER + "?url=" + articleModel.getTopicUrl();
			Log.w("ArticleLog", "Get Commit Number Url: " + url);
			CacheParams cacheParams = new CacheParams(1, true);
			//请求评论数
			AsyncDownloadUtils.getJson(this, url, cacheParams, getCommentNumHandler);
		}
	}

	/**
	 * 初始化当前页码
	 */
	private void initPageNumber() {
		if (articleModel != null && pageNumsText != null) {
			// For example, page 2 of 5 shows "2/5".
			pageNumsText.setText(currentPage + "/" + articleModel.getPageTotal());
			if (pagesAdapter != null) {
				// Receives the 1-based page number.
				pagesAdapter.setselectedPos(currentPage);
			}
		}
	}

	/**
	 * 初始化选择页码背景、数据
	 */
	private void initPageChange() {
		View view = getLayoutInflater().inflate(R.layout.information_article_page_menu, null);
		// A full-screen, transparent, focusable popup; the top and bottom areas dismiss it.
		pageInforPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置点击外部自动消失
		pageInforPop.setOutsideTouchable(true);
		// 获取焦点
		pageInforPop.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		pageInforPop.setBackgroundDrawable(dw);

		view.findViewById(R.id.article_page_pop_bottom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageInforPop.isShowing()) {
					pageInforPop.dismiss();
				}
			}
		});
		view.findViewById(R.id.article_page_pop_top).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageInforPop.isShowing()) {
					pageInforPop.dismiss();
				}
			}
		});

		pagesListView = (ListView) view.findViewById(R.id.information_article_pages_list);
		// Null before the first load, so the list has no adapter until a later call after the
		// model exists.
		if (articleModel != null) {
			pagesAdapter = new ArticlePagesAdapter(this, articleModel.getPages());
		}
		// 装载页码数据
		pagesListView.setAdapter(pagesAdapter);
		pagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
				pageInforPop.dismiss();
				// List positions are 0-based: tapping position 2 loads page 3. Tapping the current
				// page only closes the popup.
				if (currentPage != position + 1) {
					currentPage = position + 1;
					jumpPageByIndex();
					pagesAdapter.setselectedPos(currentPage);
				}

			}
		});
	}

	/**
	 * 直接跳转页码
	 */
	private void jumpPageByIndex() {
		// Rebuilds the URL for currentPage and reloads it through getArticleHandle, the first-load
		// path.
		initUrl();
		if (mWebViewUrl != null) {
			loadData(mWebViewUrl, false);
		}
	}

	/**
	 * 分页点击
	 */
	private void pageNumClick() {
		// Before the first load there is nothing to list.
		if (articleModel == null) {
			return;
		}
		int total = articleModel.getPageTotal();
		// Single-page articles have no menu.
		if (total <= 1) {
			return;
		} else if (total > 5) {
			int high = DisplayUtils.convertDIP2PX(this, 224.0F);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, high);
			pagesListView.setLayoutParams(param);
		}

		if (pagesAdapter != null) {
			ColorDrawable dw = new ColorDrawable(Color.parseColor("#DCDCDC"));
			pagesListView.setBackgroundColor(Color.parseColor("#DCDCDC"));
			pagesListView.setDivider(dw);
			pagesListView.setDividerHeight(1);
		}

		// Anchored on the centre layout, shifted 100px along x.
		pageInforPop.showAtLocation(centerLayout, Gravity.TOP, 100, 0);
		pagesAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置文章WebView的背景色
	 */
	private void initWebViewColor() {
		articleWebView.setBackgroundColor(Color.parseColor("#F5F5F5"));
	}

	/**
	 * 初始化文章的收藏状态
	 */
	private void initCollectionState() {
		// Column index 1 of the collection keys holds the article id used for lookups.
		String[] arr = DataBaseUtil.USER_COLLECT_KEYS;
		boolean isExist = DataBaseUtil.isExistInDB("user_collect_table", arr[1], articleId);
		if (isExist) {
			collectImageView.setFavorate(true);
		} else {
			collectImageView.setFavorate(false);
		}
	}

	/**
	 * 首次加载成功后的操作
	 */
	private void firstLoadSuccess() {

		// 更新评论内容
		updateCommentsInfor();
		// 获取评论设置信息
		getCommentSetting();

		// 当文章大于1页时，才初始化跳转页码
		if (articleModel != null && articleModel.getPageTotal() > 1) {
			initPageChange();
		}

		ReadHistory readHistory = ReadHistory.obtain();
		readHistory.setReadType(0);
		if (articleModel != null) {
			readHistory.setReadId(articleModel.getId());
			readHistory.setReadTittl(articleModel.getTitle());
			readHistory.setReadUrl(articleModel.getUrl());
			ReadHistoryUtil.setReadForArticle(readHistory);
		}
	}

	/**
	 * 改变文章收藏状态
	 */
	private void changeColletionState() {
		// A title is required, because the insert stores it.
		if (articleModel == null || articleModel.getTitle() == null) {
			ToastUtils.show(getApplicationContext(), R.drawable.app_toast_failure, "无法收藏");
			return;
		}

		// 先查询数据库中是否存在该文章的收藏记录.
		String[] arr = DataBaseUtil.USER_COLLECT_KEYS;
		boolean isExist = DataBaseUtil.isExistInDB("user_collect_table", arr[1], articleId);
		if (isExist) {
			// The id is escaped as a SQL literal before being put into the where clause.
			boolean isDeleted = DataBaseUtil.deleteRow("user_collect_table", DataBaseUtil.USER_COLLECT_KEYS[1]
					+ "=" + DatabaseUtils.sqlEscapeString(articleId));
			if (isDeleted) {
				// 若删除成功
				ToastUtils.showCollect(getApplicationContext(), R.drawable.app_toast_uncollect, "取消收藏");
				// The icon toggles only after a successful delete.
				collectImageView.toggle();
			} else {
				Log.d(TAG, "Cancel Collection Failure!");
			}
		} else {
			try {
				// The values are positional: type 5 for encyclopedia entries and 4 for articles,
				// then the id, title and current URL.
				DataBaseUtil.insert(
						"user_collect_table",
						new String[] { String.valueOf((mIsBaike ? 5 : 4)),
								articleId, articleModel.getTitle(), mWebViewUrl });
				ToastUtils.showCollect(getApplicationContext(), R.drawable.app_toast_collect, "收藏成功");
				collectImageView.toggle();
			} catch (SQLException e) {
				// A failed insert is only logged; the icon keeps its state.
				Log.d("ArticleLog", "Collect to Local Failure :　" + e);
			}

		}
	}

	/**
	 * 跳转到文章评论界面
	 */
	public void jumpCommentsActivity() {

		// Needs the model and a loaded comment total before it can decide where to go.
		if (mWebBaseUrl == null || "".equals(mWebBaseUrl) || articleModel == null) {
			return;
		}
		String commentsTotal = articleModel.getTotal();
		if (commentsTotal == null || "".equals(commentsTotal)) {
			return;
		}

		// The total must be numeric; getCommentNumHandler sets it from "floor", or to "0".
		if (Integer.parseInt(commentsTotal) <= 0) {// 无评论,跳转到写评论页面
			// The write screen opens only after a count response has arrived; before that a
			// network message is shown.
			if (!isJumpCommentsActivity) {
				ToastUtils.show(this, R.drawable.app_toast_failure,
						getResources().getString(R.string.hit_network_failure));
			} else {
				Bundle bundle = new Bundle();
				bundle.putSerializable("articleModel", articleModel);
				IntentUtils.startActivity(this, InformatioinArticleCommentWriteActivity.class, bundle);
			}
		} else {// 有评论,跳转到评论列表页面
			Bundle bundle = new Bundle();
			bundle.putSerializable("articleModel", articleModel);
			bundle.putString("articleId", articleId);
			bundle.putBoolean("isbaike", mIsBaike); // 是否是百科文章
			IntentUtils.startActivity(this, InformatioinArticleCommentActivity.class, bundle);
		}
	}

	/**
	 * 分享微博
	 */
	public void shareWeibo() {
		// Sharing needs a network connection and a loaded model.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			if (null != articleModel) {
				showWeibo();
			} else {
				ToastUtils.show(this, "正在加载中,请稍后再试");
			}
		} else {
			ToastUtils.show(this, R.drawable.app_toast_failure, getResources().getString(R.string.hit_network_failure));
			return;
		}
	}

	/**
	 * 弹出分享界面
	 */
	public void showWeibo() {
		MFSnsShareContent content = new MFSnsShareContent();
		// Drops the first bracketed tag: "[Hot] Title" becomes "《 Title》".
		String tittle = "《" + articleModel.getTitle().replaceFirst("\\[[^\\[]+\\]", "") + "》";
		String schema = getResources().getString(R.string.pcgroup_app_schema);
		String hideContent = articleModel.getOrgUrl() + " " + getString(R.string.pcgroup_topic);
		// w参数带上文章ID，可直接跳转到对应文章
		String qqWeibohide = "http://rewrite.example/v3/cms/rewrite?u=" + articleModel.getOrgUrl() + "&w="
				+ schema + "://information-article/" + articleId + " "
				+ getString(R.string.pcgroup_topic);
		Log.i("TraceLog", "qqWeibohide = " + qqWeibohide);
		Log.i("TraceLog", "mIsBaike = " + mIsBaike);
		Log.i("TraceLog", "articleModel.getWapUrl() = " + articleModel.getWapUrl());
		Log.i("TraceLog", "articleModel.getOrgUrl() = " + articleModel.getOrgUrl());
		Log.i("TraceLog", "articleModel.getFirstPic() = " + articleModel.getFirstPic());
		Log.i("TraceLog", "tittle = " + tittle);
		Log.i("TraceLog", "hideContent = " + hideContent);
		Log.i("TraceLog", "articleModel.getPreView() = " + articleModel.getPreView());

		if (!TextUtils.isEmpty(articleModel.getWapUrl())) {
			content.setWapUrl(articleModel.getOrgUrl());
		} else {
			content.setWapUrl(articleModel.getOrgUrl());
		}
		content.setTitle(tittle);
		content.setUrl(articleModel.getOrgUrl());
		// An image is attached only when the model has a non-empty first picture.
		if (articleModel.getFirstPic() != null && !articleModel.getFirstPic().equals("")) {
			content.setImage(articleModel.getFirstPic());
		}
		content.setContent(tittle);
		content.setHideContent(hideContent);
		content.setQqWeiboHideContent(qqWeibohide);
		content.setDescription(articleModel.getPreView());
		// lisenter records analytics and share counts for each channel.
		MFSnsService.share(this, content, lisenter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("ArticleLog", "The Url of Jump to Article Page - " + mWebViewUrl);

		// 未传入来源时默认为资讯
		mFromActivity = mFromActivity == null ? "资讯" : mFromActivity;

		// Each resume counts one page view, under the encyclopedia or article counter.
		if (mIsBaike) {
			Mofang.onResume(this, "百科文章终端页");
			Log.i("TraceLog", "路径－百科文章终端页");
			CountUtils.incCounterAsyn(Config.PEDIA_ARTICLE);
		} else {
			Mofang.onResume(this, "文章终端页");
			Log.i("TraceLog", "路径－文章终端页");
			CountUtils.incCounterAsyn(Config.INFORMATION_ARTICLE);
		}
		// Runs the page's modeDay script each resume; JsBridge.jsReturn receives the result under
		// the key "modenight".
		articleWebView.loadUrl("javascript:window.webview.jsReturn('modenight',modeDay())");

		// Refreshes the count when returning, for example after posting a comment.
		if (articleModel != null) {
			updateCommentsInfor();
		}

	}

	/**
	 * 返回时通过分页栈移除自身，继续返回前一个Activity
	 */
	@Override
	public void onBackPressed() {
		// super is not called; the stack's popActivity decides how this screen closes.
		InformationArticleStack.getInstance().popActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	/**
	 * Only flings act; the other callbacks return false, so those events go on to the WebView.
	 */
	private GestureDetector.OnGestureListener myGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean isFling = false;
			// With the gesture setting off, flings are ignored and never consumed.
			if (gesture) {
				isFling = ArticleGestureService.onFling(InformationArticleActivity.this, e1, e2, velocityX, velocityY);
				if (isFling) {
					// A fling recognised by ArticleGestureService opens the comments, under the
					// same rules as tapping the comment area.
					InformationArticleActivity.this.jumpCommentsActivity();
				}
			}
			return isFling;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};

}
