/*
 * Serves two roles. It is a list item built by parseInfoData, and it is also a loader, created
 * with a Context and listeners, that fetches a channel's JSON from the framework cache or from the
 * network. Both loaders report results only through the listeners passed to the three-argument
 * constructor. A typical page calls loadCacheData for an instant display and then loadData for
 * fresh content; both use the same URL, which is also the cache key.
 */
package cn.com.vallavio.common.android.common.model;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.pcgroup.android.framework.cache.CacheManager;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.CacheParams;
import cn.com.pcgroup.android.framework.http.client.JsonHttpResponseHandler;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯列表的一项(文章或帖子), 同时负责读取栏目列表: loadCacheData 读框架缓存,
 * loadData 经 AsyncHttpClient 请求网络(内部缓存, 以 url 为键, 所以两者读写同一份数据)。
 * 列表项 JSON: {"id","type"(1 文章, 2 帖子),"title","image","pubDate"("yyyy-MM-dd HH:mm:ss"),"count","url"}
 */
public class InfoData {
	public static final String KEY_ID = "id";
	public static final String KEY_TYPE = "type";
	public static final String KEY_TITLE = "title";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_PUB_DATE = "pubDate";
	public static final String KEY_COUNT = "count";
	public static final String KEY_URL = "url";

	private String id;
	/** 1 文章, 2 帖子 */
	private int type;
	private String title;
	private String image;
	/**
	 * Starts as the empty string, so getPubDate never returns null on a default instance;
	 * parseInfoData overwrites it.
	 */
	private String pubDate = "";
	/** 评论/回复数 */
	private int count;
	/** 点击后跳转的地址 */
	private String toUrl;

	/**
	 * These three fields are set only by the loader constructor; items built by parseInfoData
	 * leave them null.
	 */
	private Context context;
	private OnLoadListener onLoadListener;
	private OnLoadCacheListener onLoadCacheListener;

	public InfoData() {
	}

	public InfoData(Context context, OnLoadListener onLoadListener, OnLoadCacheListener onLoadCacheListener) {
		this.context = context;
		this.onLoadListener = onLoadListener;
		this.onLoadCacheListener = onLoadCacheListener;
	}

	/** 网络数据回调 */
	public interface OnLoadListener {
		void onSuccess(JSONObject response);

		void onFailure(Context context, Throwable error, String content);
	}

	/** 缓存数据回调: 有缓存给出原文, 没有则 onFailure */
	public interface OnLoadCacheListener {
		void onSuccess(String result);

		void onFailure();
	}

	/**
	 * 在后台线程读取 url 的缓存(忽略过期), 结果在主线程回调。
	 */
	public void loadCacheData(final String url) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Returns cached bytes even when they have expired; the url used is the one
				// captured from the method, not params.
				byte[] data = CacheManager.getCacheIgnoreExpire(url);
				// Both null and zero-length data count as a miss and become null, so onPostExecute
				// reports onFailure; hits are decoded as UTF-8.
				return data != null && data.length > 0 ? new String(data, Charset.forName("UTF-8")) : null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Without a listener the result is dropped silently, whether it was a hit or a
				// miss.
				if (onLoadCacheListener == null) {
					return;
				}
				if (result != null) {
					onLoadCacheListener.onSuccess(result);
				} else {
					onLoadCacheListener.onFailure();
				}
			}
		}.execute(url);
	}

	/**
	 * 请求 url 的 JSON 数据; refresh 为 true 时跳过缓存直接访问网络。
	 */
	public void loadData(String url, boolean refresh) {
		// With refresh true the request skips the cache. Callbacks from JsonHttpResponseHandler
		// are passed on unchanged, and the stored context is added on failure.
		AsyncHttpClient.getHttpClientInstance().get(context, url, new CacheParams(1, refresh),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						if (onLoadListener != null) {
							onLoadListener.onSuccess(response);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (onLoadListener != null) {
							onLoadListener.onFailure(context, error, content);
						}
					}
				});
	}

	/**
	 * 解析列表项数组; null 数组返回 null, 不是对象的元素跳过。
	 */
	public static List<InfoData> parseInfoData(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<InfoData> list = new ArrayList<InfoData>();
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject returns null for entries that are not objects, so they are skipped
			// without an exception and the list can be shorter than the array.
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				InfoData data = new InfoData();
				// The opt getters fall back to defaults for missing keys; optInt, for example,
				// gives 0 for a missing type or count, so a partial object still produces an item.
				data.setId(obj.optString(KEY_ID));
				data.type = obj.optInt(KEY_TYPE);
				data.setTitle(obj.optString(KEY_TITLE));
				data.image = obj.optString(KEY_IMAGE);
				data.pubDate = obj.optString(KEY_PUB_DATE);
				data.count = obj.optInt(KEY_COUNT);
				data.setToUrl(obj.optString(KEY_URL));
				list.add(data);
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImage() {
		return image;
	}
	public String getPubDate() {
		return pubDate;
	}
	public int getCount() {
		return count;
	}
	public String getToUrl() {
		return toUrl;
	}
	public void setToUrl(String toUrl) {
		this.toUrl = toUrl;
	}
}
