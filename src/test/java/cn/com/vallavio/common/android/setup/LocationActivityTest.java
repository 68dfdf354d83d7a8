/*
 * Tests the census-place picker in the modes its callers use: first run, opened from the news, and
 * opened from the unit query. open() unpacks the area ids and builds the screen from the given
 * intent, and the popup helpers read the latest popup window's list. pick() opens a row's list,
 * waits for its first name, and taps the names in order, each tap going one level deeper.
 * Env.isFirstIn is a static flag shared across tests, set by the first-run tests and cleared after
 * every test.
 */
package cn.com.vallavio.common.android.setup;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.model.Location;
import cn.com.vallavio.common.android.common.model.LocationMsg;
import cn.com.vallavio.common.android.common.utils.InitUtil;
import cn.com.vallavio.common.android.common.utils.LocationUtil;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.vallavio.common.android.main.MainActivity;
import cn.com.pcgroup.common.android.utils.DisplayUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LocationActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<LocationActivity> screen;

	@After
	public void notFirstRun() {
		// Static state outlives a test, so it is cleared after each one to keep first-run mode
		// from leaking into the next.
		Env.isFirstIn = false;
	}

	/** Starts the screen as its caller does, with areaids.config unpacked as the launcher does. */
	private LocationActivity open(Intent i) {
		InitUtil.initAreaIds(app);
		// setClass keeps the caller's extras while pointing the intent at the screen.
		screen = Robolectric.buildActivity(LocationActivity.class, i.setClass(app, LocationActivity.class));
		return screen.setup().get();
	}

	private String text(int id) {
		return ((TextView) screen.get().findViewById(id)).getText().toString();
	}

	private ListView popupList() {
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		return (ListView) p.getContentView().findViewById(R.id.location_pop_listview);
	}

	private List<String> rows() {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < popupList().getAdapter().getCount(); i++) {
			l.add(((Location) popupList().getAdapter().getItem(i)).getName());
		}
		return l;
	}

	/** Opens a row's list, waits for it, then taps the names in turn. */
	private void pick(int row, String... names) {
		screen.get().findViewById(row).performClick();
		// Waits only for the first name; the later names appear as earlier taps expand the list.
		AppTestRunner.waitFor("list of " + names[0], () -> rows().contains(names[0]));
		tap(names);
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	private void tap(String... names) {
		for (String n : names) {
			// The row is looked up by name on each tap, since every tap changes the list's
			// contents.
			int i = rows().indexOf(n);
			popupList().performItemClick(popupList().getAdapter().getView(i, null, popupList()), i, i);
		}
	}

	@Test
	public void firstRunLocatesPicksEveryLevelSavesAndGoesToTheMainScreen() {
		Env.isFirstIn = true;
		LocationActivity loc = open(new Intent().putExtra("firstStart", true));
		// The IP location appears only once its lookup ends, hence the wait.
		AppTestRunner.waitFor("IP location", () -> "广东省广州市".equals(text(R.id.app_location_local_text)));
		loc.findViewById(R.id.app_location_census_street_layout).performClick();
		// The street row refuses to open before a district is chosen and says so in a toast.
		assertTrue(Screens.toast().contains("请先选择上一级数据"));
		loc.findViewById(R.id.app_location_census_addr_layout).performClick();
		AppTestRunner.waitFor("provinces", () -> rows().size() == 2);
		assertEquals("[广东省, 北京市]", rows().toString());
		tap("广东省");
		// Tapping a province inserts its cities below it in the same list rather than replacing
		// the list.
		assertEquals("[广东省, 广州市, 深圳市, 北京市]", rows().toString());
		tap("广州市", "天河区");
		assertEquals("广东省广州市天河区", text(R.id.app_location_census_addr_text));
		pick(R.id.app_location_census_street_layout, "石牌街道");
		pick(R.id.app_location_census_comm_layout, "华师社区");
		assertEquals("华师社区", text(R.id.app_location_census_comm_text));
		loc.findViewById(R.id.app_top_banner_right_layout).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(loc).getNextStartedActivity().getComponent().getClassName());
		assertTrue(loc.isFinishing());
		LocationMsg saved = LocationUtil.getLocationMsg(app);
		assertEquals("广东省广州市天河区", saved.getCensusAddr());
		// The committee is the deepest level picked, so its id becomes the last area id and Env's
		// committee id, while Env's city id is the city's own.
		assertEquals("4401060102", saved.getCensusLastAreaId());
		assertEquals("440100", Env.CENSUS_ID_CITY);
		assertEquals("4401060102", Env.CENSUS_ID_COMMITTEE);
	}

	/** The layout of a popup row's name as the adapter binds it. */
	private RelativeLayout.LayoutParams nameLayout(int row) {
		View v = popupList().getAdapter().getView(row, null, popupList()).findViewById(R.id.location_pop_item_name);
		return (RelativeLayout.LayoutParams) v.getLayoutParams();
	}

	@Test
	public void firstRunDoneClosesTheOpenListThenGoesOnAndRowsIndentByTheirOwnLevel() {
		Env.isFirstIn = true;
		LocationActivity loc = open(new Intent().putExtra("firstStart", true));
		loc.findViewById(R.id.app_location_census_addr_layout).performClick();
		AppTestRunner.waitFor("provinces", () -> rows().size() == 2);
		tap("广东省");
		RelativeLayout.LayoutParams province = nameLayout(0), city = nameLayout(1);
		assertEquals(0, province.leftMargin);
		// Provinces are not indented and cities are indented by 20 dp, each row by its own level.
		assertEquals(DisplayUtils.convertDIP2PX(app, 20), city.leftMargin);
		// The first press on done only closes the open list; the second press goes on to the main
		// screen.
		loc.findViewById(R.id.app_top_banner_right_layout).performClick();
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		loc.findViewById(R.id.app_top_banner_right_layout).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(loc).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingWhileStreetsLoadTakesTheirEmptyAnswer() {
		LocationActivity loc = open(new Intent().putExtra("where", "QueryUnitActivity").putExtra("locationMsg",
				new LocationMsg().setCensusCityAreaId("110100").setCensusRegionAreaId("110108").setCensusAddr("北京市海淀区")));
		// Leaving right after opening the street list must still let the pending load finish. This
		// district's streets come back empty, shown as the no-data view.
		loc.findViewById(R.id.app_location_census_street_layout).performClick();
		loc.onBackPressed();
		LoadView load = (LoadView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.location_pop_loadview);
		AppTestRunner.waitFor("no streets", load::getNoDataVisible);
	}

	@Test
	public void fromTheNewsANewCensusCityBringsThePolicyReminder() {
		LocationUtil.setLocationMsg(app, new LocationMsg().setCensusProAreaId("110000").setCensusCityAreaId("110100")
				.setCensusRegionAreaId("110105").setCensusAddr("北京市朝阳区").setCensusStreet("建外街道").setCensusStreetAreaId("11010501"));
		LocationActivity loc = open(new Intent().putExtra("where", "InformationFragment"));
		// Opened from the news, the screen reads the saved place back into its rows.
		assertEquals("建外街道", text(R.id.app_location_census_street_text));
		pick(R.id.app_location_census_addr_layout, "广东省", "广州市", "越秀区");
		// Choosing a new address clears the street picked under the old one.
		assertEquals("", text(R.id.app_location_census_street_text));
		loc.onBackPressed();
		// Back saves the choice. With the street cleared, the last area id is the district's.
		assertEquals("440104", LocationUtil.getLocationMsg(app).getCensusLastAreaId());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The new census city brings one notification and sets Env.isImpPolicy to the reminder
		// text.
		AppTestRunner.waitFor("reminder", () -> shadowOf(nm).getAllNotifications().size() == 1);
		assertEquals("广州市已实施单独二胎政策，点击查看办理指南", Env.isImpPolicy);
	}

	@Test
	public void fromTheUnitQueryTheChoiceGoesBackWithoutBeingSaved() {
		LocationMsg given = new LocationMsg().setCensusProAreaId("110000").setCensusCityAreaId("110100")
				.setCensusRegionAreaId("110105").setCensusAddr("北京市朝阳区");
		LocationActivity loc = open(new Intent().putExtra("where", "QueryUnitActivity").putExtra("locationMsg", given));
		// From the unit query the local-location row is hidden and the given place fills the
		// address row.
		assertEquals(View.GONE, loc.findViewById(R.id.app_location_local_layout).getVisibility());
		assertEquals("北京市朝阳区", text(R.id.app_location_census_addr_text));
		pick(R.id.app_location_census_street_layout, "建外街道");
		loc.onBackPressed();
		// Back answers the caller with result code 110 and the chosen place, which now ends at the
		// street.
		assertEquals(110, shadowOf(loc).getResultCode());
		LocationMsg back = (LocationMsg) shadowOf(loc).getResultIntent().getSerializableExtra("locationMsg");
		assertEquals("建外街道", back.getCensusStreet());
		assertEquals("11010501", back.getCensusLastAreaId());
		// Nothing is written to the saved place in this mode.
		assertNull(LocationUtil.getLocationMsg(app));
	}
}
