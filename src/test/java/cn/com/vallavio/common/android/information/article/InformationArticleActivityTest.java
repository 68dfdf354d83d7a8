/*
 * Exercises the article reader. The helpers open it with the extras a channel list item carries
 * and wait for the first page's HTML. They then read the page web view now on screen, find links
 * in its HTML, and feed it taps and pull gestures the way the web view client and a finger would.
 * Tests cover paging by pull and by the page list, a failed page turn, a page opened by address,
 * phone and encyclopedia links, favourites kept in the local database, sharing, and the route to
 * the comment list or straight to writing. The shared comment settings are reset before each test
 * because the reader fills them.
 */
package cn.com.vallavio.common.android.information.article;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.ArticleModel;
import cn.com.vallavio.common.android.common.utils.DataBaseUtil;
import cn.com.vallavio.common.android.common.widget.refreshweb.PullToPageWebView;
import cn.com.vallavio.common.android.information.InformationHelper;
import cn.com.vallavio.common.android.information.News;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class InformationArticleActivityTest {

	/** The extras the channel list gives a type 1 item. */
	public static Intent listIntent(String id) {
		// counterId 0 and type "1" mark an article item, and push_id carries the article id.
		Bundle b = new Bundle();
		b.putInt("counterId", 0);
		b.putString("push_id", id);
		b.putString("type", "1");
		b.putString("article_terminal", "资讯");
		return new Intent(RuntimeEnvironment.getApplication(), InformationArticleActivity.class).putExtras(b);
	}

	/** The reader opened as the list opens it, once its first page has come. */
	public static InformationArticleActivity open(Intent intent) {
		// setup runs the lifecycle through resume, but the page arrives later. The helper
		// therefore waits until the web view has been given HTML.
		InformationArticleActivity a = Robolectric.buildActivity(InformationArticleActivity.class, intent).setup().get();
		AppTestRunner.waitFor("the page", () -> html(a) != null);
		return a;
	}

	/** The page web view shown now (paging puts a new one in place). */
	public static WebView web(InformationArticleActivity a) {
		LinearLayout l = (LinearLayout) a.findViewById(R.id.information_article_layout);
		// Paging puts a new PullToPageWebView in the layout, so the last child is read each time
		// instead of keeping a reference to the first one.
		return ((PullToPageWebView) l.getChildAt(l.getChildCount() - 1)).getLoadableView();
	}

	public static String html(InformationArticleActivity a) {
		// Returns null until the web view has received HTML through loadDataWithBaseURL; open
		// relies on this to know the page has come.
		return shadowOf(web(a)).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web(a)).getLastLoadDataWithBaseURL().data;
	}

	/** The n-th link the page holds that starts with prefix. */
	public static String link(InformationArticleActivity a, String prefix, int n) {
		// The prefix is quoted so its dots and slashes match literally, and the capture stops at
		// the closing quote. For n = 1 the loop calls find twice and returns the second match,
		// failing if there are fewer.
		Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(html(a));
		for (int i = 0; i <= n; i++) {
			assertTrue("link " + prefix + " #" + n, m.find());
		}
		return m.group(1);
	}

	/** A tap on a link of the page, as the web view hands it to its client. */
	public static boolean tap(InformationArticleActivity a, String url) {
		// Returns true when the client handles the URL itself rather than letting the web view
		// load it.
		return shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), url);
	}

	static String text(InformationArticleActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger pulling the page web view up (next page) or down (previous page) and letting go. */
	static void pull(InformationArticleActivity a, boolean up) {
		LinearLayout l = (LinearLayout) a.findViewById(R.id.information_article_layout);
		PullToPageWebView v = (PullToPageWebView) l.getChildAt(l.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		// Pulling up starts at 900 and moves through 850 to 100, a drag of 800 px toward the top
		// that asks for the next page; pulling down mirrors it. Math.min keeps the UP event at
		// index 2, where the last MOVE ended.
		float[] ys = up ? new float[] { 900, 850, 100 } : new float[] { 100, 150, 900 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// All four events share one down time and are spaced 20 ms apart.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[Math.min(i, 2)], 0));
		}
	}

	@Before
	public void noSettingsYet() {
		InformationHelper.commentInfor = null;
	}

	@Test
	public void readerPagesThroughTheArticle() {
		InformationArticleActivity a = open(listIntent("1001"));
		assertTrue(html(a).contains("孕前三到六个月"));
		assertEquals("1/2", text(a, R.id.information_pagesnum_nums));
		// The comment count and the settings come after the page and are separate, so the test
		// waits for both before reading the limit.
		AppTestRunner.waitFor("comment count and settings", () -> "7".equals(text(a, R.id.information_message_nums))
				&& InformationHelper.commentInfor != null);
		assertEquals("200", InformationHelper.commentInfor.getContentLimit());
		// the page's answer to the call made on resume has somewhere to go
		assertNotNull(shadowOf(web(a)).getJavascriptInterface("webview"));

		pull(a, true);
		AppTestRunner.waitFor("page 2", () -> "2/2".equals(text(a, R.id.information_pagesnum_nums)));
		assertTrue(html(a).contains("提前三个月补充叶酸"));
		// On the last page a further pull changes nothing, so the counter stays at 2/2.
		pull(a, true);
		assertEquals("2/2", text(a, R.id.information_pagesnum_nums));
		pull(a, false);
		AppTestRunner.waitFor("page 1 again", () -> "1/2".equals(text(a, R.id.information_pagesnum_nums)));
		assertTrue(html(a).contains("孕前三到六个月"));

		// The page number opens a popup list of page titles. Item 1 is page 2, and picking it
		// loads that page.
		a.findViewById(R.id.information_pagesnum_layout).performClick();
		ListView pages = (ListView) News.window(R.id.information_article_pages_list);
		assertEquals("第2页：营养与作息", News.text(pages.getAdapter().getView(1, null, pages)));
		pages.performItemClick(null, 1, 1);
		AppTestRunner.waitFor("page 2 from the list", () -> html(a).contains("提前三个月补充叶酸"));
		assertEquals("2/2", text(a, R.id.information_pagesnum_nums));

		a.findViewById(R.id.app_top_banner_left_layout).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedPageTurnLeavesThePageAsItWas() {
		InformationArticleActivity a = open(listIntent("1001"));
		LinearLayout l = (LinearLayout) a.findViewById(R.id.information_article_layout);
		// The child count is taken before the failed turn so the test can show the turn left no
		// extra view behind.
		int views = l.getChildCount();
		News.clearToasts();
		// Going offline again only in finally keeps a failing wait from leaving later tests
		// without a network.
		News.offline(true);
		try {
			pull(a, true);
			AppTestRunner.waitFor("the failure", () -> News.toast() != null);
		} finally {
			News.offline(false);
		}
		assertEquals(views, l.getChildCount());
		assertTrue(html(a).contains("孕前三到六个月"));
		pull(a, true);
		AppTestRunner.waitFor("page 2", () -> "2/2".equals(text(a, R.id.information_pagesnum_nums)));
		// The count also stays the same after a successful turn, so a turn replaces the page view
		// rather than adding another one.
		assertEquals(views, l.getChildCount());
	}

	@Test
	public void pageWithoutArticleDataOpenedByItsAddressIsShown() {
		Bundle b = new Bundle();
		// URL_KEY with IS_BAIKE opens a page by its address alone, with no article id or list
		// extras.
		b.putString(InformationArticleActivity.URL_KEY, Interface.ABOUT_US);
		b.putBoolean(InformationArticleActivity.IS_BAIKE, true);
		InformationArticleActivity a = open(new Intent(RuntimeEnvironment.getApplication(), InformationArticleActivity.class).putExtras(b));
		assertEquals(View.VISIBLE, web(a).getVisibility());
		assertTrue(html(a).contains("关于我们"));
	}

	@Test
	public void phoneAndBaikeLinks() throws Exception {
		InformationArticleActivity a = open(listIntent("1001"));
		// The client handles pcaction tel links itself, returning true, and asks with a dialog
		// before calling.
		assertTrue(tap(a, link(a, "pcaction://webview_tel/", 0)));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认拨打电话:400-800-1234?", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is drained after the confirm so the call intent has been started before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = News.started(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-800-1234", call.getDataString());

		// The encyclopedia link starts another reader flagged IS_BAIKE. That reader has no page
		// counter layout, as the later null check shows.
		tap(a, link(a, "http://baike.site.example", 0));
		Intent baike = News.started(a);
		assertTrue(baike.getBooleanExtra(InformationArticleActivity.IS_BAIKE, false));
		InformationArticleActivity b = open(baike);
		assertTrue(html(b).contains("优生四项"));
		assertNull(b.findViewById(R.id.information_pagesnum_layout));
	}

	@Test
	public void favouriteOnAndOff() {
		InformationArticleActivity a = open(listIntent("1001"));
		a.findViewById(R.id.collect_imageview).performClick();
		assertEquals("收藏成功", News.toast());
		Cursor c = Env.dbHelper.getReadableDatabase().rawQuery(
				"SELECT collect_type, collect_title FROM user_collect_table WHERE collect_id = ?", new String[] { "1001" });
		assertTrue(c.moveToFirst());
		// The favourite row is keyed by the article id and stores collect type 4 and the bracketed
		// title.
		assertEquals(4, c.getInt(0));
		assertEquals("[政策]二孩政策下的备孕清单", c.getString(1));
		c.close();

		// A second reader for the same article finds the stored favourite and shows the filled
		// icon. Tapping it then deletes the row.
		InformationArticleActivity again = open(listIntent("1001"));
		ImageView icon = (ImageView) again.findViewById(R.id.collect_imageview);
		assertEquals(R.drawable.app_collection_have, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		assertEquals("取消收藏", News.toast());
		assertFalse(DataBaseUtil.isExistInDB("user_collect_table", "collect_id", "1001"));
	}

	@Test
	public void favouriteNeedsTheLoadedArticleAndFailureOffersReload() {
		// Article 9999 fails to load, so the screen is built directly; open would wait for page
		// HTML that never comes.
		InformationArticleActivity a = Robolectric.buildActivity(InformationArticleActivity.class, listIntent("9999")).setup().get();
		View failed = a.findViewById(R.id.app_exception_layout);
		AppTestRunner.waitFor("the failure", () -> failed.getVisibility() == View.VISIBLE);
		a.findViewById(R.id.collect_imageview).performClick();
		assertEquals("无法收藏", News.toast());
		// Tapping the failure view retries: the progress shows at once, and the same failure
		// returns.
		failed.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.article_loading_progress).getVisibility());
		AppTestRunner.waitFor("the failure again", () -> failed.getVisibility() == View.VISIBLE);
	}

	@Test
	public void shareGoesToTheShareService() {
		InformationArticleActivity a = open(listIntent("1001"));
		assertEquals("分享", text(a, R.id.app_top_banner_right_text));
		a.findViewById(R.id.app_top_banner_right_layout).performClick();
		// The share service logs under this tag. Its first entry holds the title in 《》 and the
		// article's address.
		assertEquals("share (stand-in, not sent): 《二孩政策下的备孕清单》 http://www.site.example/news/1001.html",
				ShadowLog.getLogsForTag("MFSnsService").get(0).msg);
	}

	@Test
	public void toCommentsOrStraightToWriting() {
		InformationArticleActivity a = open(listIntent("1001"));
		// With comments, the bar opens the comment list and passes the ArticleModel. Waiting for
		// the count first makes sure the reader knows that comments exist.
		AppTestRunner.waitFor("comment count", () -> "7".equals(text(a, R.id.information_message_nums)));
		a.findViewById(R.id.information_messsage_layout).performClick();
		Intent list = News.started(a);
		assertEquals(InformatioinArticleCommentActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("1001", ((ArticleModel) list.getSerializableExtra("articleModel")).getId());

		InformationArticleActivity none = open(listIntent("1002"));
		// With no comments the label reads 抢沙发, and the same tap opens the writing screen
		// directly.
		AppTestRunner.waitFor("no comments yet", () -> "抢沙发".equals(text(none, R.id.information_message_nums)));
		none.findViewById(R.id.information_messsage_layout).performClick();
		Intent write = News.started(none);
		assertEquals(InformatioinArticleCommentWriteActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("高龄备孕要注意什么", ((ArticleModel) write.getSerializableExtra("articleModel")).getTitle());
	}
}
