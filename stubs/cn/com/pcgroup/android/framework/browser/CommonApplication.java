package cn.com.pcgroup.android.framework.browser;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import cn.com.pcgroup.android.framework.cache.CacheManager;
import cn.com.pcgroup.common.android.utils.AppUtils;

/**
 * Stand-in for the pcgroup framework's base Application: onCreate fills the screen and package
 * fields, keeps the schema and SD folder name given before attach, and makes the cache folders.
 */
public class CommonApplication extends Application {

	protected int screenWidth;
	protected int screenHeight;
	protected float density;
	protected String packageName;
	protected int versionCode;
	protected String versionName;
	protected String schema;
	protected String sdName;

	/** Called from a subclass constructor, before any Context exists: only stores the value. */
	public void setSdName(String sdName) {
		this.sdName = sdName;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
		packageName = getPackageName();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AppUtils.trackActivities(this);
		CacheManager.initDirs(this, sdName != null ? sdName : packageName);
	}
}
