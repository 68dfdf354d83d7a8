/*
 * Tests the feedback screen reached from the settings section. open() taps the feedback entry,
 * builds the started activity from that intent, focuses the text field and waits for the
 * conversation list's adapter. publish() submits a text and returns the latest toast, and
 * conversation() renders the list as userType:content strings. The checks before sending run in
 * the order network, empty, too long, with a limit of 150 characters.
 */
package cn.com.vallavio.common.android.setup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;

import com.velrelin.android.basic.feedback.MFFeedback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class FeedBackActivityTest {

	private FeedBackActivity feedback;

	private void open() {
		SetUpFragment setup = Screens.openSection("baby-setting/");
		setup.getView().findViewById(R.id.relativeLayout_feedback).performClick();
		// The main screen's next started intent is the one the tap produced, so the activity is
		// built as it would be launched.
		feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(Screens.main.get()).getNextStartedActivity())
				.setup().get();
		shadowOf(feedback).setCurrentFocus(edit());
		AppTestRunner.waitFor("conversation", () -> list().getAdapter() != null);
	}

	private EditText edit() {
		return (EditText) feedback.findViewById(R.id.editText);
	}

	private ListView list() {
		return (ListView) feedback.findViewById(R.id.listView);
	}

	private String publish(String text) {
		edit().setText(text);
		feedback.findViewById(R.id.textView_publish).performClick();
		return Screens.toast();
	}

	private List<String> conversation() {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			MFFeedback f = (MFFeedback) list().getAdapter().getItem(i);
			l.add(f.getUserType() + ":" + f.getContent());
		}
		return l;
	}

	@Test
	public void sendingStoresTheFeedbackTheListShowsItAndTheReply() {
		open();
		edit().setText("希望增加产检提醒");
		// Eight characters typed leave 142 of the 150 allowed.
		assertEquals("还可以输入142个字", ((TextView) feedback.findViewById(R.id.textView_tip)).getText().toString());
		int before = list().getAdapter().getCount();
		publish("希望增加产检提醒");
		// The sent entry joins the list at once, before the server's confirmation toast arrives.
		assertEquals(before + 1, list().getAdapter().getCount());
		AppTestRunner.waitFor("sent", () -> Screens.toast().contains("提交成功"));
		assertEquals("", edit().getText().toString());
		// Reopening loads the conversation again, which now holds the reply with user type 1
		// beside the sent text with user type 0.
		open();
		AppTestRunner.waitFor("reply", () -> conversation().contains("1:您好，已收到您的反馈「希望增加产检提醒」，我们会尽快处理，感谢您的支持！"));
		assertTrue(conversation().contains("0:希望增加产检提醒"));
	}

	@Test
	public void withNoFieldFocusedSendingAndLeavingHideTheKeyboardWithoutFailing() {
		open();
		// With nothing focused, sending and pausing a fresh screen must still complete without an
		// exception.
		shadowOf(feedback).setCurrentFocus(null);
		publish("希望增加产检提醒");
		AppTestRunner.waitFor("sent", () -> Screens.toast().contains("提交成功"));
		Robolectric.buildActivity(FeedBackActivity.class).setup().pause();
	}

	@Test
	public void checksRunInOrderNetworkEmptyTooLong() {
		open();
		ConnectivityManager cm = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// The missing network is reported first, even though the text is also empty.
		assertTrue(publish("").contains("未找到网络连接！"));
		shadowOf(cm).setActiveNetworkInfo(network);
		// Spaces only count as empty.
		assertTrue(publish("   ").contains("提交内容为空,请填写内容！"));
		// 151 characters are one over the limit, so the tip reads an excess of 1. Dropping one
		// character gives 150, which is accepted and added to the list.
		String tooLong = new String(new char[151]).replace('\0', '好');
		assertTrue(publish(tooLong).contains("意见内容请不要超过150字！"));
		assertEquals("超出 1 个字", ((TextView) feedback.findViewById(R.id.textView_tip)).getText().toString());
		int shown = list().getAdapter().getCount();
		publish(tooLong.substring(1));
		assertEquals(shown + 1, list().getAdapter().getCount());
	}
}
