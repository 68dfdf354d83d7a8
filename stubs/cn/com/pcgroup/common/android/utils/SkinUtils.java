package cn.com.pcgroup.common.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the pcgroup common utils' skin helpers: skin images are assets; a missing one leaves the view as it is. */
public class SkinUtils {

	/** The asset as the view's image. */
	public static void setSkin4Src(Activity activity, ImageView view, String fileName) {
		Bitmap skin = load(activity, fileName);
		if (skin != null && view != null) {
			view.setImageBitmap(skin);
		}
	}

	/** The asset as the view's background. */
	@SuppressWarnings("deprecation")
	public static void setSkin(Activity activity, View view, String fileName) {
		Bitmap skin = load(activity, fileName);
		if (skin != null && view != null) {
			view.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), skin));
		}
	}

	private static Bitmap load(Activity activity, String fileName) {
		try {
			InputStream in = activity.getAssets().open(fileName);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
