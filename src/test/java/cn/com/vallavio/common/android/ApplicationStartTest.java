/*
 * Checks, once Robolectric has created the application, that startup created the two database
 * tables and filled Env and Config with the expected screen, package and URL values.
 */
package cn.com.vallavio.common.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.secondbirth.SecondBirthApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ApplicationStartTest {

	@Test
	public void startFillsDatabaseEnvAndConfig() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof SecondBirthApplication);
		SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN (?, ?)",
				new String[] { "user_collect_table", "read_history_table" });
		// Both names must match a table row, so a count of 2 means both tables exist.
		assertEquals(2, c.getCount());
		c.close();
		assertTrue(Env.screenWidth > 0);
		// The left menu offset is expected to be a third of the screen width, using integer
		// division.
		assertEquals(Env.screenWidth / 3, Env.lefMenuOffset);
		assertEquals("cn.com.vallavio.secondbirth", Env.packageName);
		assertEquals("pcbabybrowser", Env.schema);
		assertEquals("secondbirth", Env.sdName);
		assertEquals("2", Env.POST_SOURCE);
		assertEquals(3573, Config.LEFT_POLICY);
		assertEquals(3592, Config.PEDIA_ARTICLE);
		assertEquals(Interface.SERVER + "policy/imp/", Config.getUrl("policy-imp"));
	}
}
