package cn.com.pcgroup.common.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

/** Stand-in for the pcgroup common utils' bitmap helpers. Each returns null for an unreadable input. */
public class BitmapUtils {

	/** The image file scaled to the given width, keeping its proportions. */
	public static Bitmap compressWithWidth(String path, int width) {
		Bitmap src = BitmapDecoder.getBitmapByFilePath(path, width, 1);
		if (src == null || src.getWidth() == width) {
			return src;
		}
		int height = Math.max(1, Math.round(src.getHeight() * (float) width / src.getWidth()));
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	/** The image file decoded to fit within w x h, keeping its proportions. */
	public static Bitmap compress(String path, int width, int height) {
		Bitmap src = BitmapDecoder.getBitmapByFilePath(path, width, height);
		if (src == null || src.getWidth() <= width && src.getHeight() <= height) {
			return src;
		}
		float scale = Math.min(width / (float) src.getWidth(), height / (float) src.getHeight());
		return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
				Math.max(1, Math.round(src.getHeight() * scale)), true);
	}

	public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}

	/** A copy with corners rounded by radius pixels. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}
}
