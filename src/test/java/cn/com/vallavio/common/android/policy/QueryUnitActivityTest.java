/*
 * Drives the unit-query screen through Robolectric. Each test builds the activity with a title
 * extra, then uses tab() to wait for a tab's fragment list to fill from the local server. It then
 * clicks rows, tabs and banner items and checks the activities started, their extras, and the
 * dialogs and toasts shown. tab() relies on list(), which looks the fragment up by name on every
 * poll because a fragment's view may not exist yet. setUp calls reset() and guangzhou() before
 * building the screen, so every test starts from the same census place.
 */
package cn.com.vallavio.common.android.policy;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.model.LocationMsg;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.vallavio.common.android.setup.LocationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static cn.com.vallavio.common.android.AppTestRunner.texts;
import static cn.com.vallavio.common.android.policy.Policy.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 certificate-issuing units of the census place by city, district and street. */
@RunWith(AppTestRunner.class)
public class QueryUnitActivityTest {

	/**
	 * Rebuilt by tests that change the server address or census place, because those must be in
	 * place before the screen is set up and queries.
	 */
	private QueryUnitActivity query;

	@Before
	public void setUp() {
		reset();
		guangzhou();
		Intent i = new Intent(app(), QueryUnitActivity.class).putExtra("title", "查询办证单位");
		query = Robolectric.buildActivity(QueryUnitActivity.class, i).setup().get();
	}

	/** The list of the tab's fragment once it shows a unit named {@code name}. */
	private ListView tab(String tab, String name) {
		// Polls until the named tab's list holds more than one row and its first row's text
		// includes name. The whole check is repeated each time, since list() returns null until
		// the fragment has a view.
		AppTestRunner.waitFor(tab + " tab showing " + name, () -> {
			ListView l = list(tab);
			return l != null && l.getAdapter().getCount() > 1 && texts(l.getAdapter().getView(0, null, l)).contains(name);
		});
		return list(tab);
	}

	/**
	 * Returns the list of the first QueryUnitFragment whose getName() equals tab and whose view
	 * exists, or null when none matches yet.
	 */
	private ListView list(String tab) {
		for (Fragment f : query.getSupportFragmentManager().getFragments()) {
			if (f instanceof QueryUnitFragment && tab.equals(((QueryUnitFragment) f).getName()) && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.policy_unit_lv);
			}
		}
		return null;
	}

	@Test
	public void tabsListUnitsAndRowsOpenAddressMapAndPhone() {
		assertEquals("查询办证单位", ((TextView) query.findViewById(R.id.app_top_banner_centre_text)).getText().toString());
		assertEquals("广东省广州市天河区石牌街道", ((TextView) query.findViewById(R.id.query_address_text)).getText().toString());
		ListView city = tab("city", "广州市卫生和计划生育委员会");
		tab("district", "天河区卫生和计划生育局");
		// Tapping row 0 opens it. The row is then rebuilt with a null convertView, so the check
		// sees the adapter's current state and not a stale view.
		city.performItemClick(null, 0, 0);
		View row = city.getAdapter().getView(0, null, city);
		assertEquals(View.VISIBLE, row.findViewById(R.id.unit_number_adress).getVisibility());
		// The address part starts the map screen for a result, carrying the unit's address as an
		// extra.
		row.findViewById(R.id.unit_adress_layout).performClick();
		ShadowActivity.IntentForResult map = shadowOf(query).getNextStartedActivityForResult();
		assertEquals(PolicyMapActivity.class.getName(), map.intent.getComponent().getClassName());
		assertEquals("广州市越秀区东风中路483号", map.intent.getStringExtra("address"));
		// The phone part shows a dialog holding the unit's number.
		row.findViewById(R.id.unit_tel_layout).performClick();
		assertTrue(dialogText().contains("02083456789"));
		// a second tap closes the row
		city.performItemClick(null, 0, 0);
		assertEquals(View.GONE, city.getAdapter().getView(0, null, city).findViewById(R.id.unit_number_adress).getVisibility());

		((ViewPager) query.findViewById(R.id.unit_view_pager)).setCurrentItem(2);
		// Page 2 is the street tab. With a street in the census place it lists street units, and
		// no toast asks for a street.
		tab("street", "石牌街计生办");
		assertFalse(toast().contains("请选择街道后查询完整数据"));
	}

	@Test
	public void anotherPlaceFromLocationScreenQueriesAgain() {
		tab("city", "广州市卫生和计划生育委员会");
		// The place text opens the location screen for a result, passing where the call comes from
		// and the current place.
		query.findViewById(R.id.unit_location_text).performClick();
		ShadowActivity.IntentForResult loc = shadowOf(query).getNextStartedActivityForResult();
		assertEquals(LocationActivity.class.getName(), loc.intent.getComponent().getClassName());
		assertEquals("QueryUnitActivity", loc.intent.getStringExtra("where"));
		assertEquals("44010601", ((LocationMsg) loc.intent.getSerializableExtra("locationMsg")).getCensusLastAreaId());
		LocationMsg chosen = new LocationMsg().setCensusAddr("北京市朝阳区").setCensusStreet("").setCensusCommittees("")
				.setCensusLastAreaId("110105");
		// Feeding back a place with no street makes the screen show the new address and query
		// again, so the city tab fills with Beijing units.
		shadowOf(query).receiveResult(loc.intent, Activity.RESULT_OK, new Intent().putExtra("locationMsg", chosen));
		assertEquals("北京市朝阳区", ((TextView) query.findViewById(R.id.query_address_text)).getText().toString());
		tab("city", "北京市卫生和计划生育委员会");
		((ViewPager) query.findViewById(R.id.unit_view_pager)).setCurrentItem(2);
		// Without a street, turning to the street page raises a toast asking for one. The toast
		// text doubles as the assertion message.
		assertTrue(toast(), toast().contains("请选择街道后查询完整数据"));

		// The banner's right button opens the supplement screen with its own title and the address
		// now shown.
		query.findViewById(R.id.app_top_banner_right_layout).performClick();
		Intent supply = started(query);
		assertEquals(SupplementActivity.class.getName(), supply.getComponent().getClassName());
		assertEquals("我来补充", supply.getStringExtra("title"));
		assertEquals("北京市朝阳区", supply.getStringExtra("address"));
	}

	@Test
	public void failedQueryOffersReloadThatQueriesAgain() {
		// url() hands back the address it replaced, kept here so it can be restored before the
		// reload. The screen is rebuilt so its first query meets the failing address.
		String units = url("policy-query-unit", "policy/none/");
		query = Robolectric.buildActivity(QueryUnitActivity.class, new Intent(app(), QueryUnitActivity.class).putExtra("title", "查询办证单位")).setup().get();
		View reload = ((LoadView) query.findViewById(R.id.query_unit_loadView)).getException();
		// The load view's exception view is the reload button and becomes visible only after the
		// query has failed.
		AppTestRunner.waitFor("the reload button", () -> reload.getVisibility() == View.VISIBLE);
		url("policy-query-unit", units);
		// With the address restored, reload runs the query again and the city tab fills.
		reload.performClick();
		tab("city", "广州市卫生和计划生育委员会");
	}

	@Test
	public void reusedRowShowsThePhoneOfItsUnit() {
		// Sets a census place down to the street level so the street tab has units to list.
		census("广东省", "440000", "广州市", "440100", "天河区", "440106", "石牌街道", "4401060101");
		query = Robolectric.buildActivity(QueryUnitActivity.class, new Intent(app(), QueryUnitActivity.class).putExtra("title", "查询办证单位")).setup().get();
		tab("city", "广州市卫生和计划生育委员会");
		((ViewPager) query.findViewById(R.id.unit_view_pager)).setCurrentItem(2);
		ListView street = tab("street", "石牌街计生办");
		// Row 1 is a unit without a phone, so its phone part is hidden.
		View row = street.getAdapter().getView(1, null, street);
		assertTrue(texts(row).contains("石牌东社区服务站"));
		assertEquals(View.GONE, row.findViewById(R.id.unit_tel_layout).getVisibility());
		// Passing that hidden-phone row back as convertView for row 0 must show the phone part
		// again. The adapter therefore sets visibility on every bind instead of keeping it from
		// the previous unit.
		assertEquals(View.VISIBLE, street.getAdapter().getView(0, row, street).findViewById(R.id.unit_tel_layout).getVisibility());
	}
}
