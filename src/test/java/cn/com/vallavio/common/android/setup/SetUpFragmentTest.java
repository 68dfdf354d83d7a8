/*
 * Robolectric tests of the settings section that the "baby-setting/" menu entry opens. Each test
 * opens the section with Screens.openSection and drives its views by id. It then checks texts,
 * visibility, started activities, dialogs, toasts and stored state. Sign-out, binding of share
 * platforms, cache clearing, the about and recommendation pages, and the push switch each have one
 * test. The helpers view, text and tap read from the fragment held in setup, so openSection must
 * run before them. tap also reads started activities from Screens.main, which is the activity of
 * the latest openSection.
 */
package cn.com.vallavio.common.android.setup;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.jpush.JPushService;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.vallavio.common.android.common.utils.AsynToPlatformUtil;
import cn.com.vallavio.common.android.common.utils.SettingSaveUtil;
import cn.com.vallavio.common.android.common.widget.PcGroupWebView;
import cn.com.vallavio.common.android.common.widget.PcGroupWebViewLayout;
import cn.com.pcgroup.android.framework.cache.CacheManager;

import com.velrelin.android.develop.sns.MFSnsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SetUpFragmentTest {

	private SetUpFragment setup;

	private View view(int id) {
		return setup.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the intent it returns from Robolectric's queue, so a second
	 * tap gets the next activity started. It gives null when the click started nothing.
	 */
	private Intent tap(int id) {
		view(id).performClick();
		return shadowOf(Screens.main.get()).getNextStartedActivity();
	}

	@Test
	public void signOutAsksFirstThenShowsTheLoggedOutState() {
		// Signs in before the section opens so that the fragment shows the signed-in name. The
		// callbacks are empty because the wait below polls isLogin instead.
		AccountUtils.login(Robolectric.buildActivity(LoginActivity.class).get(), "xiaoyu", "abc123", new AccountUtils.LoginResult() {
			public void onSuccess(cn.com.vallavio.common.android.common.model.Account account) {
			}

			public void onFailure(int code, String errorMsg) {
			}
		});
		AppTestRunner.waitFor("sign-in", () -> AccountUtils.isLogin(RuntimeEnvironment.getApplication()));
		setup = Screens.openSection("baby-setting/");
		assertEquals("小雨妈妈", text(R.id.textView_name));
		// The first tap on quit only opens the confirmation dialog, and cancelling it must leave
		// the account signed in.
		view(R.id.textView_quit).performClick();
		assertEquals("请选择操作", ((TextView) Screens.dialog().findViewById(R.id.app_dialog_title)).getText());
		assertEquals("注销", ((TextView) Screens.dialog().findViewById(R.id.app_dialog_sure)).getText());
		Screens.tapInDialog(R.id.app_dialog_cancel_layout);
		assertTrue(AccountUtils.isLogin(setup.getActivity()));
		view(R.id.textView_quit).performClick();
		// Confirming on the second tap signs out. After that the name row falls back to the
		// sign-in label and the quit entry is hidden.
		Screens.tapInDialog(R.id.app_dialog_sure_layout);
		assertFalse(AccountUtils.isLogin(setup.getActivity()));
		assertTrue(Screens.toast().contains("注销成功!"));
		assertEquals("登录", text(R.id.textView_name));
		assertEquals(View.GONE, view(R.id.textView_quit).getVisibility());
	}

	@Test
	public void bindAndUnbindFollowTheAuthorisationAndReachSettings() {
		setup = Screens.openSection("baby-setting/");
		view(R.id.relativeLayout_bind).performClick();
		// The bind screen is started for a result. Robolectric records it but does not launch it,
		// so the test builds it from the captured intent and later hands its result back with
		// receiveResult.
		ShadowActivity.IntentForResult request = shadowOf(Screens.main.get()).getNextStartedActivityForResult();
		BindFragmentActivity bind = Robolectric.buildActivity(BindFragmentActivity.class, request.intent).setup().get();
		TextView sina = (TextView) bind.findViewById(R.id.textView_sina_bind);
		TextView tencent = (TextView) bind.findViewById(R.id.textView_tencent_bind);
		assertEquals("绑定", sina.getText().toString());
		sina.performClick();
		assertTrue(Screens.toast().contains("登录成功，已绑定分享到新浪微博"));
		assertEquals("解除绑定", sina.getText().toString());
		assertTrue(MFSnsUtil.isAuthorized(bind, 1) && AsynToPlatformUtil.getPlatSelectState(bind, 1));
		assertEquals(BindFragmentActivity.RESULT_BIND_SINA, shadowOf(bind).getResultCode());
		// The settings row only changes when receiveResult delivers the bind screen's result code
		// and intent to the main activity. So the authorised mark is still gone before that call
		// and visible after it.
		assertEquals(View.GONE, view(R.id.app_setting_sina_authed).getVisibility());
		shadowOf(Screens.main.get()).receiveResult(request.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals(View.VISIBLE, view(R.id.app_setting_sina_authed).getVisibility());
		// This tap binds the second platform straight away and replaces the result code left by
		// the first bind.
		tencent.performClick();
		assertEquals("解除绑定", tencent.getText().toString());
		assertTrue(AsynToPlatformUtil.getPlatSelectState(bind, 3));
		assertEquals(BindFragmentActivity.RESULT_BIND_TENCENT, shadowOf(bind).getResultCode());
		// A tap on a platform that is already bound asks first, and cancelling keeps it
		// authorised.
		tencent.performClick();
		assertEquals("请选择操作", ((TextView) Screens.dialog().findViewById(R.id.app_dialog_title)).getText());
		Screens.tapInDialog(R.id.app_dialog_cancel_layout);
		assertTrue(MFSnsUtil.isAuthorized(bind, 3));
		tencent.performClick();
		// Confirming unbinds the platform and leaves RESULT_UNBIND_TENCENT as the result. Once
		// that result is delivered, the settings show the tencent default mark.
		Screens.tapInDialog(R.id.app_dialog_sure_layout);
		assertTrue(Screens.toast().contains("注销成功"));
		assertFalse(MFSnsUtil.isAuthorized(bind, 3));
		assertEquals("绑定", tencent.getText().toString());
		assertEquals(BindFragmentActivity.RESULT_UNBIND_TENCENT, shadowOf(bind).getResultCode());
		shadowOf(Screens.main.get()).receiveResult(request.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals(View.VISIBLE, view(R.id.app_setting_tencent_default).getVisibility());
	}

	@Test
	public void clearCacheAsksThenShowsTheSizeBeforeAndAfter() {
		// Puts a body of 1,100,000 bytes in store type 2 before the section opens. That is over
		// 1.0 M whether M means 10^6 or 2^20 bytes, so the size shown must parse to at least 1.0.
		// The entry expires after 3600 seconds.
		CacheManager.putCache(Interface.SERVER + "info/list/1", 2, 3600, new byte[1100000]);
		setup = Screens.openSection("baby-setting/");
		// The size text may be filled in after the section opens, so the test waits until it is
		// non-empty.
		AppTestRunner.waitFor("cache size", () -> text(R.id.textView_cache_num).length() > 0);
		String before = text(R.id.textView_cache_num);
		// The text read is also the assertion message, so a failure shows what was actually
		// displayed.
		assertTrue(before, before.endsWith("M") && Float.parseFloat(before.replace("M", "")) >= 1.0f);
		view(R.id.relativeLayout_cache).performClick();
		assertEquals("清理缓存", ((TextView) Screens.dialog().findViewById(R.id.app_dialog_title)).getText());
		Screens.tapInDialog(R.id.app_dialog_sure_layout);
		// The test waits because clearing may finish after the tap returns. The wait ends only
		// when the text reads exactly "0.0M".
		AppTestRunner.waitFor("cleared", () -> "0.0M".equals(text(R.id.textView_cache_num)));
		// The success message is read from the latest dialog's window, not from a toast.
		assertTrue(AppTestRunner.texts(Screens.dialog().getWindow().getDecorView()).contains("清除缓存成功"));
		// A null here means the row or its body file is gone, whatever its expiry.
		assertEquals(null, CacheManager.getCacheIgnoreExpire(Interface.SERVER + "info/list/1"));
	}

	@Test
	public void aboutUsAndAppRecommendationsShowTheirPagesAndLinksGoThroughURIUtils() {
		setup = Screens.openSection("baby-setting/");
		// tap returns the intent the row started, and that intent is used to build the activity by
		// hand.
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, tap(R.id.relativeLayout_about)).setup().get();
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.app_top_banner_centre_text)).getText());
		WebView page = ((PcGroupWebViewLayout) about.findViewById(R.id.about_us_webview)).getWebView();
		assertEquals(Interface.ABOUT_US + "?v1.0.1", shadowOf(page).getLastLoadedUrl());
		AppRecommendActivity apps = Robolectric.buildActivity(AppRecommendActivity.class, tap(R.id.relativeLayout_recommend)).setup().get();
		PcGroupWebView web = ((PcGroupWebViewLayout) apps.findViewById(R.id.app_recommend_webview_layout)).getWebView();
		// The recommendations arrive after setup, so the test waits until the web view holds
		// content.
		AppTestRunner.waitFor("recommendations", () -> web.getContent() != null);
		assertTrue(web.getContent().contains("宝宝相册"));
		// Captures the first href value in the page, that is, the text between the quotes.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(web.getContent());
		assertTrue(link.find());
		// Calls the page's WebViewClient directly, as a link tap would. The true result means the
		// client handled the URL itself, here by starting an ACTION_VIEW intent for the same
		// address.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
		Intent download = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(link.group(1), download.getDataString());
	}

	@Test
	public void pushSwitchIsSavedAndApplied() {
		setup = Screens.openSection("baby-setting/");
		NotificationManager nm = (NotificationManager) setup.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// The switch starts in the open state. One tap flips it to closed and saves that, so
		// getPushStatus reads false.
		assertEquals(View.VISIBLE, view(R.id.app_setting_notify_open).getVisibility());
		view(R.id.frameLayout_notify).performClick();
		assertEquals(View.VISIBLE, view(R.id.app_setting_notify_close).getVisibility());
		assertFalse(SettingSaveUtil.getPushStatus(setup.getActivity()));
		// Feeds a push payload to the service as if it had just arrived. While pushes are off, no
		// notification with id 100 may appear.
		JPushService.onNotificationReceive(setup.getActivity(), "\"type\":\"1\",\"content\":\"新政策发布\",\"push_id\":\"7\"");
		assertNull(shadowOf(nm).getNotification(100));
		// Pausing and resuming the main activity checks that the closed state survives a refresh
		// of the screen.
		Screens.main.pause().resume();
		assertEquals(View.VISIBLE, view(R.id.app_setting_notify_close).getVisibility());
		view(R.id.frameLayout_notify).performClick();
		assertTrue(SettingSaveUtil.getPushStatus(setup.getActivity()));
		// Once pushes are back on, the same payload must produce notification 100.
		JPushService.onNotificationReceive(setup.getActivity(), "\"type\":\"1\",\"content\":\"新政策发布\",\"push_id\":\"7\"");
		assertNotNull(shadowOf(nm).getNotification(100));
	}
}
