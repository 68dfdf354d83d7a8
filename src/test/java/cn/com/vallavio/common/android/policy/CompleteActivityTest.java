/*
 * Opens CompleteActivity with a page URL and title, then taps the page's commit-message link by
 * fetching the loaded page from the content server and handing the link to the web view client.
 * For a report the server holds, the dialog says the submission succeeded and the screen finishes.
 * For an unknown feedback id it says the submission failed and the screen stays open.
 */
package cn.com.vallavio.common.android.policy;

import android.content.Intent;
import android.webkit.WebView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.widget.PcGroupWebViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static cn.com.vallavio.common.android.policy.Policy.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 completing personal info: the page's commit-message link answers 1 (done, page closes) or 0 (failed). */
@RunWith(AppTestRunner.class)
public class CompleteActivityTest {

	private CompleteActivity open(String url) {
		Intent i = new Intent(app(), CompleteActivity.class).putExtra("url", url).putExtra("title", "完善个人信息");
		return Robolectric.buildActivity(CompleteActivity.class, i).setup().get();
	}

	private static WebView web(CompleteActivity c) {
		return ((PcGroupWebViewLayout) c.findViewById(R.id.procedeure_detail_webview)).getWebView();
	}

	@Test
	public void commitOfOwnReportSucceedsAndCloses() throws Exception {
		// a report of account 1002 kept by the server
		String report = fetch(Interface.SERVER + "policy/alone?accountId=1002&areaId=110100&date=2015-01-01");
		// The report's feedbackids go into the page URL, so the commit refers to a report that
		// really exists.
		String ids = new org.json.JSONObject(report).getString("feedbackids");
		CompleteActivity c = open(Config.getUrl("policy-complete") + "accountId=1002&feedbackids=" + ids);
		WebView web = web(c);
		// The shadow web view only records the loaded URL, so the page is fetched separately to
		// find its link.
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(tapLink(web, fetch(url), "commit-message"));
		assertTrue(dialogText().contains("提交成功"));
		// Idles 500 ms so a delayed close has run before isFinishing is checked.
		AppTestRunner.idleFor(500);
		assertTrue(c.isFinishing());
	}

	@Test
	public void commitOfUnknownReportFails() throws Exception {
		// Feedback id 99999 is one the server does not hold, so the commit must fail.
		CompleteActivity c = open(Config.getUrl("policy-complete") + "accountId=1002&feedbackids=99999");
		WebView web = web(c);
		assertTrue(tapLink(web, fetch(shadowOf(web).getLastLoadedUrl()), "commit-message"));
		assertTrue(dialogText().contains("提交失败"));
		AppTestRunner.idleFor(500);
		assertFalse(c.isFinishing());
	}
}
