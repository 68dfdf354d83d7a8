/*
 * Tests of URIUtils link routing. The app's own scheme opens the article, post, event and policy
 * screens. Web links open the full-screen viewer, external viewers or the web view itself, and
 * tel: links ask before calling. The first test opens a page through dispatchByUrl, builds the
 * full-screen activity and then feeds links to its WebViewClient, checking each started intent and
 * that its target is registered. The other tests read orientation, names, ids, pages and event
 * addresses from links directly.
 */
package cn.com.vallavio.common.android.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.activity.PullScreenWebViewActivity;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.PullScreenWebView;
import cn.com.vallavio.common.android.event.EventContentActivity;
import cn.com.vallavio.common.android.information.article.InformationArticleActivity;
import cn.com.vallavio.common.android.information.article.InformationArticleStack;
import cn.com.vallavio.common.android.information.bbs.PostsActivity;
import cn.com.vallavio.common.android.policy.PolicyPushActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class URIUtilsTest {
	private static final String APP = "pcbabybrowser://";
	private final String page = Interface.SERVER + "event/page/1";

	@Before
	public void noArticleOpen() {
		// Clearing the article stack keeps article screens left from earlier tests from affecting
		// how article links are started.
		InformationArticleStack.getInstance().popAllActivityExceptOne(null);
	}

	/** A link tapped in the full-screen page: it must be handled, and the screen it opens is returned. */
	private static Intent tap(Activity screen, WebView web, String link) {
		// shouldOverrideUrlLoading must return true, which means the link was handled rather than
		// loaded in the page. The started intent may still be null.
		assertTrue(link, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> target, Intent opened) {
		assertEquals(target.getName(), opened.getComponent().getClassName());
		// resolveActivity finds the target only if it is declared in the manifest.
		assertNotNull("registered", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(opened, 0));
	}

	@Test
	public void eachLinkFormOpensItsScreenOrViewer() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(URIUtils.dispatchByUrl(host, null, page));
		Intent full = shadowOf(host).getNextStartedActivity();
		assertOpens(PullScreenWebViewActivity.class, full);
		PullScreenWebViewActivity screen = Robolectric.buildActivity(PullScreenWebViewActivity.class, full).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.information_ad_webview);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		Intent article = tap(screen, web, APP + "information-article/4205");
		assertOpens(InformationArticleActivity.class, article);
		assertEquals("4205", article.getStringExtra("push_id"));
		Intent paged = tap(screen, web, APP + "information-article/4205?pageNo=3");
		assertOpens(InformationArticleActivity.class, paged);
		assertEquals("4205", paged.getStringExtra("push_id"));
		assertEquals(3, paged.getIntExtra("pageNo", 0));
		Intent post = tap(screen, web, APP + "bbs-topic/3001");
		assertOpens(PostsActivity.class, post);
		assertEquals("3001", post.getStringExtra("push_id"));
		Intent event = tap(screen, web, APP + "baby-webview/?url=" + URLEncoder.encode(page + "?from=app", "UTF-8"));
		assertOpens(EventContentActivity.class, event);
		assertEquals(page + "?from=app", event.getStringExtra("push_url"));
		Intent policy = tap(screen, web, APP + "policy/110100");
		assertOpens(PolicyPushActivity.class, policy);
		assertEquals("110100", policy.getStringExtra("push_id"));

		Intent fullscreen = tap(screen, web, page + "?browser=fullscreen");
		assertOpens(PullScreenWebViewActivity.class, fullscreen);
		assertEquals(page + "?browser=fullscreen", ((PullScreenWebView.PullScreenParam) fullscreen.getSerializableExtra("adParam")).getAdUrl());
		// An apk, a file with an upper-case MP4 extension and a page marked with mopentype all go
		// to an external ACTION_VIEW with the link as data.
		for (String file : new String[] { Interface.SERVER + "app/baby.apk", Interface.SERVER + "video/1.MP4", page + "?mopentype=browserDirectlyOpen" }) {
			Intent view = tap(screen, web, file);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(file, view.getDataString());
		}
		// Another page on the same server starts nothing and is loaded into the web view instead.
		assertNull(tap(screen, web, Interface.SERVER + "event/page/2"));
		assertEquals(Interface.SERVER + "event/page/2", shadowOf(web).getLastLoadedUrl());

		// A tel: link starts nothing until the dialog's positive button is pressed. Idling then
		// lets the call intent go out.
		assertNull("asks first", tap(screen, web, "tel:4008001234"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认拨打电话:4008001234?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());

		// An unknown scheme is not handled, and the web view is left to deal with it.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "pcaction://unknown"));
	}

	@Test
	public void fullScreenLinkOpensWithAFragmentOrAnEmptyOrientation() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// orient is read even when a fragment follows it, and an empty value, with or without "#",
		// gives 0.
		assertTrue(URIUtils.dispatchByUrl(host, null, page + "?browser=fullscreen&orient=1#top"));
		assertEquals(1, ((PullScreenWebView.PullScreenParam) shadowOf(host).getNextStartedActivity().getSerializableExtra("adParam")).getOrient());
		assertTrue(URIUtils.dispatchByUrl(host, null, page + "?browser=fullscreen&orient="));
		assertEquals(0, ((PullScreenWebView.PullScreenParam) shadowOf(host).getNextStartedActivity().getSerializableExtra("adParam")).getOrient());
		assertTrue(URIUtils.dispatchByUrl(host, null, page + "?browser=fullscreen&orient=#"));
		assertEquals(0, ((PullScreenWebView.PullScreenParam) shadowOf(host).getNextStartedActivity().getSerializableExtra("adParam")).getOrient());
	}

	@Test
	public void keysIdsPagesAndEventAddressesAreReadFromTheLink() throws Exception {
		assertTrue(URIUtils.hasURI(APP + "baby-webview/?url=http://127.0.0.1/e/1"));
		assertEquals("活动内容", URIUtils.getURIName(APP + "baby-webview/?url=x"));
		assertEquals("bbs-topic", URIUtils.getProtocolName(APP + "bbs-topic/3001"));
		// A protocol name that isn't registered, and an http link, are both not app links.
		assertFalse(URIUtils.hasURI(APP + "user-login/"));
		assertFalse(URIUtils.hasURI("http://127.0.0.1/policy/1"));
		assertEquals("http://127.0.0.1/e/1", URIUtils.getIntent(APP + "baby-webview/?url=http://127.0.0.1/e/1",
				RuntimeEnvironment.getApplication()).getStringExtra("push_url"));
		// The encoded url parameter is decoded whole, so its own "&" does not cut it short.
		assertEquals("http://127.0.0.1/e/1?a=1&b=2", URIUtils.getWebviewIntent(APP + "baby-webview/?url="
				+ URLEncoder.encode("http://127.0.0.1/e/1?a=1&b=2", "UTF-8"), RuntimeEnvironment.getApplication()).getStringExtra("push_url"));
		// An empty url parameter yields no intent.
		assertNull(URIUtils.getWebviewIntent(APP + "baby-webview/?url=", RuntimeEnvironment.getApplication()));
		assertNull("no page without '?'", URIUtils.getArticleIntent(APP + "information-article/4205", RuntimeEnvironment.getApplication()));
		// pageNo is found even when another parameter comes before it.
		assertEquals(12, URIUtils.getArticleIntent(APP + "information-article/4205?p=1&pageNo=12", RuntimeEnvironment.getApplication())
				.getIntExtra("pageNo", 0));
	}
}
