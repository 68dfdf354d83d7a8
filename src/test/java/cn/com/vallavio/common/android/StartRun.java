/*
 * Each run builds LauncherActivity, waits for the Intent it starts, then starts the expected
 * screen with that Intent and prints what is visible. The methods run in name order, firstRun
 * before laterRun. laterRun writes its own preferences and location rather than relying on what
 * firstRun left. The texts and collect helpers turn a screen into one printed line of at most 14
 * texts.
 */
package cn.com.vallavio.common.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.guide.AppGuideActivity;
import cn.com.vallavio.common.android.common.model.LocationMsg;
import cn.com.vallavio.common.android.common.utils.LocationUtil;
import cn.com.vallavio.common.android.main.LauncherActivity;
import cn.com.vallavio.common.android.main.MainActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start run (not a test: `mvn -q test -Dtest=StartRun`): the app from its launcher in
 * Robolectric against the replacement server, first run and later run, printing each screen reached.
 */
@RunWith(AppTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartRun {

	static void print(String s) {
		System.out.println(s);
	}

	/** Visible texts under v, in layout order. */
	static String texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		// More than 14 texts are cut to the first 14 and end with " | ...". No texts at all prints
		// (no text).
		return out.isEmpty() ? "(no text)" : String.join(" | ", out.subList(0, Math.min(out.size(), 14)))
				+ (out.size() > 14 ? " | ..." : "");
	}

	static void collect(View v, List<String> out) {
		// A view that is not shown is skipped together with all its children, so hidden pages and
		// rows are not printed.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Length is checked before trimming, so a text of only spaces adds an empty entry.
			out.add(((TextView) v).getText().toString().trim());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	static void screen(Activity a) {
		print("  screen " + a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView()));
	}

	/** The launcher until it moves on; returns the screen it opens, started as it asked. */
	static <T extends Activity> T launch(Class<T> expected) {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		print("  screen LauncherActivity: launcher image, waiting");
		// Runs the main looper until the launcher has started another activity, failing after 15
		// s.
		AppTestRunner.waitFor("the launcher", () -> shadowOf(launcher).peekNextStartedActivity() != null);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		print("  -> " + next.getComponent().getShortClassName() + " (files/: "
				+ String.join(", ", launcher.getFilesDir().list()) + ")");
		// The Intent's target is printed but not checked: expected is started with the Intent
		// whatever class it names.
		return start(expected, next);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		// Half a second of looper time lets posted and delayed startup work run before the
		// activity is returned.
		AppTestRunner.idleFor(500);
		return c.get();
	}

	@Test
	public void firstRun() {
		print("== first run");
		AppGuideActivity guide = launch(AppGuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.app_guide_activity_viewpager);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.app_guide_page_dot_layout);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			// Each dot is clicked to reach its page, and a second of looper time lets the page
			// change settle before the position is read.
			dots.getChildAt(page).performClick();
			AppTestRunner.idleFor(1000);
			print("  guide page " + (pager.getCurrentItem() + 1) + "/" + pager.getAdapter().getCount()
					+ (dots.isShown() ? ", dots shown" : ", dots hidden, start button shown"));
		}
		// The pager holds several pages as children, so only the page whose end button is shown
		// gets clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View end = pager.getChildAt(i).findViewById(R.id.app_guide_end);
			if (end.isShown()) {
				end.performClick();
			}
		}
		Intent next = shadowOf(guide).getNextStartedActivity();
		print("  start button -> " + next.getComponent().getShortClassName() + " firstStart="
				+ next.getBooleanExtra("firstStart", false));
		// The guide's target class is read from its Intent rather than assumed.
		screen(start(activityClass(next), next));
	}

	@SuppressWarnings("unchecked")
	static Class<Activity> activityClass(Intent i) {
		try {
			return (Class<Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void laterRun() {
		print("== later run (the first run was left at: census city 广州市 chosen)");
		Context app = RuntimeEnvironment.getApplication();
		// Set up as a later start: the launched flag in app_utils is set to true, and a census
		// province and city are stored, before the launcher runs.
		app.getSharedPreferences("app_utils", Context.MODE_PRIVATE).edit().putBoolean("launched", true).commit();
		LocationUtil.setLocationMsg(app, new LocationMsg().setCensusProAreaId("440000").setCensusPro("广东省")
				.setCensusCityAreaId("440100").setCensusCity("广州市"));
		MainActivity main = launch(MainActivity.class);
		ListView menu = (ListView) main.findViewById(R.id.app_navigation_menu_list);
		// Waits until the menu adapter has rows and a fragment sits in content_frame, since both
		// are filled after startup.
		AppTestRunner.waitFor("the left menu", () -> menu.getAdapter().getCount() > 0 && shown(main) != null);
		List<String> rows = new ArrayList<String>();
		for (int row = 0; row < menu.getChildCount(); row++) {
			rows.add(((TextView) menu.getChildAt(row).findViewById(R.id.app_navigation_menu_content)).getText().toString());
		}
		print("  left menu: " + String.join(" | ", rows) + "; IP location: " + Env.LOCATION_CITY);
		print("  section shown: " + texts(shown(main).getView()));
		// Reads the notification posted with id 101, if there is one.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
		print("  notification: " + (n == null ? "none" : n.tickerText));
		for (int row = 0; row < menu.getAdapter().getCount(); row++) {
			// The menu is opened before each click, so every item is chosen with the menu open,
			// and the printout notes whether choosing it closed the menu.
			main.getSlidingMenu().showMenu();
			String item = ((TextView) menu.getChildAt(row).findViewById(R.id.app_navigation_menu_content)).getText().toString();
			menu.performItemClick(menu.getChildAt(row), row, row);
			AppTestRunner.idleFor(500);
			Fragment f = shown(main);
			print("  menu " + item + " -> " + f.getClass().getSimpleName() + ", title "
					+ ((TextView) f.getView().findViewById(R.id.app_top_banner_centre_text)).getText()
					+ (main.getSlidingMenu().isMenuShowing() ? "" : ", menu closed"));
		}
		// Ten seconds of looper time run the delayed preload. waitFor then also allows background
		// writes to finish, until both files are non-empty.
		AppTestRunner.idleFor(10000);
		File menuFile = new File(app.getFilesDir(), "left_menu.config"), channels = new File(app.getFilesDir(), "channel.config");
		AppTestRunner.waitFor("the preload", () -> menuFile.length() > 0 && channels.length() > 0);
		print("  10 s later, from the server into files/: left_menu.config " + menuFile.length() + " B, channel.config "
				+ channels.length() + " B");
	}

	static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
