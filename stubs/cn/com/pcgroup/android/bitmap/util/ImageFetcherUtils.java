package cn.com.pcgroup.android.bitmap.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the pcgroup bitmap library's fetcher helpers. Fetchers share one memory cache, so
 * no retained fragment is added and instanceImageFecher may run on any thread.
 */
public class ImageFetcherUtils {

	/** Options for a new fetcher: the size images are decoded to. */
	public static class BuildParams {
		int width;
		int height;

		public void setImgSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/** Result of saveImageToDisk, on the main thread. failType: 1 no URL or file, 2 load or write failed. */
	public static abstract class SaveImageListener {
		public abstract void onSuccess();

		public void onFailure(int failType) {
			Log.w("ImageFetcherUtils", "save image failed, type " + failType);
		}
	}

	public static ImageFetcher instanceImageFecher(Context context, FragmentManager fragmentManager, BuildParams params) {
		ImageFetcher fetcher = new ImageFetcher(context);
		if (params != null) {
			fetcher.setImageSize(params.width, params.height);
		}
		return fetcher;
	}

	public static void onResume(ImageFetcher fetcher) {
		if (fetcher != null) {
			fetcher.setExitTasksEarly(false);
		}
	}

	public static void onDestroy(ImageFetcher fetcher) {
		if (fetcher != null) {
			fetcher.setExitTasksEarly(true);
		}
	}

	/** Writes the image at url (the cached copy, else downloaded) to target. */
	public static void saveImageToDisk(final String url, final File target, final SaveImageListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		ImageFetcher.execute(new Runnable() {
			@Override
			public void run() {
				int fail = 0;
				if (url == null || url.length() == 0 || target == null) {
					fail = 1;
				} else {
					try {
						if (ImageFetcher.diskDir == null) {
							ImageFetcher.download(url, target);
						} else {
							copy(ImageFetcher.fetch(url, true, true), target);
						}
					} catch (IOException e) {
						e.printStackTrace();
						fail = 2;
					}
				}
				final int failType = fail;
				if (listener != null) {
					main.post(new Runnable() {
						@Override
						public void run() {
							if (failType == 0) {
								listener.onSuccess();
							} else {
								listener.onFailure(failType);
							}
						}
					});
				}
			}
		});
	}

	private static void copy(File from, File to) throws IOException {
		to.getParentFile().mkdirs();
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
