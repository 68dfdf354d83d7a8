/*
 * Exercises the start-date report screen for the beijing() area, opened with the same notice extra
 * the not-in-force page passes. date() reads the chosen date from disclose_time. submit() taps the
 * submit control and then idles for 1000 ms so the request can finish. The submit tests either
 * sign in with login() first or expect the sign-in prompt. To get a failed report they change the
 * area or point the report at an answer that is not JSON.
 */
package cn.com.vallavio.common.android.policy;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.policy.wheel.WheelView;
import cn.com.vallavio.common.android.setup.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static cn.com.vallavio.common.android.policy.Policy.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11 reporting when the policy starts: notice, wheel date picker, submit with sign-in, complete page. */
@RunWith(AppTestRunner.class)
public class ProvideTimeActivityTest {

	private ProvideTimeActivity time;

	@Before
	public void setUp() {
		reset();
		beijing();
		Intent i = new Intent(app(), ProvideTimeActivity.class).putExtra("title", "发现实施时间")
				.putExtra("noImpTitle", "北京市尚未实施单独二胎政策，实施时间请关注官方公告。");
		time = Robolectric.buildActivity(ProvideTimeActivity.class, i).setup().get();
	}

	private String date() {
		return ((TextView) time.findViewById(R.id.disclose_time)).getText().toString();
	}

	private void submit() {
		time.findViewById(R.id.extract_award).performClick();
		AppTestRunner.idleFor(1000);
	}

	@Test
	public void wheelsFillTheDateAndOkOrCancelCloseThem() {
		assertEquals("北京市暂未实施单独二胎政策，尚无实施时间。爆料政策实施时间，赢取丰厚奖品",
				((TextView) time.findViewById(R.id.provide_time_text)).getText().toString());
		View wheel = time.findViewById(R.id.disclose_wheel);
		// Tapping the date row opens the wheel panel.
		time.findViewById(R.id.lv_popup_wheel).performClick();
		assertEquals(View.VISIBLE, wheel.getVisibility());
		((WheelView) wheel.findViewById(R.id.wheelView1)).setCurrentItem(2);
		((WheelView) wheel.findViewById(R.id.wheelView2)).setCurrentItem(1);
		((WheelView) wheel.findViewById(R.id.wheelView3)).setCurrentItem(30);
		// February 2015 has 28 days
		assertEquals("2015-02-28", date());
		// Cancel hides the panel, yet the date already shows the wheel values, so turning a wheel
		// writes it at once.
		wheel.findViewById(R.id.cancelBtn).performClick();
		assertEquals(View.GONE, wheel.getVisibility());
		time.findViewById(R.id.lv_popup_wheel).performClick();
		((WheelView) wheel.findViewById(R.id.wheelView2)).setCurrentItem(2);
		wheel.findViewById(R.id.okBtn).performClick();
		assertEquals(View.GONE, wheel.getVisibility());
		// Month item 2 moves the date to March and the day stays 28; OK hides the panel.
		assertEquals("2015-03-28", date());
	}

	@Test
	public void submitNeedsSignInThenOpensCompletePage() throws Exception {
		submit();
		// Without sign-in, submit only shows a toast and opens LoginActivity.
		assertTrue(toast(), toast().contains("您还没有登录"));
		assertEquals(LoginActivity.class.getName(), started(time).getComponent().getClassName());
		login(time);
		submit();
		// The complete page starts only after the report is accepted, so the test waits for it.
		Intent complete = waitStarted(time);
		assertEquals(CompleteActivity.class.getName(), complete.getComponent().getClassName());
		assertEquals("完善个人信息", complete.getStringExtra("title"));
		assertTrue(complete.getStringExtra("url").contains("accountId=1001&feedbackids="));
		// The complete page repeats the reported date, which ties the submission to the chosen
		// value.
		assertTrue(fetch(complete.getStringExtra("url")).contains("实施时间：" + date()));
	}

	@Test
	public void refusedReportSaysSubmitFailed() {
		// Switching to guangzhou() after the screen is open makes the report fail.
		guangzhou();
		login(time);
		submit();
		AppTestRunner.waitFor("the failure", () -> dialogText().contains("提交失败了"));
	}

	@Test
	public void answerThatIsNoJsonEndsTheSubmitting() {
		login(time);
		// Sends the report's route to a page that is not JSON; submitting must still end with the
		// failure dialog.
		url("policy-alone-seconde-pregnancy", "setting/about.html");
		submit();
		AppTestRunner.waitFor("the failure", () -> dialogText().contains("提交失败了"));
	}
}
