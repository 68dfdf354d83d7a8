/*
 * Launches LauncherActivity as the system would and checks where it goes after its wait. launch()
 * builds the activity, waits until it starts another screen, asserts that at least two seconds of
 * real time passed and that the launcher is finishing, and returns the started intent. On a first
 * run the launcher must unpack areaids.config and pedia_list.config into the files directory and
 * open the guide. Once the "launched" flag is set in the app_utils preferences, it opens the main
 * screen instead.
 */
package cn.com.vallavio.common.android.main;

import android.content.Context;
import android.content.Intent;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.common.guide.AppGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LauncherActivityTest {

	/** Launches as the system does; returns the screen the launcher opens once it has waited. */
	public static Intent launch() {
		long start = Instant.now().toEpochMilli(); // the wall clock (System's is Robolectric's here)
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(launcher);
		// peek leaves the intent in place, so getNextStartedActivity below can still return it.
		AppTestRunner.waitFor("the launcher to move on", () -> shadow.peekNextStartedActivity() != null);
		assertTrue("stays 2 s", Instant.now().toEpochMilli() - start >= 2000);
		assertTrue(launcher.isFinishing());
		return shadow.getNextStartedActivity();
	}

	@Test
	public void firstRunUnpacksOfflineDataAndOpensGuide() {
		Intent next = launch();
		assertEquals(AppGuideActivity.class.getName(), next.getComponent().getClassName());
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		assertTrue(new File(files, "areaids.config").isFile());
		assertTrue(new File(files, "pedia_list.config").isFile());
	}

	@Test
	public void laterRunOpensMainScreen() {
		// what the first launch left behind
		RuntimeEnvironment.getApplication().getSharedPreferences("app_utils", Context.MODE_PRIVATE).edit().putBoolean("launched", true).commit();
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}
}
