/*
 * Reads cached responses by URL and hands them to a listener as a JSON object, a JSON array or a
 * raw string. It also clears and measures every cache area the app keeps and runs a periodic
 * cleanup thread. getCacheByUrl reads in the background and delivers on the AsyncTask result
 * callback, choosing success, onDeal or onFailure from the cache contents and the network state.
 * clearAllCache and getAllCacheSize cover the same set of CacheManager directories plus the
 * managed caches. clearAllCache reports completion through the caller's Handler.
 */
package cn.com.vallavio.common.android.common.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.webkit.WebView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcherUtils;
import cn.com.pcgroup.android.framework.cache.CacheManager;
import cn.com.pcgroup.common.android.utils.FileUtils;
import cn.com.pcgroup.common.android.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存相关操作管理类
 *
 *
 */
public class CacheUtil {
    /**
     * 获取缓存数据
     *
     * @param urlStr
     * @param getCacheDataListener
     */
    public static void getCacheByUrl(final Context context, final String urlStr, final GetCacheDataListener getCacheDataListener) {
        // Created and run once per call; each lookup gets its own task.
        AsyncTask<String, String, String> cacheTask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // A null or empty byte array becomes the empty string, which sends onPostExecute
                // down the no-cache branch. The bytes are decoded with the platform default
                // charset.
                byte[] data = CacheManager.getCacheIgnoreExpire(urlStr);
                String result = "";
                if (data != null && data.length > 0) {
                    result = new String(data);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null && s.length() > 0) {
                    //处理缓存数据
                    JsonTypeUtil.JSON_TYPE type = JsonTypeUtil.getJsonType(s);
                    // The JSON type detected on the raw text decides the delivery path. A parse
                    // failure inside the object or array path falls back to onDeal.
                    switch (type) {
                        case JSON_ARRAY:
                            deliverJsonArray(s, getCacheDataListener);
                            break;
                        case JSON_OBJECT:
                            deliverJsonObject(s, getCacheDataListener);
                            break;
                        // Text that is not detected as JSON is still treated as a hit and passed
                        // to the listener unparsed.
                        case JSON_ERROR:
                            if (getCacheDataListener != null) {
                                getCacheDataListener.onSuccess(s);
                            }
                            break;
                    }
                } else {
                    // With no cached data, being offline reports onFailure and being online
                    // reports onDeal, so the two cases can be told apart.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        if (getCacheDataListener != null) {
                            getCacheDataListener.onFailure();
                        }
                    } else {
                        if (getCacheDataListener != null) {
                            getCacheDataListener.onDeal();
                        }
                    }
                }
                super.onPostExecute(s);
            }
        };
        cacheTask.execute("");
    }

    /**
     * The listener is called only when present. A malformed object calls onDeal instead of
     * onSuccess, and the stack trace is printed.
     */
    private static void deliverJsonObject(String json, GetCacheDataListener getCacheDataListener) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (getCacheDataListener != null) {
                getCacheDataListener.onSuccess(jsonObject);
            }
        } catch (JSONException e) {
            if (getCacheDataListener != null) {
                getCacheDataListener.onDeal();
            }
            e.printStackTrace();
        }
    }

    private static void deliverJsonArray(String json, GetCacheDataListener getCacheDataListener) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (getCacheDataListener != null) {
                getCacheDataListener.onSuccess(jsonArray);
            }
        } catch (JSONException e) {
            if (getCacheDataListener != null) {
                getCacheDataListener.onDeal();
            }
            e.printStackTrace();
        }
    }

    /**
     * 清除应用所有缓存
     */
    public static void clearAllCache(final Context context, final FragmentManager fragmentManager , final Handler ccHandler) {
        // The local is always null at this point, so a fresh WebView is created on each call just
        // to clear the WebView cache. That clearing happens on the calling thread, before the
        // background work starts.
        WebView webView = null;
        if (webView == null) {
            webView = new WebView(context);
        }
        webView.clearCache(true);
        // File deletion runs off the calling thread. Each directory is deleted only if it exists
        // and is a directory, so missing ones are skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageFetcherUtils.instanceImageFecher(context,fragmentManager,null).clearImgCache();
                // 清除日志文件
                if (CacheManager.logDir.exists() && CacheManager.logDir.isDirectory()) {
                    FileUtils.deleteDirectory(CacheManager.logDir, false);
                }
                // 清除下载文件
                if (CacheManager.downloadDir.exists() && CacheManager.downloadDir.isDirectory()) {
                    FileUtils.deleteDirectory(CacheManager.downloadDir, false);
                }
                // 清除离线包解压文件
                if (CacheManager.offlineUnZip.exists() && CacheManager.offlineUnZip.isDirectory()) {
                    FileUtils.deleteDirectory(CacheManager.offlineUnZip, false);

                }
                // 清除离线包压缩文件
                if (CacheManager.offlineZip.exists() && CacheManager.offlineZip.isDirectory()) {
                    FileUtils.deleteDirectory(CacheManager.offlineZip, false);
                }
                // 清除文件缓存
                CacheManager.clearAllCache();
                // Sent only after every step above has finished, with message what 0. The handler
                // must not be null, or the thread throws after the clearing is done.
                ccHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * 获取应用缓存总大小
     *
     * @return
     */
    public static String getAllCacheSize(Context context) {
        // 内置缓存
        long innerSize = CacheManager.getUsedCacheSize(1);
        // 日志目录大小
        long uselessSize = FileUtils.getDirSize(CacheManager.logDir);
        // 离线包信息
        long offlineSize = FileUtils.getDirSize(CacheManager.offlineUnZip)
                + FileUtils.getDirSize(CacheManager.offlineZip);
        // 外置缓存
        long externalSize = CacheManager.getUsedCacheSize(2);
        // 下载目录大小
        long downloadSize = FileUtils.getDirSize(CacheManager.downloadDir);
        // These two log lines print only the managed inner and outer sizes, scaled by 1024 twice.
        Log.v("CacheUtil", innerSize / (1024f * 1024f) + "");
        Log.v("CacheUtil", externalSize / (1024f * 1024f) + "");
        // Adds all five parts before scaling. The two offline directories were already summed
        // together above.
        float endSize = (float) (innerSize + externalSize + uselessSize
                + offlineSize + downloadSize);
        float m = endSize / (1024 * 1024);
        // Rounds to one decimal. A total of 5,505,024 gives m = 5.25, m*10 = 52.5, Math.round
        // gives 53, and the result is 5.3, returned as the string "5.3".
        float value = Math.round(m * 10) / 10f;
        Log.d("CacheUtil", "缓存： "
                + (innerSize + externalSize + uselessSize + offlineSize + downloadSize)
                + "K");
        Log.v("CacheUtil", "缓存： " + value + "M");
        return value+"";
    }

    /**
     * Each call starts another thread that never stops, so calling this more than once runs
     * several cleanup loops side by side.
     */
    public static void openCacheClearThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cleanup runs every 60 seconds. An interrupt is caught and printed, and the
                // loop goes on to clean up and sleep again.
                while (true) {
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    CacheManager.clearNeedClearCache(2);
                    CacheManager.clearUnUserFile();
                }
            }
        }).start();
    }
}
