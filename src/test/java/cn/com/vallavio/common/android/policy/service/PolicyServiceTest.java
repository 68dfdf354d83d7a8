/*
 * Tests rules of PolicyService and MyJsonObject without any screen, apart from the last test,
 * which needs an activity to host a dialog. title() wraps num and count in a Bundle, the form
 * setTopStep reads, and returns the step title it derives.
 */
package cn.com.vallavio.common.android.policy.service;

import android.app.Activity;
import android.os.Bundle;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.common.model.ProcedureDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the step pages rest on: step titles in Chinese numerals and the parsing of flow and step urls. */
@RunWith(AppTestRunner.class)
public class PolicyServiceTest {

	private static String title(String num, String count) {
		Bundle b = new Bundle();
		b.putString("num", num);
		b.putString("count", count);
		return new PolicyService().setTopStep(b).getNumStr();
	}

	@Test
	public void stepTitlesCountInChineseAndTheLastIsLast() {
		// Numbers are written out in Chinese, with a zero marker for an empty tens place as in
		// 105. When num equals count the title says last step instead of a number.
		assertEquals("第一步", title("1", "3"));
		assertEquals("第十步", title("10", "12"));
		assertEquals("第十二步", title("12", "20"));
		assertEquals("第二十步", title("20", "25"));
		assertEquals("第一百零五步", title("105", "200"));
		assertEquals("最后一步", title("3", "3"));
	}

	@Test
	public void flowAndStepUrlsGiveIdCountNumAndArea() {
		PolicyService s = new PolicyService();
		// In a flow url the id comes from the path, and the query values a, b and c give count,
		// num and area id in that order. A step url names them processId, count, num and areaId.
		ProcedureDetail flow = s.paserFlowUrl("pcbabybrowser://procedure-detail/11?a=3&b=2&c=440100");
		assertEquals("11 3 2 440100", flow.getId() + " " + flow.getCount() + " " + flow.getNum() + " " + flow.getAreaId());
		ProcedureDetail step = s.paserProdureDetailUrl("http://host/policy/process?processId=12&count=1&num=1&areaId=110100");
		assertEquals("12 1 1 110100", step.getId() + " " + step.getCount() + " " + step.getNum() + " " + step.getAreaId());
	}

	@Test
	public void cloneIsACopyOfItsOwn() throws Exception {
		MyJsonObject city = new MyJsonObject();
		city.put("name", "广州市");
		// The clone must not share entries with its source. Both keep keys in insertion order, as
		// the exact string comparisons require.
		MyJsonObject copy = (MyJsonObject) city.clone();
		copy.put("name", "北京市");
		copy.put("id", "110100");
		assertEquals("{\"name\":\"广州市\"}", city.toString());
		assertEquals("{\"name\":\"北京市\",\"id\":\"110100\"}", copy.toString());
	}

	@Test
	public void toastDialogOfAServiceWithoutActivityClosesAfterItsDelay() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// With a null first argument the dialog is shown on the given activity. After idling for
		// the 1000 ms delay it has closed by itself.
		new PolicyService().showToastDialog(null, "提交成功", false, 1000, a);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		AppTestRunner.idleFor(1000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
