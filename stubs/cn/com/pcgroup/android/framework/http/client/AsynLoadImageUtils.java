package cn.com.pcgroup.android.framework.http.client;

import android.content.Context;
import android.widget.ImageView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;

/**
 * Stand-in for the pcgroup framework's one-off image loader: loads the URL's image over what the
 * view already shows (an empty URL leaves it), through ImageFetcher's caches.
 */
public class AsynLoadImageUtils {

	private static AsynLoadImageUtils instance;

	public static synchronized AsynLoadImageUtils getInstance() {
		if (instance == null) {
			instance = new AsynLoadImageUtils();
		}
		return instance;
	}

	public void loadImage(Context context, String url, ImageView view, BuildParams params) {
		ImageFetcher fetcher = new ImageFetcher(context);
		fetcher.setUseCache(params == null || params.cache);
		fetcher.setFadeIn(params != null && params.fadeOut);
		fetcher.loadImage(url, view);
	}

	/** cache: keep and reuse a cached copy; fadeOut: fade the image in. */
	public static class BuildParams {
		boolean cache = true;
		boolean fadeOut;

		public BuildParams setCache(boolean cache) {
			this.cache = cache;
			return this;
		}

		public BuildParams setFadeOut(boolean fadeOut) {
			this.fadeOut = fadeOut;
			return this;
		}
	}
}
