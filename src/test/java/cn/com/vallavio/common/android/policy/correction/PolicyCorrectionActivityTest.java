/*
 * Runs the correction screen from start to complete page in one test. It fetches a step page from
 * the local ContentServer, cuts out the text between the meta markers, and passes it as insertStr,
 * from which the screen builds its rows. The test then checks the signed-out path, picks a
 * district for the unit row, and fills its phone and the other-text row. Finally it signs in,
 * submits, and reads the complete page to see what the server recorded.
 */
package cn.com.vallavio.common.android.policy.correction;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.vallavio.common.android.policy.CompleteActivity;
import cn.com.vallavio.common.android.setup.LoginActivity;

import localserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static cn.com.vallavio.common.android.policy.Policy.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 correcting the units of a step page: rows from its meta, the district picker, "other", sign-in, complete page. */
@RunWith(AppTestRunner.class)
public class PolicyCorrectionActivityTest {

	@Test
	public void correctedUnitsWithPickedDistrictAndOtherAreSent() throws Exception {
		Application app = (Application) app();
		areaIds();
		// the meta of step 1 of the in-force area's process, as the step page holds it
		String base = "http://127.0.0.1:" + ContentServer.port() + "/";
		// Group 1 is the text between the start and end markers. Because .* is greedy it runs to
		// the last end marker on the same line.
		Matcher m = Pattern.compile("_HTML_META_START_(.*)_HTML_META_END_")
				.matcher(fetch(base + "policy/process?processId=11&count=3&num=1&areaId=440100"));
		assertTrue(m.find());
		Intent i = new Intent(app, PolicyCorrectionActivity.class).putExtra("title", "有奖纠错").putExtra("insertStr", m.group(1));
		PolicyCorrectionActivity c = Robolectric.buildActivity(PolicyCorrectionActivity.class, i).setup().get();
		LinearLayout rows = (LinearLayout) c.findViewById(R.id.policy_correction_add_layout);
		// Three children: index 1 is a unit row built from the meta, and index 2 is the row for
		// other remarks.
		assertEquals(2 + 1, rows.getChildCount());
		assertEquals("广东省广州市天河区", ((TextView) rows.getChildAt(1).findViewById(R.id.policy_correction_region_textview)).getText().toString());

		// not signed in: the login screen
		AccountUtils.loginOut(c);
		// Signed out, the submit button opens the login screen.
		c.findViewById(R.id.app_top_banner_right_layout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

		// The unit row's region opens the district popup list. Picking the second district
		// replaces that row's place.
		rows.getChildAt(1).findViewById(R.id.policy_correction_region_layout).performClick();
		ListView districts = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.location_pop_listview);
		AppTestRunner.waitFor("the districts of 广州市", () -> districts.getAdapter().getCount() == 2);
		districts.performItemClick(null, 1, 1);
		assertEquals("广东省广州市越秀区", ((TextView) rows.getChildAt(1).findViewById(R.id.policy_correction_region_textview)).getText().toString());
		((EditText) rows.getChildAt(1).findViewById(R.id.policy_correction_tel_edittext)).setText("02083000999");
		((EditText) rows.getChildAt(2).findViewById(R.id.policy_correction_other_edittext)).setText("审批改在区政务中心办理");

		// Signing in after the edits keeps them, so this submit sends the picked district, the new
		// phone and the remark.
		login(c);
		c.findViewById(R.id.app_top_banner_right_layout).performClick();
		AppTestRunner.waitFor("the complete page", () -> shadowOf(c).peekNextStartedActivity() != null);
		Intent complete = shadowOf(c).getNextStartedActivity();
		assertEquals(CompleteActivity.class.getName(), complete.getComponent().getClassName());
		String page = fetch(complete.getStringExtra("url"));
		// The page records the correction under the picked district's area id with the row's unit,
		// address and typed phone, and lists the remark on its own.
		assertTrue(page, page.contains("data-area=\"440104\">纠错：2 天河区卫生和计划生育局 广州市天河区天河路1号 02083000999"));
		assertTrue(page, page.contains("其他补充：审批改在区政务中心办理"));
	}
}
