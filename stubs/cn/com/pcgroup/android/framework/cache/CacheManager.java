package cn.com.pcgroup.android.framework.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pcgroup.android.framework.db.DBHelper;
import cn.com.pcgroup.common.android.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the pcgroup framework's HTTP cache. Entries sit in table pc_http_cache of the
 * shared database (created IF NOT EXISTS on use), keyed by the exact URL, with store type
 * (1 internal, 2 external) and expiry; bodies are files in that store's folder. The database is
 * taken from dbHelper on every call, because other code closes it after each use.
 */
public class CacheManager {

	public static DBHelper dbHelper;
	public static File logDir;
	public static File downloadDir;
	public static File offlineUnZip;
	public static File offlineZip;
	public static File userAvatar;

	private static File internalDir;
	private static File externalDir;
	private static final String TABLE = "pc_http_cache";

	/** Makes the folders under the app's external (else internal) storage folder named sdName. */
	public static void initDirs(Context context, String sdName) {
		File root = context.getExternalFilesDir(null);
		File base = new File(root != null ? root : context.getFilesDir(), sdName);
		logDir = dir(base, "log");
		downloadDir = dir(base, "download");
		offlineUnZip = dir(base, "offline/unzip");
		offlineZip = dir(base, "offline/zip");
		userAvatar = dir(base, "avatar");
		externalDir = dir(base, "cache");
		internalDir = dir(context.getCacheDir(), "http");
	}

	private static File dir(File parent, String name) {
		File dir = new File(parent, name);
		dir.mkdirs();
		return dir;
	}

	private static SQLiteDatabase db() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (url TEXT PRIMARY KEY, file TEXT, type INTEGER, expire NUMERIC)");
		return db;
	}

	private static File storeDir(int type) {
		return type == 2 ? externalDir : internalDir;
	}

	/** The body cached for url in that store, or null when there is none or it has expired. */
	public static synchronized byte[] getCache(String url, int type) {
		return read(url, type, false);
	}

	/** The body cached for url, even when expired; null when there is none. */
	public static synchronized byte[] getCacheIgnoreExpire(String url) {
		return read(url, 0, true);
	}

	private static byte[] read(String url, int type, boolean ignoreExpire) {
		if (dbHelper == null || url == null) {
			return null;
		}
		Cursor c = null;
		try {
			c = db().rawQuery("SELECT file, type, expire FROM " + TABLE + " WHERE url=?", new String[] { url });
			if (!c.moveToFirst() || !ignoreExpire
					&& (c.getInt(1) != type || c.getLong(2) < System.currentTimeMillis())) {
				return null;
			}
			File file = new File(c.getString(0));
			return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Stores body under url in that store, expiring expireSeconds from now. */
	public static synchronized void putCache(String url, int type, int expireSeconds, byte[] body) {
		File dir = storeDir(type);
		if (dbHelper == null || dir == null || url == null || body == null) {
			return;
		}
		try {
			dir.mkdirs();
			File file = new File(dir, UUID.nameUUIDFromBytes(url.getBytes("UTF-8")).toString());
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(body);
			} finally {
				out.close();
			}
			ContentValues cv = new ContentValues();
			cv.put("url", url);
			cv.put("file", file.getAbsolutePath());
			cv.put("type", type);
			cv.put("expire", System.currentTimeMillis() + expireSeconds * 1000L);
			db().insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Removes every entry and every cached body. */
	public static synchronized void clearAllCache() {
		if (dbHelper != null) {
			db().delete(TABLE, null, null);
		}
		FileUtils.deleteDirectory(internalDir, false);
		FileUtils.deleteDirectory(externalDir, false);
	}

	/** Bytes used by the bodies of store 1 (internal) or 2 (external). */
	public static long getUsedCacheSize(int type) {
		return FileUtils.getDirSize(storeDir(type));
	}

	/** Removes the expired entries of that store and their bodies. */
	public static synchronized void clearNeedClearCache(int type) {
		if (dbHelper == null) {
			return;
		}
		String[] args = { String.valueOf(type), String.valueOf(System.currentTimeMillis()) };
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery("SELECT file FROM " + TABLE + " WHERE type=? AND expire<?", args);
		try {
			while (c.moveToNext()) {
				new File(c.getString(0)).delete();
			}
		} finally {
			c.close();
		}
		db.delete(TABLE, "type=? AND expire<?", args);
	}

	/** Deletes body files that no entry refers to. */
	public static synchronized void clearUnUserFile() {
		if (dbHelper == null) {
			return;
		}
		Set<String> used = new HashSet<String>();
		Cursor c = db().rawQuery("SELECT file FROM " + TABLE, null);
		try {
			while (c.moveToNext()) {
				used.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		for (File dir : new File[] { internalDir, externalDir }) {
			File[] files = dir != null ? dir.listFiles() : null;
			if (files != null) {
				for (File f : files) {
					if (!used.contains(f.getAbsolutePath())) {
						f.delete();
					}
				}
			}
		}
	}
}
