package cn.com.vallavio.common.android.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import cn.com.vallavio.common.android.common.activity.PullScreenWebViewActivity;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.model.PullScreenWebView;
import cn.com.vallavio.common.android.event.EventContentActivity;
import cn.com.vallavio.common.android.information.article.InformationArticleActivity;
import cn.com.vallavio.common.android.information.article.InformationArticleStack;
import cn.com.vallavio.common.android.information.bbs.PostsActivity;
import cn.com.vallavio.common.android.policy.PolicyPushActivity;
import cn.com.pcgroup.common.android.utils.AppUtils;

import com.velrelin.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class URIUtils {

	private static final String TAG = "URIUtils";

	private static Map<String, URIInfo> uriMap;

	/**
	 * Extra keys written into the intents built here: push_id holds the text after the last '/',
	 * push_name the host part, push_url the decoded event URL, and counterId the caller's counter.
	 */
	public final static String URI_ID = "push_id", URI_NAME = "push_name",
			URI_URL = "push_url", URI_COUNTID = "counterId";

	/**
	 * Calls init with a fixed schema, so it replaces any map set up earlier, then logs every key
	 * with its target activity.
	 */
	public static void testGetUriMapContent() {
		init("pcbabybrowser");
		Set set = uriMap.entrySet();
		Iterator iterator = set.iterator();
		if (iterator != null) {
			while (iterator.hasNext()) {
				Map.Entry<String, URIInfo> entry = (Map.Entry<String, URIInfo>) iterator.next();
				if (entry != null) {
					Log.e("tnnd", "key = " + entry.getKey() + "---" + entry.getValue().getTargetActivity());
				}
			}
		}
	}

	/**
	 * Host parts of the in-app URLs; init and parseURIKey build keys from them, and
	 * getProtocolName returns one of them for a mapped URL.
	 */
	public final static String INFO_ARTICLE = "information-article";
	public final static String BBS_POSTS = "bbs-topic";
	public final static String EVENT_CONTENT = "baby-webview";
	public final static String POLICY = "policy";

	/**
	 * 初始化url协议与activity的映射关系
	 */
	public static void init(String schema) {
		uriMap = new HashMap<String, URIInfo>();

		uriMap.put(schema + "://" + INFO_ARTICLE + "/", new URIInfo("资讯文章", InformationArticleActivity.class));
		uriMap.put(schema + "://" + BBS_POSTS + "/", new URIInfo("帖子内容", PostsActivity.class));
		// Only the event key ends in '/?', because its url= parameter can itself contain '/'
		// characters; parseURIKey cuts this key at the '?' instead of at the last '/'.
		uriMap.put(schema + "://" + EVENT_CONTENT + "/?",
				new URIInfo("活动内容", EventContentActivity.class));
		uriMap.put(schema + "://"+ POLICY + "/",new URIInfo("政策内容",PolicyPushActivity.class));

	}

	/**
	 * Passes counterId 0.
	 */
	public static boolean dispatchByUrl(Activity currentActivity, WebView webview, String url) {
		return dispatchByUrl(currentActivity, webview, url, 0);
	}

	/**
	 * 根据url进入跳转的activity
	 */
	public static boolean dispatchByUrl(Activity currentActivity, WebView webview, String url, int counterId) {
		Log.v(TAG, "url :" + url);

		if (url == null || "".equals(url)) {
			return false;
		}

		String name = URIUtils.getURIName(url);

		if (hasURI(url) && url.indexOf("pageNo=") > -1){ //开启多页情况
			gotoArticle(url, currentActivity);
			return true;
		}
		if (hasURI(url)) {
			if (name != null && "资讯文章".equals(name)) {
			}
			gotoURI(url, currentActivity, counterId);
			return true;
		}  else if (url.startsWith("http://") && url.toLowerCase().endsWith(".mp4")) {
			// 视频地址
			Intent i = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			i.setData(uri);
			currentActivity.startActivity(i);
			return true;

		} else if (url.startsWith("http://") && url.endsWith(".apk")) {
			// url 下载到本地安装
			Intent i = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			i.setData(uri);
			currentActivity.startActivity(i);
			return true;
		} else if (url.indexOf("pkg") != -1 && AppUtils.isExistApp(currentActivity, getApkPackage(url))) {//安装应用  打开应用
			//打开该应用  current应用不是 现在id应用
			if (!AppUtils.isCurrentAppPackage(currentActivity, getApkPackage(url))) {
				AppUtils.startApp(currentActivity, getApkPackage(url));
			}
			return true;
		}else if(url.indexOf("pkg") != -1 && !AppUtils.isExistApp(currentActivity, getApkPackage(url))){
			// Reached when the package is not installed: the URL itself is handed to ACTION_VIEW.
			Intent i = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			i.setData(uri);
			currentActivity.startActivity(i);
			return true;
		}else if (url.startsWith("http://") && (url.toLowerCase().indexOf("mopentype=browserdirectlyopen") > -1)) {
			// 浏览器打开

			Intent i = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			i.setData(uri);
			currentActivity.startActivity(i);
			return true;
		} else if (url.startsWith("http://") && (url.toLowerCase().indexOf("browser=fullscreen") > -1)) {
			// 全屏打开
			PullScreenWebView.startFullscreenWebView(currentActivity, PullScreenWebViewActivity.class, url);
			// An analytics event is recorded only when getURIName found the article label for this
			// URL; name is looked up once at the top of the method.
			if (name != null && "资讯文章".equals(name)) {
				Mofang.onEvent(currentActivity, "article_link_new", "外部跳转");
			}
			return true;

		} else if (url.startsWith("http://") && webview != null) {
			// Plain http URLs load in the given WebView when one is passed, and the full-screen
			// activity below is used only when webview is null. The video, apk, pkg and query-flag
			// branches above all take priority over both.
			Log.d("xjzhao", "内部打开url = " + url);
			webview.loadUrl(url);
			return true;

		} else if (url.startsWith("http://")) {
			// url = 普通网页
			PullScreenWebView.startFullscreenWebView(currentActivity, PullScreenWebViewActivity.class, url);
			if (name != null && "资讯文章".equals(name)) {
				Mofang.onEvent(currentActivity, "article_link_new", "外部跳转");
			}
			return true;

		} else if (url.startsWith("tel:")) {
			// The number after 'tel:' is captured for the confirm listener, so the call starts
			// only after the user confirms. True is returned even when building the dialog throws.
			try {
				final String number = url.replace("tel:", "");
				AlertDialog box = new AlertDialog.Builder(currentActivity).setTitle("确认").setMessage("确认拨打电话:" + number + "?")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (number == null || "".equals(number)) {
								} else {
									Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
									currentActivity.startActivity(intent1);
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create();
				box.show();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}

		}

		// Any other scheme returns false, telling the caller that nothing here handled the URL.
		return false;
	}

	/**
	 * 是否有url
	 */
	public static boolean hasURI(String url) {
		// Returns false before init; otherwise it is true when the parseURIKey result for the URL
		// is a key in the map.
		return uriMap != null ? uriMap.containsKey(parseURIKey(url)) : false;
	}

	/**
	 * 返回url描述（协议名称）
	 */
	public static String getURIName(String url) {
		// Precondition: init must have run, since uriMap is read without a null check.
		URIInfo info = uriMap.get(parseURIKey(url));
		return info != null ? info.getName() : null;
	}

	/**
	 * 获得url中的协议名称
	 * 
	 * @param url
	 */
	public static String getProtocolName(String url) {
		String protocoName = null;
		if (url != null && !"".equals(url)) {
			String key = parseURIKey(url);
			protocoName = key.substring(key.indexOf("//") + 2, key.lastIndexOf("/"));
		}
		return protocoName;
	}

	/**
	 * 返回url相对应的Intent
	 */
	public static Intent getIntent(String url, Context fromContext) {
		return getIntent(url, fromContext, 0);
	}

	/**
	 * 返回url相对应的Intent
	 * 
	 * @param context
	 */
	private static Intent getIntent(String url, Context context, int counterId) {
		// 活动页读的是 push_url (url= 参数), 由 getWebviewIntent 给出
		Intent event = EVENT_CONTENT.equals(getProtocolName(url)) ? getWebviewIntent(url, context) : null;
		// If getWebviewIntent returns null, because of an empty url= value or a decode failure, a
		// mapped event URL falls through to the lookup below. It then opens EventContentActivity
		// with push_id instead of push_url.
		if (event != null) {
			return event;
		}
		Intent intent = new Intent();
		// Precondition: the URL's key must be in uriMap, which dispatchByUrl checks with hasURI
		// first. The activity comes from the map, and the extras come from parseURIID and
		// getProtocolName.
		intent.setClass(context, uriMap.get(parseURIKey(url)).getTargetActivity());
		Log.i(TAG, "" + uriMap.get(parseURIKey(url)).getTargetActivity());
		Bundle b = new Bundle();
		b.putString(URI_ID, parseURIID(url));
		b.putString(URI_NAME, getProtocolName(url));
		b.putInt(URIUtils.URI_COUNTID, counterId);
		intent.putExtras(b);
		// Every intent built in this class carries the boolean pushMessage set to true, including
		// the article and webview intents.
		intent.putExtra("pushMessage", true);
		return intent;
	}

	/**
	 * 打开url.
	 * 
	 * @param activity
	 */
	private static void gotoURI(String url, Activity activity, int counterId) {
		Intent intent = getIntent(url, activity, counterId);

		InformationArticleStack.getInstance().startActivityWithNoSame(activity, intent);
	}
	/**
	 * 返回带页码的文章Intent
	 * 
	 * @param fromContext
	 */
	public static Intent getArticleIntent(String url, Context fromContext) {
		Intent intent = null;
		if (url != null && !"".equals(url)) {
			intent = new Intent();
			intent.setClass(fromContext, InformationArticleActivity.class);
			Bundle b = new Bundle();
			String value = parseURIID(url);
			// Needs an id with a query part: for .../56586286?pageNo=2 the id is 56586286 and
			// pageNo is the text after the last '=', here 2. Without a '?' the method returns
			// null, and gotoArticle logs an error instead of starting anything. A non-numeric page
			// value makes Integer.valueOf throw.
			if (value != null && !"".equals(value) && value.indexOf("?") > -1) {
				String id = value.substring(0, value.indexOf("?"));
				String pageStr = value.substring(value.indexOf("?") + 1);
				String pageNo = pageStr.substring(pageStr.lastIndexOf("=") + 1);
				b.putString(URI_ID, id);
				b.putInt("pageNo", Integer.valueOf(pageNo));
				intent.putExtras(b);
				intent.putExtra("pushMessage", true);
			} else {
				intent = null;
			}
		}
		return intent;
	}

	/**
	 * 返回活动页面的Intent
	 * 
	 * @param fromContext
	 */
	public static Intent getWebviewIntent(String url, Context fromContext) {
		Intent intent = null;
		if (url != null && !"".equals(url)) {
			intent = new Intent();
			intent.setClass(fromContext, EventContentActivity.class);
			Bundle b = new Bundle();
			String value = url.replace(Env.schema + "://"+EVENT_CONTENT+"/?url=", "");
			if (value != null && !"".equals(value)) {
				try {
					value = URLDecoder.decode(value, "UTF-8");
					Log.i("xjzhao", "JPush_url = " + value);
					b.putString(URI_URL, value);
					intent.putExtras(b);
					intent.putExtra("pushMessage", true);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					intent = null;
				}				
			} else {
				intent = null;
			}
		}
		return intent;
	}

	/**
	 * 进入内容详细, id 可能是 56586286?pageNo=2
	 * 
	 * @param activity
	 */
	public static void gotoArticle(String url, Activity activity) {
		Intent intent = getArticleIntent(url, activity);
		if (intent == null) {
			Log.e(TAG, "ToUrl Id can`t be null");
		} else {
			IntentUtils.startActivity(activity, intent);
		}
	}

	/**
	 * 获取url对应的key.
	 * 
	 * @param url
	 */
	private static String parseURIKey(String url) {
		// 活动链接的 key 是 init 里的 "schema://baby-webview/?", 它后面的 url 参数里还可能有 '/'
		int event = url == null ? -1 : url.indexOf("://" + EVENT_CONTENT + "/?");
		return url == null || "".equals(url) ? "" : EVENT_CONTENT.equals(url) ? EVENT_CONTENT : url.substring(0,
				event > -1 ? event + EVENT_CONTENT.length() + 5 : url.lastIndexOf("/") + 1);
	}

	/**
	 * 获取Id
	 * 
	 * @param url
	 */
	private static String parseURIID(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * Pairs a display label with the Activity class that a mapped URL opens; dispatchByUrl
	 * compares the label, and getIntent uses the class.
	 */
	public static class URIInfo {
		// url描述
		private String name;
		// 要打开的Activity
		private Class targetActivity;

		public URIInfo(String name, Class targetActivity) {
			this.name = name;
			this.targetActivity = targetActivity;
		}

		public String getName() {
			return name;
		}

		public Class getTargetActivity() {
			return targetActivity;
		}

	}

	/**
	 * 从URL中取出包名
	 * 
	 * @param shareURL
	 */
	public static String getApkPackage(String shareURL) {

		String apkPackage = "";

		try {
			if (shareURL.indexOf("&") == -1) {
				apkPackage = shareURL.substring(shareURL.indexOf("?"));
				apkPackage = apkPackage.substring(apkPackage.indexOf("=") + 1);
			} else {
				apkPackage = shareURL.substring(shareURL.indexOf("?"), shareURL.indexOf("&"));
				apkPackage = apkPackage.substring(apkPackage.indexOf("=") + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return apkPackage;
	}
}
