/*
 * Robolectric tests of the favourites section. Each test writes rows straight into
 * user_collect_table, opens the section through Screens.openSection, and checks its three pager
 * tabs: the lists, where a tap leads, long-press deletion, the empty view and the tab remembered
 * between openings. The helpers go from the shared collect field to a tab's fragment, then to its
 * ListView and its adapter items, so open() or openSection must set collect before any helper
 * runs. CollectFragment.currentPage is static and outlives a test, so the tab test puts it back to
 * 0.
 */
package cn.com.vallavio.common.android.collect;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.model.InfoData;
import cn.com.vallavio.common.android.common.utils.DataBaseUtil;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.vallavio.common.android.information.article.InformationArticleActivity;
import cn.com.vallavio.common.android.information.bbs.PostsActivity;
import cn.com.vallavio.common.android.setup.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class CollectFragmentTest {

	private CollectFragment collect;

	/**
	 * The test expects the row whose first column is "4" on tab 0, "3" on tab 1 and "5" on tab 2.
	 * The second column is what later shows up as push_id or collect_id.
	 */
	private void open() throws Exception {
		// Written as the article, post and pedia screens write them.
		DataBaseUtil.insert("user_collect_table", new Object[] { "4", "101", "二胎政策解读", "" });
		DataBaseUtil.insert("user_collect_table", new Object[] { "3", "201", "二胎妈妈经验帖", "http://bbs.example/201" });
		DataBaseUtil.insert("user_collect_table", new Object[] { "5", "6", "叶酸补充", "http://baike.site.example/entry/5004.html" });
		collect = Screens.openSection("baby-collection/");
		// The lists fill asynchronously after the section opens. Waiting until every adapter has a
		// row keeps the assertions from running ahead of the load. The loop assumes all three tab
		// fragments already exist, because tab() returns null for a tab that was never created.
		for (int t = 0; t < 3; t++) {
			ListView l = list(t);
			AppTestRunner.waitFor("tab " + t, () -> l.getAdapter().getCount() > 0);
		}
	}

	/**
	 * "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives the fragments
	 * it adds, so this lookup finds only tabs the pager has already created.
	 */
	private Fragment tab(int position) {
		return collect.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
	}

	private ListView list(int position) {
		return (ListView) tab(position).getView().findViewById(R.id.collect_listview);
	}

	private String title(int position, int row) {
		return ((InfoData) list(position).getAdapter().getItem(row)).getTitle();
	}

	/**
	 * Clicks row 0 of the given tab and returns the next activity started from the main screen.
	 * getNextStartedActivity consumes that intent, so each call to tap sees only the intent its
	 * own click started.
	 */
	private Intent tap(int position) {
		ListView l = list(position);
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		return shadowOf(Screens.main.get()).getNextStartedActivity();
	}

	@Test
	public void threeTabsListTheirFavouritesAndTapOpensThem() throws Exception {
		open();
		// The indicator's texts are joined with whitespace after each label, so the pattern
		// accepts any spacing.
		assertTrue(AppTestRunner.texts(collect.getView().findViewById(R.id.indicator)).matches("文章 +帖子 +百科 +"));
		assertEquals("二胎政策解读", title(0, 0));
		assertEquals("二胎妈妈经验帖", title(1, 0));
		assertEquals("叶酸补充", title(2, 0));
		Intent i = tap(0);
		assertEquals(InformationArticleActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("101", i.getStringExtra("push_id"));
		i = tap(1);
		assertEquals(PostsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("201", i.getStringExtra("push_id"));
		// The pedia row opens the article screen with a url and the isbaike flag, not with a
		// push_id.
		i = tap(2);
		assertEquals(InformationArticleActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://baike.site.example/entry/5004.html", i.getStringExtra("url"));
		assertTrue(i.getBooleanExtra("isbaike", false));
	}

	@Test
	public void longPressAsksThenDeletesThatItemOnlyAndShowsTheEmptyView() throws Exception {
		open();
		ListView pedia = list(2);
		// The long-click listener is called directly, so no touch timing is involved. Cancel must
		// leave the row in place, and only a second long press followed by confirm removes it.
		pedia.getOnItemLongClickListener().onItemLongClick(pedia, pedia.getAdapter().getView(0, null, pedia), 0, 0);
		Screens.tapInDialog(R.id.app_dialog_cancel_layout);
		assertEquals(1, pedia.getAdapter().getCount());
		pedia.getOnItemLongClickListener().onItemLongClick(pedia, pedia.getAdapter().getView(0, null, pedia), 0, 0);
		assertTrue(Screens.dialog().isShowing());
		Screens.tapInDialog(R.id.app_dialog_sure_layout);
		assertEquals(0, pedia.getAdapter().getCount());
		assertTrue(((LoadView) tab(2).getView().findViewById(R.id.collect_loadView)).getNoDataVisible());
		// Only the pedia row (collect_id "6") is gone, while the article and post rows stay in the
		// table, so deletion is limited to the pressed item.
		assertFalse(DataBaseUtil.isExistInDB("user_collect_table", "collect_id", "6"));
		assertTrue(DataBaseUtil.isExistInDB("user_collect_table", "collect_id", "101"));
		assertTrue(DataBaseUtil.isExistInDB("user_collect_table", "collect_id", "201"));
	}

	@Test
	public void aHeldRowAsksToDeleteAndDoesNotOpenTheItem() throws Exception {
		open();
		// Idling lets the list lay out, so getChildAt(0) returns a real row with bounds to aim the
		// touch at.
		AppTestRunner.idleFor(100);
		ListView l = list(0);
		View row = l.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
		// Holding past the tap timeout plus the long-press timeout, with a 50 ms margin, lets the
		// ListView's own long-press check fire before ACTION_UP arrives.
		AppTestRunner.idleFor(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50);
		l.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
		AppTestRunner.idleFor(10);
		assertTrue(Screens.dialog().isShowing());
		// No started activity means the UP that ended the long press was not also taken as a
		// click.
		assertNull(shadowOf(Screens.main.get()).getNextStartedActivity());
	}

	@Test
	public void theTabLastChosenIsShownWhenTheSectionOpensAgain() {
		// No rows are inserted here; only the tab choice matters.
		collect = Screens.openSection("baby-collection/");
		((ViewGroup) ((ViewGroup) collect.getView().findViewById(R.id.indicator)).getChildAt(0)).getChildAt(2).performClick();
		collect = Screens.openSection("baby-collection/");
		assertEquals(2, ((ViewPager) collect.getView().findViewById(R.id.viewpager)).getCurrentItem());
		// Puts the static back so later tests open the section on the first tab.
		CollectFragment.currentPage = 0;
	}

	@Test
	public void withNoFavouritesEachTabShowsTheEmptyView() {
		collect = Screens.openSection("baby-collection/");
		for (int t = 0; t < 3; t++) {
			LoadView load = (LoadView) tab(t).getView().findViewById(R.id.collect_loadView);
			// This waits for the empty view, because an adapter count of 0 holds from the start
			// and would prove nothing by itself.
			AppTestRunner.waitFor("empty tab " + t, load::getNoDataVisible);
			assertEquals(0, list(t).getAdapter().getCount());
		}
	}
}
