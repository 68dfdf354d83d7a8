/*
 * Drives the events section end to end. openFirstEvent builds the main screen, taps the left
 * menu's "同城活动" entry and waits for an EventFragment with a view. It then checks the web view's
 * base URL and content, taps the first event link and returns the intent that the tap started. One
 * test checks that intent's target and extras. The other builds EventContentActivity from the same
 * intent, follows the page's login link and feeds a LoginActivity result back, then checks that
 * the page reloads with the user id appended.
 */
package cn.com.vallavio.common.android.event;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.widget.PcGroupWebView;
import cn.com.vallavio.common.android.common.widget.PcGroupWebViewLayout;
import cn.com.vallavio.common.android.information.News;
import cn.com.vallavio.common.android.information.bbs.Bbs;
import cn.com.vallavio.common.android.main.MainActivity;
import cn.com.vallavio.common.android.policy.Policy;
import cn.com.vallavio.common.android.setup.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class EventTest {

	/**
	 * Returns the first EventFragment whose view exists, or null while none has inflated yet,
	 * which is why it serves as a wait condition.
	 */
	static EventFragment shown(MainActivity main) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof EventFragment && f.getView() != null) {
				return (EventFragment) f;
			}
		}
		return null;
	}

	/** The events section opened from the left menu; its page's first event link tapped. */
	static Intent openFirstEvent() {
		// setup() runs the create, start and resume steps, so the menu list and its adapter exist
		// before it is searched.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) main.findViewById(R.id.app_navigation_menu_list);
		// getChildAt only returns rows that have been laid out, so the search waits until the list
		// has at least one child.
		AppTestRunner.waitFor("the left menu", () -> menu.getChildCount() > 0);
		for (int i = 0; i < menu.getCount(); i++) {
			// Child indexes count from the first visible row, hence the subtraction; the loop does
			// not stop at a match, so every matching row is clicked.
			View row = menu.getChildAt(i - menu.getFirstVisiblePosition());
			if (News.text(row).contains("同城活动")) {
				menu.performItemClick(row, i, menu.getItemIdAtPosition(i));
			}
		}
		AppTestRunner.waitFor("the events section", () -> shown(main) != null);
		View v = shown(main).getView();
		PcGroupWebView web = ((PcGroupWebViewLayout) v.findViewById(R.id.event_list_webview_layout)).getWebView();
		assertEquals("活动", News.text(v.findViewById(R.id.app_top_banner_centre_text)));
		// The page content arrives after the fragment shows, so the base URL and text are read
		// only once getContent() is non-null.
		AppTestRunner.waitFor("the events page", () -> web.getContent() != null);
		// The list page is loaded as data with a base URL, so it is the base URL that is checked,
		// not a loaded URL.
		assertEquals(Interface.EVENT_MAIN + "?", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(web.getContent().contains("同城二胎妈妈见面会"));
		// The link is looked up in the page by its scheme prefix, and the assertion requires the
		// tap to report it was handled.
		assertTrue(Bbs.tap(web, Bbs.link(web.getContent(), "pcbabybrowser://baby-webview/")));
		// Returns the next intent started from the main screen, or null if the tap started
		// nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void eventsListOpensEventDetail() {
		Intent detail = openFirstEvent();
		assertEquals(EventContentActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Interface.SERVER + "event/page/201", detail.getStringExtra("push_url"));
		assertEquals("同城二胎妈妈见面会", detail.getStringExtra("title"));
	}

	@Test
	public void eventDetailSignInFromPageReloadsWithUserId() throws Exception {
		Intent intent = openFirstEvent();
		String page = intent.getStringExtra("push_url");
		// The detail screen is built from the very intent the list produced, so its extras are the
		// ones checked in the first test.
		EventContentActivity a = Robolectric.buildActivity(EventContentActivity.class, intent).setup().get();
		PcGroupWebView web = ((PcGroupWebViewLayout) a.findViewById(R.id.event_content_webview_layout)).getWebView();
		assertEquals("活动详情", News.text(a.findViewById(R.id.app_top_banner_centre_text)));
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// The detail page is fetched separately to find its login link, because the web view only
		// records the URL it loaded.
		assertTrue(Bbs.tap(web, Bbs.link(Policy.fetch(page), "pcbabybrowser://user-login/")));
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The login screen is started for a result with request code 11; the result below is
		// delivered under that code.
		assertEquals(11, login.requestCode);
		// Sign-in state is set before the result arrives, so the reload depends on that state and
		// not on the result code.
		Bbs.signInOn(login.intent);
		// The result code is RESULT_CANCELED, yet the reload below still happens, which shows the
		// code is not what drives it.
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		// After sign-in the same page is loaded again with "?userId=1001" appended to its URL.
		assertEquals(page + "?userId=1001", shadowOf(web).getLastLoadedUrl());
		assertTrue(Policy.fetch(page + "?userId=1001").contains("二宝妈，欢迎报名参加"));
	}
}
