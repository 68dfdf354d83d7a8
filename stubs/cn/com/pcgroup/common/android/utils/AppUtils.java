package cn.com.pcgroup.common.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pcgroup common utils' app helpers. The app's live activities are followed
 * through lifecycle callbacks (registered by CommonApplication) to answer isRunning/getTopActivity.
 */
public class AppUtils {

	private static final List<Activity> LIVE = new ArrayList<Activity>();
	private static WeakReference<Context> firstInApp;
	private static boolean firstIn;

	/**
	 * true on the app's first launch, false on later ones. The first call records the run in
	 * SharedPreferences; later calls in the same process keep giving the same answer.
	 */
	public static synchronized boolean isFirstIn(Context context) {
		Context app = context.getApplicationContext();
		if (firstInApp == null || firstInApp.get() != app) {
			SharedPreferences prefs = context.getSharedPreferences("app_utils", Context.MODE_PRIVATE);
			firstIn = !prefs.getBoolean("launched", false);
			prefs.edit().putBoolean("launched", true).commit();
			firstInApp = new WeakReference<Context>(app);
		}
		return firstIn;
	}

	/** Follows the activities of app (a new process starts with none), newest last. */
	public static void trackActivities(Application app) {
		synchronized (LIVE) {
			LIVE.clear();
		}
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				synchronized (LIVE) {
					LIVE.add(activity);
				}
			}

			@Override
			public void onActivityResumed(Activity activity) {
				synchronized (LIVE) {
					LIVE.remove(activity);
					LIVE.add(activity);
				}
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				synchronized (LIVE) {
					LIVE.remove(activity);
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/** The app has a live activity. */
	public static boolean isRunning(Context context) {
		synchronized (LIVE) {
			return !LIVE.isEmpty();
		}
	}

	/** Class name of the app's most recently resumed live activity, or null. */
	public static String getTopActivity(Context context) {
		synchronized (LIVE) {
			return LIVE.isEmpty() ? null : LIVE.get(LIVE.size() - 1).getClass().getName();
		}
	}

	public static boolean isExistApp(Activity activity, String packageName) {
		try {
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isCurrentAppPackage(Activity activity, String packageName) {
		return activity.getPackageName().equals(packageName);
	}

	public static void startApp(Activity activity, String packageName) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			activity.startActivity(intent);
		}
	}
}
