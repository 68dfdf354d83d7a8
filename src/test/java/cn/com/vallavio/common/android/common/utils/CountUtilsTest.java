/*
 * Checks CountUtils.incCounterAsyn against the counter endpoint. The test reads the server's
 * tallies first, fires two asynchronous increments for one id and polls until that tally has grown
 * by two. Another id's tally must stay the same.
 */
package cn.com.vallavio.common.android.common.utils;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Interface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class CountUtilsTest {

	/** The server's tally for a counter id. */
	private static int tally(int id) {
		try (InputStream in = new URL(Interface.APP_COUNTER).openStream()) {
			// Scanner with the "\A" delimiter reads the whole stream as one token. optInt gives 0
			// for an id the answer lacks.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).optInt(String.valueOf(id));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void eachCountReachesTheServersTallyForItsId() {
		int article = tally(Config.INFORMATION_ARTICLE), pedia = tally(Config.PEDIA_ARTICLE);
		CountUtils.incCounterAsyn(Config.INFORMATION_ARTICLE);
		CountUtils.incCounterAsyn(Config.INFORMATION_ARTICLE);
		// The increments run off the calling thread, so the tally is polled until it matches. It
		// is not read just once.
		AppTestRunner.waitFor("two counts", () -> tally(Config.INFORMATION_ARTICLE) == article + 2);
		assertEquals(pedia, tally(Config.PEDIA_ARTICLE));
	}
}
