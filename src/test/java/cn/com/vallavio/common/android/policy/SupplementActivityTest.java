/*
 * Exercises the supplement screen, the form for adding a missing unit. fill() types the three
 * fields and presses the banner submit button; each test then reads the dialog, toast or started
 * activity that follows. setUp also loads area ids through areaIds() before building the screen.
 * Tests that submit call login() first, because a signed-out submit opens the login screen
 * instead.
 */
package cn.com.vallavio.common.android.policy;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.model.Location;
import cn.com.vallavio.common.android.setup.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;


import static cn.com.vallavio.common.android.policy.Policy.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 adding a missing unit: the checks, the district picker, sign-in, the server's refusal and the complete page. */
@RunWith(AppTestRunner.class)
public class SupplementActivityTest {

	private SupplementActivity supply;

	@Before
	public void setUp() throws Exception {
		reset();
		guangzhou();
		areaIds();
		Intent i = new Intent(app(), SupplementActivity.class).putExtra("title", "我来补充").putExtra("address", "广东省广州市天河区石牌街道");
		supply = Robolectric.buildActivity(SupplementActivity.class, i).setup().get();
	}

	/**
	 * Fields are set as name, address, phone, then submit runs the checks against all three at
	 * once.
	 */
	private void fill(String name, String address, String phone) {
		((EditText) supply.findViewById(R.id.supplement_unit_name)).setText(name);
		((EditText) supply.findViewById(R.id.detail_adress)).setText(address);
		((EditText) supply.findViewById(R.id.phone)).setText(phone);
		supply.findViewById(R.id.app_top_banner_right_layout).performClick();
	}

	@Test
	public void checksFieldsPhoneLengthAndSignIn() {
		assertEquals("提交领奖", ((TextView) supply.findViewById(R.id.app_top_banner_right_text)).getText().toString());
		// Each empty field is reported in turn, the first missing one in name, address, phone
		// order winning.
		fill("", "", "");
		assertTrue(dialogText().contains("请输入单位名称"));
		fill("天河区南街计生办", "", "");
		assertTrue(dialogText().contains("请输入详细地址"));
		fill("天河区南街计生办", "天河南二路1号", "");
		assertTrue(dialogText().contains("请输入电话"));
		// Seven and twelve digits are both refused, so the phone must be 8 to 11 digits. Eleven
		// digits pass every check and, signed out, lead to the login screen.
		fill("天河区南街计生办", "天河南二路1号", "8765432");
		assertTrue(dialogText().contains("亲，请输入8-11位数字!"));
		fill("天河区南街计生办", "天河南二路1号", "020876543210");
		assertTrue(dialogText().contains("亲，请输入8-11位数字!"));
		fill("天河区南街计生办", "天河南二路1号", "02087654321");
		assertEquals(LoginActivity.class.getName(), started(supply).getComponent().getClassName());
	}

	@Test
	public void pickedDistrictIsSentAndCompletePageOpens() throws Exception {
		login(supply);
		assertEquals("广东省广州市天河区", ((TextView) supply.findViewById(R.id.supplement_province_city_district)).getText().toString());
		// The district row opens a popup list that holds two entries once loaded, the second being
		// 越秀区. Picking it rewrites the shown place.
		supply.findViewById(R.id.supplement_province_city_district_layout).performClick();
		ListView districts = (ListView) shadowOf((Application) app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.location_pop_listview);
		AppTestRunner.waitFor("the districts of 广州市", () -> districts.getAdapter().getCount() == 2);
		assertEquals("越秀区", ((Location) districts.getAdapter().getItem(1)).getName());
		districts.performItemClick(null, 1, 1);
		assertEquals("广东省广州市越秀区", ((TextView) supply.findViewById(R.id.supplement_province_city_district)).getText().toString());
		fill("越秀区北京街计生办", "北京路100号", "02083001234");
		Intent complete = waitStarted(supply);
		assertEquals(CompleteActivity.class.getName(), complete.getComponent().getClassName());
		// fetch reads the page the complete screen would load. It records the submitted unit under
		// the picked district's area id, not the starting one.
		String page = fetch(complete.getStringExtra("url"));
		assertTrue(page, page.contains("data-area=\"440104\">补充单位：越秀区北京街计生办 北京路100号 02083001234"));
	}

	@Test
	public void refusalShowsTheServersMessage() {
		login(supply);
		// This unit is already known to the server, which answers with a refusal whose message the
		// screen shows in a dialog.
		fill("天河区卫生和计划生育局", "天河路1号", "02038622000");
		AppTestRunner.waitFor("the refusal", () -> dialogText().contains("该单位已收录，感谢您的补充"));
	}

	@Test
	public void failedOrUnreadableSubmitEndsTheSubmitting() {
		login(supply);
		// A failing address yields only a toast with no dialog. An address serving an HTML page
		// instead of an answer yields the same message in a dialog instead.
		url("policy-certificate-address", "policy/none");
		fill("越秀区北京街计生办", "北京路100号", "02083001234");
		AppTestRunner.waitFor("the failure", () -> toast().contains("亲!提交出错啦"));
		assertEquals("", dialogText());
		url("policy-certificate-address", "setting/about.html");
		fill("越秀区北京街计生办", "北京路100号", "02083001234");
		AppTestRunner.waitFor("the failure", () -> dialogText().contains("亲!提交出错啦"));
	}

	@Test
	public void leavingWhileTheDistrictsLoad() {
		supply.findViewById(R.id.supplement_province_city_district_layout).performClick();
		ListView districts = (ListView) shadowOf((Application) app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.location_pop_listview);
		// Leaving before the districts arrive must not stop the list from filling, and the screen
		// still finishes.
		supply.onBackPressed();
		AppTestRunner.waitFor("the districts read", () -> districts.getAdapter().getCount() == 2);
		assertTrue(supply.isFinishing());
	}
}
