package cn.com.pcgroup.common.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for the pcgroup common utils' file helpers. Text is UTF-8. */
public class FileUtils {

	/** Empties dir; deleteSelf also removes dir itself. */
	public static void deleteDirectory(File dir, boolean deleteSelf) {
		File[] files = dir != null ? dir.listFiles() : null;
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		if (deleteSelf && dir != null) {
			dir.delete();
		}
	}

	/** Deletes a file, or a folder with its contents. */
	public static void deleteFile(File file) {
		if (file == null) {
			return;
		}
		if (file.isDirectory()) {
			deleteDirectory(file, true);
		} else {
			file.delete();
		}
	}

	/** Total bytes of the files under dir; 0 when it does not exist. */
	public static long getDirSize(File dir) {
		if (dir == null) {
			return 0;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return dir.isFile() ? dir.length() : 0;
		}
		long size = 0;
		for (File f : files) {
			size += getDirSize(f);
		}
		return size;
	}

	/** Reads the stream to its end as text and closes it. */
	public static String readTextInputStream(InputStream in) throws IOException {
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}

	public static String readTextFile(File file) throws IOException {
		return readTextInputStream(new FileInputStream(file));
	}

	public static void writeTextFile(File file, String text) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
