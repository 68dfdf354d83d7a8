package cn.com.pcgroup.android.bitmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import cn.com.pcgroup.common.android.utils.BitmapDecoder;
import cn.com.pcgroup.common.android.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the pcgroup bitmap library's image fetcher: shows the loading image, then loads
 * the URL over HTTP on a pool thread through a shared memory cache and a small disk cache
 * (cacheDir/images), decoded to the image size when one is set. saveFlow (no-image mode) never
 * downloads: only a cached copy is shown.
 */
public class ImageFetcher {

	/** Told when an image could not be loaded. */
	public interface LoadImageFailureListener {
		void onFailure(String errorMeaasge);
	}

	private static final long DISK_LIMIT = 10L * 1024 * 1024;
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageFetcher");
			t.setDaemon(true);
			return t;
		}
	});
	/** The request each view waits for, so a recycled view only shows its latest image. */
	private static final Map<ImageView, String> PENDING = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	static File diskDir;

	private int loadingImage;
	private int width;
	private int height;
	private boolean fadeIn;
	private boolean useCache = true;
	private volatile boolean exitTasksEarly;
	private final Object pauseLock = new Object();
	private boolean pauseWork;

	public ImageFetcher(Context context) {
		diskDir = new File(context.getCacheDir(), "images");
	}

	/** Placeholder shown while loading, and for an empty URL. */
	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void setImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	/** false: neither reuse a cached copy nor keep the image in memory. */
	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	/** true drops loads still running and starts no new ones, until set back to false. */
	public void setExitTasksEarly(boolean exit) {
		exitTasksEarly = exit;
		if (exit) {
			setPauseWork(false);
		}
	}

	/** true holds back loads (e.g. while a list flings) until set back to false. */
	public void setPauseWork(boolean pause) {
		synchronized (pauseLock) {
			pauseWork = pause;
			if (!pause) {
				pauseLock.notifyAll();
			}
		}
	}

	public void loadImage(String url, ImageView view) {
		loadImage(url, view, false, null);
	}

	public void loadImage(String url, ImageView view, boolean saveFlow) {
		loadImage(url, view, saveFlow, null);
	}

	public void loadImage(final String url, final ImageView view, final boolean saveFlow,
			final LoadImageFailureListener listener) {
		if (view == null) {
			return;
		}
		final String key = url + "@" + width + "x" + height;
		Bitmap cached = useCache && url != null ? MEMORY.get(key) : null;
		if (cached != null) {
			PENDING.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		if (url == null || url.length() == 0 || exitTasksEarly) {
			PENDING.remove(view);
			return;
		}
		PENDING.put(view, key);
		final Handler main = new Handler(Looper.getMainLooper());
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (pauseLock) {
					while (pauseWork && !exitTasksEarly) {
						try {
							pauseLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				if (exitTasksEarly) {
					return;
				}
				Bitmap bitmap = null;
				String error = null;
				try {
					File file = fetch(url, !saveFlow, useCache);
					if (file != null) {
						bitmap = BitmapDecoder.getBitmapByFilePath(file.getPath(), width, height);
						if (bitmap == null) {
							error = "cannot decode image " + url;
						}
					}
				} catch (IOException e) {
					error = e.toString();
				}
				final Bitmap result = bitmap;
				final String message = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (result != null && useCache) {
							MEMORY.put(key, result);
						}
						if (key.equals(PENDING.get(view))) {
							PENDING.remove(view);
							if (result != null && !exitTasksEarly) {
								view.setImageBitmap(result);
								if (fadeIn) {
									AlphaAnimation fade = new AlphaAnimation(0f, 1f);
									fade.setDuration(300);
									view.startAnimation(fade);
								}
							}
						}
						if (message != null && listener != null) {
							listener.onFailure(message);
						}
					}
				});
			}
		});
	}

	/** Empties the memory and the disk image cache. */
	public void clearImgCache() {
		MEMORY.evictAll();
		FileUtils.deleteDirectory(diskDir, false);
	}

	static void execute(Runnable task) {
		POOL.execute(task);
	}

	static File diskFile(String url) throws IOException {
		return new File(diskDir, UUID.nameUUIDFromBytes(url.getBytes("UTF-8")).toString());
	}

	/** The disk copy of url, downloaded first when needed and allowed; null when none. */
	static File fetch(String url, boolean mayDownload, boolean reuse) throws IOException {
		File file = diskFile(url);
		if (reuse && file.isFile()) {
			file.setLastModified(System.currentTimeMillis());
			return file;
		}
		if (!mayDownload) {
			return null;
		}
		download(url, file);
		trimDisk();
		return file;
	}

	/** Writes the body of a 2xx GET of url to target. */
	static void download(String url, File target) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int status = conn.getResponseCode();
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			target.getParentFile().mkdirs();
			// one part file per thread: the same image may be fetched twice at once (shown and saved)
			File part = new File(target.getPath() + "." + Thread.currentThread().getId() + ".part");
			InputStream in = conn.getInputStream();
			try {
				Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				in.close();
			}
			if (!part.renameTo(target)) {
				part.delete();
				throw new IOException("cannot write " + target);
			}
		} finally {
			conn.disconnect();
		}
	}

	/** Keeps the disk cache under its limit by deleting the least recently used files. */
	private static synchronized void trimDisk() {
		File[] files = diskDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; total > DISK_LIMIT && i < files.length; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}
}
