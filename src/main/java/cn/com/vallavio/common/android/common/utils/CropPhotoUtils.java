/*
 * Image helpers used around cropping. getOutputMediaFileUri makes a target file Uri, and preCrop
 * turns a camera photo upright by its EXIF orientation before cropping. getBitmap loads an image
 * in two passes: bounds first, then a power-of-two subsample. getUriString turns a Uri into a file
 * path. Reading goes through the ContentResolver, and failures end as false or null rather than
 * exceptions.
 */
package cn.com.vallavio.common.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照/相册图片的裁剪辅助。裁剪页(common.activity.CropImageActivity, action
 * "android.intent.action.CROP_SECB")把结果写成 path/name.jpg。
 */
public class CropPhotoUtils {
	/** 裁剪页的 boolean 参数: true 裁成居中的正方形, false 保留整张图片 */
	public static final String CROP_RECT_KEY = "crop_rect";
	/** getBitmap 读出图片的长边上限(像素) */
	private static final int MAX_SIDE = 1280;

	/**
	 * 返回 dir/name 的 file Uri(必要时建目录)。
	 */
	public static Uri getOutputMediaFileUri(File dir, String name) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return Uri.fromFile(new File(dir, name));
	}

	/**
	 * 裁剪前处理: savePath 是相机拍出的文件时, 按 EXIF 方向把图片转正后写回该文件。
	 * savePath 为 null(相册图片)时不处理。返回是否转过图片。
	 */
	public static boolean preCrop(Activity activity, Uri uri, String savePath) {
		if (savePath == null) {
			return false;
		}
		try {
			int orientation = new ExifInterface(savePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations count; any other EXIF value, mirrored ones included,
			// gives 0 and no rewrite.
			int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			// The bitmap is read from uri, not savePath, and comes back subsampled, so the
			// rewritten file can be smaller than the original; a 4000x3000 photo is written back
			// at 1000x750.
			Bitmap bitmap = degrees == 0 ? null : getBitmap(activity, uri);
			if (bitmap == null) {
				return false;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			FileOutputStream out = new FileOutputStream(savePath);
			try {
				// Written as JPEG at quality 90; compress writes no EXIF orientation tag, so the
				// file is not rotated a second time.
				rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 读出 uri 的图片, 长边缩到 MAX_SIDE 以内; 读不到时返回 null。
	 */
	public static Bitmap getBitmap(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(context, uri, options);
			int sample = 1;
			// Doubles the sample until the long side fits. A 3000 px side gives 3000 at 1, 1500 at
			// 2 and 750 at 4, so the sample is 4. If the bounds pass read nothing, the sizes are
			// -1 and the sample stays 1.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			// Fresh options, so inJustDecodeBounds is off for the real decode.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return decode(context, uri, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * uri 对应的文件路径: file Uri 直接取路径, content Uri 查媒体库; 查不到返回 null。
	 */
	public static String getUriString(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Asks only for the DATA column; a Uri the media store cannot answer gives a null or empty
		// cursor, and the method returns null.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
