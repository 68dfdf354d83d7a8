/*
 * Opens the policy home through the shared openPolicy() and page() helpers and checks which page
 * the census area selects: the in-force page for guangzhou(), a retry view after a failed query, a
 * no-data view for an area without data, and the pushed variant opened from a policy link. Each
 * test starts from reset() and sets its own area, because the chosen page depends on it. started()
 * reads the intent an activity launched after each tap.
 */
package cn.com.vallavio.common.android.policy;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.model.LocationMsg;
import cn.com.vallavio.common.android.common.utils.LocationUtil;
import cn.com.vallavio.common.android.common.utils.URIUtils;
import cn.com.vallavio.common.android.setup.LocationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static cn.com.vallavio.common.android.AppTestRunner.texts;
import static cn.com.vallavio.common.android.policy.Policy.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1 policy home from the left menu, J2 from a policy/ link, J4 the in-force page. */
@RunWith(AppTestRunner.class)
public class PolicyFragmentTest {

	@Before
	public void setUp() {
		// Only reset() here: each test sets its own census area, and one clears it entirely.
		reset();
	}

	@Test
	public void menuEntryShowsInForcePageForCensusArea() {
		guangzhou();
		PolicyFragment policy = openPolicy();
		PolicyImpFragment imp = page(policy, PolicyImpFragment.class);
		// The in-force notice is published into the shared Env field while the page loads, so it
		// can be checked without the view.
		assertEquals("广州市已实施单独二胎政策，点击查看办理指南", Env.isImpPolicy);
		String shown = texts(imp.getView());
		assertTrue(shown, shown.contains("广州市自2014年3月27日起实施单独两孩政策"));
		ListView list = (ListView) imp.getView().findViewById(R.id.policy_imp_listview);
		// Five adapter positions; the next test taps positions 2 and 3.
		assertEquals(5, list.getAdapter().getCount());
		// the census city replaces the location icon in the top bar
		assertEquals("广州市", ((TextView) policy.getView().findViewById(R.id.app_top_banner_right_text)).getText().toString());
	}

	@Test
	public void inForceEntriesOpenTheirScreensAndProcessLinksTheFlow() {
		guangzhou();
		PolicyImpFragment imp = page(openPolicy(), PolicyImpFragment.class);
		ListView list = (ListView) imp.getView().findViewById(R.id.policy_imp_listview);
		// Position 2 is the hot-topics entry; it sends the same push_id and title that
		// PolicyEntriesTest opens PolicyHotActivity with.
		list.performItemClick(null, 2, 2);
		Intent hot = started(imp.getActivity());
		assertEquals(PolicyHotActivity.class.getName(), hot.getComponent().getClassName());
		assertEquals("2190", hot.getStringExtra("push_id"));
		assertEquals("热点话题", hot.getStringExtra("title"));
		// Position 3 opens the flow screen: its url ends with the area id and flow id 11, and
		// address carries the census place on to the step screens.
		list.performItemClick(null, 3, 3);
		Intent flow = started(imp.getActivity());
		assertEquals(PolicyFlowActiviy.class.getName(), flow.getComponent().getClassName());
		assertEquals("再生育审批办理流程", flow.getStringExtra("title"));
		assertTrue(flow.getStringExtra("url").endsWith("/policy/flow/440100/11"));
		assertEquals("广东省广州市天河区", flow.getStringExtra("address"));
	}

	@Test
	public void withoutCensusPlaceAsksToLocate() {
		// Storing an empty location message leaves no census place, so the home asks to locate
		// instead of querying.
		LocationUtil.setLocationMsg(app(), new LocationMsg());
		LocationUtil.getLocationMsg(app());
		PolicyFragment policy = openPolicy();
		assertTrue(dialogText(), dialogText().contains("您还没有定位!是否前往定位"));
		// The confirm area of the dialog must start LocationActivity.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.app_dialog_sure_layout).performClick();
		assertEquals(LocationActivity.class.getName(), started(policy.getActivity()).getComponent().getClassName());
	}

	@Test
	public void failedQueryShowsRetryAndRetryLoadsThePage() {
		guangzhou();
		// The hook clears Env.CENSUS_ID_LAST, so the query fails and the error view appears.
		PolicyFragment policy = openPolicy(() -> Env.CENSUS_ID_LAST = null);
		View error = policy.getView().findViewById(R.id.app_exception);
		AppTestRunner.waitFor("the error view", () -> error.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, policy.getView().findViewById(R.id.tv_policy_fream).getVisibility());
		// With an id back in place, tapping the error view retries; the in-force page then loads
		// and tv_policy_fream is hidden.
		Env.CENSUS_ID_LAST = "440106";
		error.performClick();
		page(policy, PolicyImpFragment.class);
		assertEquals(View.GONE, policy.getView().findViewById(R.id.tv_policy_fream).getVisibility());
	}

	@Test
	public void unknownAreaShowsNoData() {
		// An area with no policy data: the no-data view shows and no page fragment is added under
		// policy_main.
		census("海南省", "460000", "海口市", "460100", "美兰区", "460108");
		PolicyFragment policy = openPolicy();
		View noData = policy.getView().findViewById(R.id.app_load_no_data);
		AppTestRunner.waitFor("the no-data view", () -> noData.getVisibility() == View.VISIBLE);
		assertEquals(null, policy.getChildFragmentManager().findFragmentById(R.id.policy_main));
	}

	@Test
	public void policyLinkOpensPushedAreaWithoutSectionBar() {
		guangzhou();
		URIUtils.init(Env.schema);
		Intent link = URIUtils.getIntent(Env.schema + "://policy/110100", app());
		PolicyPushActivity push = Robolectric.buildActivity(PolicyPushActivity.class, link).setup().get();
		// The pushed flag is set while the pushed screen is open and cleared when its back button
		// finishes it, as the last assertion checks.
		assertTrue(Env.isPushPolicy);
		Fragment policy = push.getSupportFragmentManager().findFragmentById(R.id.policy_main);
		PolicyNoImpFragment noImp = page(policy, PolicyNoImpFragment.class);
		assertTrue(texts(noImp.getView()).contains("北京市尚未实施单独二胎政策"));
		// The pushed variant hides the section bar policy_main_top.
		assertEquals(View.GONE, policy.getView().findViewById(R.id.policy_main_top).getVisibility());
		assertEquals("政策查询", ((TextView) push.findViewById(R.id.app_top_banner_centre_text)).getText().toString());
		push.findViewById(R.id.app_top_banner_left_layout).performClick();
		assertTrue(push.isFinishing());
		assertTrue(!Env.isPushPolicy);
	}
}
