/*
 * Robolectric tests of the JPush receiver. Broadcasts are sent the way the push SDK sends them,
 * and the test checks which notification the receiver posts under id 100 and which intent a tap on
 * it would start. A message push opens the launcher, or the running screen once one exists. Link
 * pushes are routed through the app's link scheme to the event, article or policy screen. Bad,
 * empty or unknown pushes post nothing, and the registration and opened actions are only logged.
 */
package cn.com.vallavio.common.android.common.jpush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.event.EventContentActivity;
import cn.com.vallavio.common.android.information.article.InformationArticleActivity;
import cn.com.vallavio.common.android.main.LauncherActivity;
import cn.com.vallavio.common.android.policy.PolicyPushActivity;
import cn.com.vallavio.common.android.setup.AboutUsActivity;
import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class JPushReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** A JPush broadcast as the push SDK sends it to the app: action, the app's category and package, the message. */
	private void broadcast(String action, String message) {
		// The app's package as category and as target package is what lets the receiver's filter
		// match while the broadcast stays inside the app.
		Intent intent = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
		// A null message leaves the extra off entirely, which covers a broadcast without any
		// message.
		app.sendBroadcast(message == null ? intent : intent.putExtra(JPushInterface.EXTRA_MESSAGE, message));
		// The receiver runs on the main looper, so idling it makes the notification exist before
		// the test looks.
		ShadowLooper.idleMainLooper();
	}

	private void push(String type, String url, String content) {
		// The message is only the JSON fields, with no enclosing braces, and push_id is always
		// "7". The url field is added only when a url is given.
		broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "\"type\":\"" + type + "\",\"content\":\"" + content + "\",\"push_id\":\"7\""
				+ (url == null ? "" : ",\"url\":\"" + url + "\""));
	}

	/** What a tap on the shown notification opens, or null when none is shown. */
	private Intent opened() {
		// A later push posts under the same id 100 and replaces the earlier notification, so
		// opened() always reflects the latest push.
		Notification n = shadowOf(nm).getNotification(100);
		return n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void messageShowsNotification100OpeningTheLauncherOrTheRunningApp() {
		push("1", null, "新政策发布了");
		Notification n = shadowOf(nm).getNotification(100);
		assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
		assertEquals("新政策发布了", shadowOf(n).getContentText());
		assertEquals("新政策发布了", n.tickerText);
		assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(LauncherActivity.class.getName(), opened().getComponent().getClassName());

		// Once an activity is running, the next notification targets that screen instead of
		// LauncherActivity.
		Robolectric.buildActivity(AboutUsActivity.class).setup();
		push("1", null, "再看一眼");
		assertEquals("再看一眼", shadowOf(shadowOf(nm).getNotification(100)).getContentText());
		assertEquals(AboutUsActivity.class.getName(), opened().getComponent().getClassName());
	}

	@Test
	public void linkPushOpensTheEventPageThePagedArticleOrTheNamedScreen() throws Exception {
		String page = "http://127.0.0.1/event/page/1";
		// The target page is URL-encoded inside the link's url parameter and must come back
		// decoded as push_url.
		push("2", "pcbabybrowser://baby-webview/?url=" + URLEncoder.encode(page, "UTF-8"), "亲子活动报名");
		assertEquals(EventContentActivity.class.getName(), opened().getComponent().getClassName());
		assertEquals(page, opened().getStringExtra("push_url"));

		// The article id is the path segment, and pageNo from the query becomes an int extra.
		push("2", "pcbabybrowser://information-article/1105?pageNo=2", "文章第二页");
		assertEquals(InformationArticleActivity.class.getName(), opened().getComponent().getClassName());
		assertEquals("1105", opened().getStringExtra("push_id"));
		assertEquals(2, opened().getIntExtra("pageNo", 0));

		push("2", "pcbabybrowser://policy/110100", "北京新政策");
		Intent policy = opened();
		assertEquals(PolicyPushActivity.class.getName(), policy.getComponent().getClassName());
		assertEquals("110100", policy.getStringExtra("push_id"));
		assertEquals("policy", policy.getStringExtra("push_name"));
		// The policy screen is opened with counterId 0 and pushMessage true, besides its id and
		// name.
		assertEquals(0, policy.getIntExtra("counterId", -1));
		assertTrue(policy.getBooleanExtra("pushMessage", false));
	}

	@Test
	public void pushWithNothingToOpenShowsNothing() {
		push("2", "pcbabybrowser://policy/110100", "上一条");
		// Clearing the notification shown by the previous push means any notification found
		// afterwards could only come from the pushes below.
		nm.cancelAll();
		push("2", "http://127.0.0.1/news/1.html", "不是应用链接");
		assertNull("no notification with the last push's page", opened());
		push("2", "pcbabybrowser://information-article/pageNo=2", "没有文章id");
		push("2", "", "没有链接");
		push("3", "pcbabybrowser://policy/110100", "未知类型");
		// Both a body without push_id and a body that is not JSON must be dropped without a
		// notification.
		broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "\"type\":\"1\",\"content\":\"没有推送id\"");
		broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, "不是json");
		broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, null);
		assertNull(opened());
	}

	@Test
	public void registrationAndOpenedBroadcastsAreLogged() {
		ShadowLog.clear();
		broadcast(JPushInterface.ACTION_REGISTRATION_ID, null);
		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPushReceiver")) {
			log.append(item.msg).append('\n');
		}
		assertTrue(log.toString(), log.indexOf("JPush用户注册成功") > -1 && log.indexOf("用户点击打开了通知") > -1);
		// Neither of these actions posts a notification.
		assertNull(shadowOf(nm).getNotification(100));
	}
}
