/*
 * Checks the main screen's sliding left menu and the sections it opens. open() sets the first-run
 * flags in Env, builds MainActivity and waits until the menu has rows and the content frame holds
 * a fragment. shown() returns that fragment, and tap() clicks a menu row and idles 300 ms so the
 * switch is done. Tests compare the menu with left_menu.config, toggle the menu by key and top
 * bar, check the automatic opening on first run, step through every section with its title, and
 * check that an unknown entry or a broken saved menu leaves the screen working.
 */
package cn.com.vallavio.common.android.main;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.collect.CollectFragment;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.slidingmeun.SlidingMenu;
import cn.com.vallavio.common.android.common.utils.InternalConfigUtil;
import cn.com.vallavio.common.android.event.EventFragment;
import cn.com.vallavio.common.android.information.InformationFragment;
import cn.com.vallavio.common.android.pedia.PediaFragment;
import cn.com.vallavio.common.android.policy.PolicyFragment;
import cn.com.vallavio.common.android.setup.SetUpFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

	/** The main screen once its left menu has loaded and opened the first section. */
	static MainActivity open(boolean firstRun) {
		// Both flags are static and outlive a test, so every open() sets them explicitly.
		Env.isFirstIn = Env.isFirstOpenLeftMenu = firstRun;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) main.findViewById(R.id.app_navigation_menu_list);
		// Done only when the menu has rows and a section has been placed in content_frame.
		AppTestRunner.waitFor("the left menu", () -> menu.getAdapter().getCount() > 0 && shown(main) != null);
		return main;
	}

	static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static String title(Fragment f) {
		return ((TextView) f.getView().findViewById(R.id.app_top_banner_centre_text)).getText().toString();
	}

	static void tap(MainActivity main, int row) {
		ListView menu = (ListView) main.findViewById(R.id.app_navigation_menu_list);
		menu.performItemClick(menu.getChildAt(row), row, row);
		// Idles 300 ms so the menu has closed and the fragment transaction has run before anything
		// is read.
		AppTestRunner.idleFor(300);
	}

	@Test
	public void menuListsSectionsAndOpensTheFirst() throws Exception {
		MainActivity main = open(false);
		ListView menu = (ListView) main.findViewById(R.id.app_navigation_menu_list);
		// The menu's row count and first title must match the config as InternalConfigUtil reads
		// it.
		JSONArray config = new JSONArray(InternalConfigUtil.getStringByFile(main, "left_menu.config"));
		assertEquals(config.length(), menu.getAdapter().getCount());
		assertEquals(config.getJSONObject(0).getString("title"),
				((TextView) menu.getChildAt(0).findViewById(R.id.app_navigation_menu_content)).getText().toString());
		assertTrue(shown(main) instanceof InformationFragment);
		assertEquals("1", shown(main).getTag());
		SlidingMenu sm = main.getSlidingMenu();
		assertFalse(sm.isMenuShowing());

		// The menu key toggles the menu open and shut; the top bar's left button opens it again.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(sm.isMenuShowing());
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(sm.isMenuShowing());
		shown(main).getView().findViewById(R.id.app_top_banner_left_layout).performClick();
		assertTrue(sm.isMenuShowing());
	}

	@Test
	public void firstRunOpensTheMenuAfterASecond() {
		MainActivity main = open(true);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		// On a first run the menu opens by itself after 1000 ms and clears isFirstOpenLeftMenu, so
		// it happens only once.
		AppTestRunner.idleFor(1000);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertFalse(Env.isFirstOpenLeftMenu);
	}

	@Test
	public void eachMenuRowShowsItsSectionWithTopBar() {
		MainActivity main = open(false);
		Class<?>[] sections = { InformationFragment.class, PolicyFragment.class, PediaFragment.class, EventFragment.class,
				CollectFragment.class, SetUpFragment.class };
		String[] titles = { "二胎宝典", "政策查询", "百科", "活动", "收藏", "设置" };
		Fragment first = shown(main);
		// Walks the rows from last to first so the final tap is row 0, whose section must be the
		// very instance shown at start.
		for (int row = sections.length - 1; row >= 0; row--) {
			// Opens the menu before each tap so the check below proves the tap closed it.
			main.getSlidingMenu().showMenu();
			tap(main, row);
			Fragment f = shown(main);
			assertEquals(sections[row], f.getClass());
			assertEquals(titles[row], title(f));
			assertFalse("the menu closes", main.getSlidingMenu().isMenuShowing());
		}
		assertSame("a section is kept and shown again", first, shown(main));
		// Only one attached fragment may sit in content_frame: sections not shown are detached,
		// not stacked.
		assertEquals(1, main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f != null && f.getId() == R.id.content_frame && !f.isDetached()).count());
	}

	@Test
	public void menuEntryWithoutSectionLeavesTheScreenUsable() throws Exception {
		// The files copy of the menu is read instead of the asset; its second entry names a view
		// with no section behind it.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "left_menu.config");
		FileWriter w = new FileWriter(file);
		w.write("[{\"id\":1,\"title\":\"二胎宝典\",\"view\":\"baby-information/\"},{\"id\":9,\"title\":\"新栏目\",\"view\":\"baby-new/\"}]");
		w.close();
		MainActivity main = open(false);
		tap(main, 1);
		// After tapping the unknown entry, row 0 must still switch to its section.
		tap(main, 0);
		assertTrue(shown(main) instanceof InformationFragment);
	}

	@Test
	public void brokenSavedMenuFallsBackToTheAsset() throws Exception {
		// "<html>" is not JSON, so getLeftMenu must fall back to the asset's six entries, the
		// first of which is baby-information/.
		FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "left_menu.config"));
		w.write("<html>");
		w.close();
		List<NavigationService.NavigationMenu> menus = NavigationService.getLeftMenu(RuntimeEnvironment.getApplication());
		assertEquals(6, menus.size());
		assertEquals("baby-information/", menus.get(0).getView());
	}
}
