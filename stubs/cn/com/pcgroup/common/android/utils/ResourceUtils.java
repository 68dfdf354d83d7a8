package cn.com.pcgroup.common.android.utils;

import android.content.Context;

import java.io.IOException;

/** Stand-in for the pcgroup common utils' resource helpers. */
public class ResourceUtils {

	/** The asset's text, or null when it cannot be read. */
	public static String geFileFromAssets(Context context, String name) {
		try {
			return FileUtils.readTextInputStream(context.getAssets().open(name));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
