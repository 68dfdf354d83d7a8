/*
 * Tests of the start-up helpers in InitUtil and the location, notification and config utilities
 * they call, run against the local content server. The @Before step clears statics that would
 * otherwise leak between tests in one JVM. Each test then stores a census location, sets Env flags
 * or preferences, runs one step and waits for asynchronous answers. The steps covered are the
 * policy lookup and its notification, the IP location, writing census levels into Env, the weekly
 * re-fetch of area ids, saving only JSON downloads, and unpacking the asset area ids.
 */
package cn.com.vallavio.common.android.common.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.LocationMsg;
import cn.com.vallavio.common.android.main.LauncherActivityTest;
import cn.com.vallavio.common.android.main.MainActivity;

import cn.com.pcgroup.common.android.utils.FileUtils;
import cn.com.pcgroup.common.android.utils.PreferencesUtils;

import localserver.ContentServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class InitUtilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The statics a new process starts without (the JVM keeps them from test to test). */
	@Before
	public void newProcess() throws Exception {
		// Reflection sets LocationUtil.locationMsg and NotificationUtil.mNotifyMgr to null, so no
		// cached location or notification manager carries over from another test.
		for (String f : new String[] { "locationMsg", "mNotifyMgr" }) {
			Field field = (f.equals("locationMsg") ? LocationUtil.class : NotificationUtil.class).getDeclaredField(f);
			field.setAccessible(true);
			field.set(null, null);
		}
		// The chained assignment sets both Env fields to null.
		Env.isImpPolicy = Env.CENSUS_ID_LAST = null;
		Env.isInfoFirst = false;
	}

	private void storeCensus(String pro, String city, String region, String street) {
		// The street id also serves as the last area id, and a fixed census city name is stored
		// with the ids.
		LocationUtil.setLocationMsg(app, new LocationMsg().setCensusProAreaId(pro).setCensusCityAreaId(city)
				.setCensusRegionAreaId(region).setCensusStreetAreaId(street).setCensusLastAreaId(street).setCensusCity("广州市"));
	}

	private Notification shownNotification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
	}

	@Test
	public void policyInForceForCensusCityIsNotifiedWhenInformationOpens() throws Exception {
		storeCensus("440000", "440100", "", "");
		// Records an earlier launch in the app_utils preferences before the launcher starts.
		app.getSharedPreferences("app_utils", Context.MODE_PRIVATE).edit().putBoolean("launched", true).commit();
		Intent main = LauncherActivityTest.launch();
		// The expected policy text is the entry for the census city id in the server's
		// policy_areas.json.
		String text = new JSONObject(ContentServer.readData("policy_areas.json")).getJSONObject("440100").getString("text");
		AppTestRunner.waitFor("the policy answer", () -> text.equals(Env.isImpPolicy));

		Robolectric.buildActivity(MainActivity.class, main).setup();
		AppTestRunner.waitFor("the notification", () -> shownNotification() != null);
		assertEquals(text, shownNotification().tickerText.toString());
		// Advances the scheduler by ten seconds, after which the notification must have been
		// cancelled.
		AppTestRunner.idleFor(10000);
		assertNull("cancelled after 10 s", shownNotification());
	}

	@Test
	public void reminderIsAskedOnlyWithInformationFirstAndACensusCity() {
		// A census with a province but no city, even with isInfoFirst set, must not trigger a
		// policy request.
		storeCensus("440000", "", "", "");
		Env.isInfoFirst = true;
		InitUtil.notificationPolicy(app);
		storeCensus("440000", "440300", "", "");
		LocationUtil.getLocationMsg(app);
		// The second call has a city but isInfoFirst is false, so it must not trigger a request
		// either.
		Env.isInfoFirst = false;
		InitUtil.notificationPolicy(app);
		// An absent answer gives nothing to poll for, so the test waits a fixed second of real
		// time instead.
		long until = Instant.now().toEpochMilli() + 1000; // time for an answer, had one been asked
		AppTestRunner.waitFor("a second", () -> Instant.now().toEpochMilli() > until);
		assertNull(Env.isImpPolicy);
		Env.isImpPolicy = "text";
		// Even with a policy text in Env, nothing is shown in this state.
		NotificationUtil.onInfomationOnCreat(app);
		assertNull(shownNotification());
	}

	@Test
	public void ipAnswerGivesLocationWhenNothingIsStored() throws Exception {
		InitUtil.initLocation(app);
		AppTestRunner.waitFor("the IP answer", () -> LocationUtil.getLocationMsg(app) != null);
		assertEquals("广州市", Env.LOCATION_CITY);
		assertEquals("广东省", LocationUtil.getLocationPro(app));
		assertEquals("天河区", LocationUtil.getLocationRegion(app));
		// The raw JSON stored under LOCATION_KEY keeps the IP that the answer reported.
		assertEquals("127.0.0.1", new JSONObject(app.getSharedPreferences(LocationUtil.LOCATION_MSG, 0)
				.getString(LocationUtil.LOCATION_KEY, "")).getString(LocationUtil.LOCATION_IP));
	}

	@Test
	public void storedCensusStaysWhileIpRefreshesLocation() {
		storeCensus("440000", "440100", "440106", "44010601");
		InitUtil.initLocation(app);
		AppTestRunner.waitFor("the IP answer", () -> "广州市".equals(Env.LOCATION_CITY));
		assertEquals("440100", Env.CENSUS_ID_CITY);
		assertEquals("440106", Env.CENSUS_ID_REGION);
		assertEquals("44010601", Env.CENSUS_ID_LAST);
		assertEquals("广州市", Env.CENSUS_CITY);
		assertEquals("广东省", LocationUtil.getLocationPro(app));
	}

	@Test
	public void eachCensusLevelGoesToItsOwnEnvField() {
		// The false argument leaves the IP location out, so LOCATION_CITY keeps its default while
		// the census ids are still copied.
		InitUtil.initEnvLocation(new LocationMsg().setCensusCityAreaId("440100").setCensusRegionAreaId("440106")
				.setCensusLastAreaId("44010601"), app, false);
		assertEquals("440100", Env.CENSUS_ID_CITY);
		assertEquals("440106", Env.CENSUS_ID_REGION);
		assertEquals("no city from the IP answer", "太平洋网友", Env.LOCATION_CITY);
	}

	@Test
	public void areaIdsAreFetchedAgainOnlyAfterAWeek() {
		// With isFirstIn false, preloading follows the weekly rule.
		Env.isFirstIn = false;
		InitUtil.maps.clear();
		long now = System.currentTimeMillis();
		// 86400000 ms is one day. At one day old the area ids are skipped and the left menu is
		// still queued; at 8 × 86400000 ms they are queued again and last-time is moved to now or
		// later.
		PreferencesUtils.setPreferences(app, "updata-addr", "last-time", now - 86400000L);
		InitUtil.initPreloadConfig(app);
		assertFalse(InitUtil.maps.containsKey(Interface.ADDRESS_FIRST));
		assertEquals("left_menu.config", InitUtil.maps.get(Interface.APP_LEFT_MENU));
		PreferencesUtils.setPreferences(app, "updata-addr", "last-time", now - 8 * 86400000L);
		InitUtil.initPreloadConfig(app);
		assertEquals("areaids.config", InitUtil.maps.get(Interface.ADDRESS_FIRST));
		assertTrue(PreferencesUtils.getPreference(app, "updata-addr", "last-time", 0L) >= now);
	}

	@Test
	public void onlyJsonAnswersReplaceTheSavedCopy() throws Exception {
		File menu = new File(app.getFilesDir(), "left_menu.config");
		InternalConfigUtil.loadDataSaveToLocal(app, Interface.APP_LEFT_MENU, "left_menu.config");
		AppTestRunner.waitFor("the menu download", () -> menu.length() > 0);
		String saved = InternalConfigUtil.getStringByFile(app, "left_menu.config");
		// A missing page, an IP answer and an empty HTML body are each downloaded to the same file
		// name. None of them may overwrite the saved menu.
		InternalConfigUtil.loadDataSaveToLocal(app, Interface.SERVER + "no/such/page", "left_menu.config");
		InternalConfigUtil.loadDataSaveToLocal(app, Interface.IP_LICATION + "3", "left_menu.config");
		ContentServer.route("/app/empty", r -> ContentServer.Reply.html(""));
		InternalConfigUtil.loadDataSaveToLocal(app, Interface.SERVER + "app/empty", "left_menu.config");
		// one download at a time: once this one is in, the three above have been answered
		File channels = new File(app.getFilesDir(), "channel.config");
		InternalConfigUtil.loadDataSaveToLocal(app, Interface.INFO_CHANNELS, "channel.config");
		AppTestRunner.waitFor("the channel download", () -> channels.length() > 0);
		assertEquals(saved, InternalConfigUtil.getStringByFile(app, "left_menu.config"));
	}

	@Test
	public void assetAreaIdsAreUnpackedOnlyWhenNoCopyIsSaved() throws Exception {
		File areas = new File(app.getFilesDir(), "areaids.config");
		// A saved copy takes precedence, so initAreaIds must leave it as it is.
		FileUtils.writeTextFile(areas, "{\"nodes\":[]}");
		InitUtil.initAreaIds(app);
		assertEquals("{\"nodes\":[]}", ZipUtil.readAreaIdsFile(app, "areaids.config"));
		areas.delete();
		InitUtil.initAreaIds(app);
		// Once the copy is deleted, the packed asset is unpacked. Its text equals areas.json with
		// the newlines removed.
		assertEquals(ContentServer.readData("areas.json").replace("\n", ""), ZipUtil.readAreaIdsFile(app, "areaids.config"));
	}
}
