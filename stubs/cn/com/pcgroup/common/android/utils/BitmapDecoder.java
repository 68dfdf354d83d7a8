package cn.com.pcgroup.common.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Stand-in for the pcgroup common utils' decoder: decodes a file sampled down to about w x h. */
public class BitmapDecoder {

	/** null when the file cannot be decoded; w or h <= 0 decodes at full size. */
	public static Bitmap getBitmapByFilePath(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (width > 0 && height > 0) {
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
