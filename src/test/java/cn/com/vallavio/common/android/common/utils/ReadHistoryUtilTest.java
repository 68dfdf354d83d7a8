/*
 * Tests that read marks for articles and posts are kept in the database and come back after a
 * simulated restart. A restart closes the database helper, resets the in-memory read lists and
 * runs the application's onCreate again. Between them, the tests check that the mark's type is
 * part of its key, that reading again adds no row, and that clearing by time only shows after the
 * next start. Another test checks that a favourites lookup leaves a database handle taken for the
 * read history still usable.
 */
package cn.com.vallavio.common.android.common.utils;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.BaseApplication;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.model.ReadHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ReadHistoryUtilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The read lists a new process starts with (the JVM keeps them from test to test). */
	@Before
	public void newProcessLists() throws Exception {
		// The start-up loader must finish before the lists are replaced. Otherwise it could write
		// its own lists over the fresh ones afterwards.
		startUpDone();
		Method fresh = ReadHistoryUtil.class.getDeclaredMethod("initMap");
		fresh.setAccessible(true);
		Field lists = ReadHistoryUtil.class.getDeclaredField("readHistoriesMap");
		lists.setAccessible(true);
		// initMap builds the empty lists a new process starts with. They are installed in the
		// private static readHistoriesMap.
		lists.set(null, fresh.invoke(null));
	}

	/** Waits for the start-up thread that loads the read lists (BaseApplication.initReadState). */
	private static void startUpDone() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Start-up threads are recognised as nested or anonymous classes of BaseApplication.
			// Each is joined for at most 10 s.
			if (t.getClass().getName().startsWith(BaseApplication.class.getName() + "$")) {
				t.join(10000);
			}
		}
	}

	/** The app stops and starts again: new lists, a new database helper, the start-up loading of the lists. */
	private void restart() throws Exception {
		// The old helper is closed first, and onCreate below then opens a new one and starts the
		// loader thread.
		Env.dbHelper.close();
		newProcessLists();
		app.onCreate();
	}

	private static ReadHistory item(int type, String id, String title) {
		ReadHistory r = new ReadHistory();
		r.setReadType(type);
		r.setReadId(id);
		r.setReadTittl(title);
		return r;
	}

	/** What a list asks before it greys a row. */
	private static boolean greyed(int type, String id) {
		// Only the type and id are set, and they are enough for the lookup.
		return ReadHistoryUtil.isRead(item(type, id, null));
	}

	@Test
	public void readArticlesAndPostsStayReadAfterARestartUntilClearedByTime() throws Exception {
		ReadHistoryUtil.setReadForArticle(item(0, "4201", "备孕日记 第5篇"));
		ReadHistoryUtil.setReadForPosts(item(1, "4301", "二宝出生了"));
		assertTrue(greyed(0, "4201"));
		restart();
		// The lists load on a thread after onCreate, so the post mark is polled for before
		// anything is asserted.
		AppTestRunner.waitFor("the read lists", () -> greyed(1, "4301"));
		assertTrue(greyed(0, "4201"));
		// The same id under another type is not read, because the type is part of the key.
		assertFalse("another type", greyed(1, "4201"));

		ReadHistoryUtil.setReadForArticle(item(0, "4201", "备孕日记 第5篇"));
		// Marking the same article again leaves it as one row.
		assertEquals("read again: one row", 1, ReadHistoryUtil.getReadByTimeDec(0).size());
		assertEquals("备孕日记 第5篇", ReadHistoryUtil.getFirst6Read(0, true).get(0).getReadTittl());

		ReadHistoryUtil.clearHistoryByTime(1);
		// clearHistoryByTime changes the database only, so the in-memory lists keep the mark until
		// they are reloaded.
		assertTrue("the lists keep it until the next start", greyed(0, "4201"));
		restart();
		AppTestRunner.waitFor("the read lists", () -> greyed(1, "4301"));
		assertFalse("articles read within the day are cleared", greyed(0, "4201"));
	}

	@Test
	public void aFavouritesCheckMeanwhileLeavesTheReadListsTheirDatabase() {
		ReadHistoryUtil.setReadForArticle(item(0, "4202", "孕期食谱"));
		// The readable database is taken before the favourites check. The query after it must
		// still work on that same handle.
		SQLiteDatabase reading = Env.dbHelper.getReadableDatabase(); // as ReadHistoryUtil.getRead takes it
		DataBaseUtil.isExistInDB("user_collect_table", "collect_id", "4202"); // an article screen's check on another thread
		Cursor c = reading.rawQuery("SELECT read_title FROM read_history_table WHERE read_id = ?", new String[] { "4202" });
		assertTrue(c.moveToFirst());
		c.close();
	}
}
