/*
 * Drives the post screen under Robolectric, from opening a post by id through reading its pages,
 * favouriting it, replying and sharing. The Bbs helpers open a post, read the web view's HTML, tap
 * its pcaction links and read toasts. This class adds a label reader, reflective access to the
 * activity's mPostsHelper and a blocking query of the server's collect id. Tests that favourite
 * sign in first and only then open the screen whose collect id they await. Each test expects posts
 * 3001 to 3003 to hold the pages, floors and photos its assertions name.
 */
package cn.com.vallavio.common.android.information.bbs;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.Posts;
import cn.com.vallavio.common.android.common.service.collect.CollectListener;
import cn.com.vallavio.common.android.common.service.collect.CollectService4Network;
import cn.com.vallavio.common.android.common.utils.DataBaseUtil;
import cn.com.vallavio.common.android.information.ImageShowActivity;
import cn.com.vallavio.common.android.setup.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import static cn.com.vallavio.common.android.information.bbs.Bbs.html;
import static cn.com.vallavio.common.android.information.bbs.Bbs.link;
import static cn.com.vallavio.common.android.information.bbs.Bbs.openPost;
import static cn.com.vallavio.common.android.information.bbs.Bbs.tap;
import static cn.com.vallavio.common.android.information.bbs.Bbs.toast;
import static cn.com.vallavio.common.android.information.bbs.Bbs.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PostsActivityTest {

	/**
	 * Reads the shown text of the view with this id, which must be a TextView or the cast throws.
	 */
	static String label(PostsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void readPostPageJumpModeratorSwitchAndPhotos() {
		PostsActivity a = openPost("3001");
		WebView w = webView(a);
		String page1 = html(w);
		// Which page is shown is told by its content: one phrase appears only on page 1 and the
		// other only on page 2.
		assertTrue(page1.contains("二宝妈妈们都几岁要的") && page1.contains("三十二岁") && !page1.contains("三十八岁"));
		assertEquals("1", label(a, R.id.currentPageTxt));
		assertEquals("2", label(a, R.id.totalPageTxt));
		// Opening a post must write a read-history row with read_type 1, keyed by the post id and
		// holding its title; an empty cursor means nothing was recorded.
		Cursor c = Env.dbHelper.getReadableDatabase().rawQuery(
				"SELECT read_title FROM read_history_table WHERE read_type = 1 AND read_id = ?", new String[] { "3001" });
		assertTrue("read mark", c.moveToFirst());
		assertEquals("【讨论】二宝妈妈们都几岁要的？", c.getString(0));
		c.close();

		// jump to page 2 from the page menu
		a.findViewById(R.id.currentPageLayout).performClick();
		// The page menu is a PopupWindow, and the shadow application's latest popup is the one the
		// click just opened.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView pages = (ListView) pop.getContentView().findViewById(R.id.pageNumListView);
		// One row per page, so the count matches the total of 2 shown in totalPageTxt.
		assertEquals(2, pages.getAdapter().getCount());
		// Position 1 is zero-based, so this picks page 2.
		pages.performItemClick(null, 1, 1);
		// Pages load asynchronously; waitForPage blocks until the requested page is up before the
		// HTML is read.
		Bbs.waitForPage(a, 2);
		assertTrue(html(w).contains("三十八岁") && !html(w).contains("三十二岁"));
		assertEquals("2", label(a, R.id.currentPageTxt));

		// the switch, shown once the post has loaded, keeps to the moderator's floors
		View sw = a.findViewById(R.id.switch_layout);
		// The visibility is set on the switch's parent layout, not on the switch itself.
		assertEquals(View.VISIBLE, ((View) sw.getParent()).getVisibility());
		sw.performClick();
		Bbs.waitForPage(a, 1);
		// The first click keeps only the moderator's floors, so another poster's floor drops out
		// and the page total falls from 2 to 1.
		assertTrue(html(w).contains("谢谢大家分享") && !html(w).contains("乐乐妈"));
		assertEquals("1", label(a, R.id.totalPageTxt));
		// A second click turns the filter off, and the other poster's floor is back.
		sw.performClick();
		Bbs.waitForPage(a, 1);
		assertTrue(html(w).contains("乐乐妈"));

		// a photo of the post opens the photo viewer at that photo
		a.findViewById(R.id.currentPageLayout).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pageNumListView))
				.performItemClick(null, 1, 1);
		// Returns to page 2 because the photo link is on that page.
		Bbs.waitForPage(a, 2);
		// tap reports whether the web view client handled the link; false means the pcaction URL
		// was not taken over.
		assertTrue(tap(w, link(html(w), "pcaction://big-photo")));
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), viewer.getComponent().getClassName());
		// The tapped photo is first in the list (pos 0), and the list carries both photos of the
		// page.
		assertEquals(0, viewer.getIntExtra("pos", -1));
		assertEquals(2, viewer.getStringArrayListExtra("images").size());
		assertTrue(viewer.getStringArrayListExtra("images").get(1).endsWith("/bbs/img/seed-3.png"));
		assertEquals("论坛-帖子文章插图大图模式", viewer.getStringExtra("mofang"));
	}

	/**
	 * Reads the private mPostsHelper field by reflection; a renamed or removed field fails as an
	 * AssertionError rather than a null.
	 */
	static Posts helper(PostsActivity a) {
		try {
			Field f = PostsActivity.class.getDeclaredField("mPostsHelper");
			f.setAccessible(true);
			return (Posts) f.get(a);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The server's collect id of the post for the signed-in user, asked through the app's collect service. */
	static int serverCollectId(PostsActivity a, String postId) {
		// 0 means no answer yet: the wait below ends on any other value, so it relies on the
		// listener never reporting 0.
		AtomicInteger id = new AtomicInteger(0);
		CollectService4Network.isCollected(a, null, postId, new CollectListener() {
			@Override
			public void getCollectedId(int collectId) {
				id.set(collectId);
			}
		});
		AppTestRunner.waitFor("the collect check", () -> id.get() != 0);
		return id.get();
	}

	@Test
	public void favouriteOnAndOffLocallyAndOnServer() throws Exception {
		// Signs in on one screen and opens a fresh one, so the new screen's collect check runs
		// signed in.
		Bbs.signIn(openPost("3002"));
		PostsActivity a = openPost("3002");
		// "-1" is the not-collected value; waiting for it means the screen's own check has
		// finished before the first tap.
		AppTestRunner.waitFor("the collect id", () -> "-1".equals(helper(a).getCollectId()));

		// The first tap favourites: the toast, a local row in user_collect_table, and then a
		// server id in place of "-1".
		a.findViewById(R.id.collection_imageview).performClick();
		assertEquals("收藏成功", toast());
		assertTrue(DataBaseUtil.isExistInDB("user_collect_table", "collect_id", "3002"));
		AppTestRunner.waitFor("the server favourite", () -> !"-1".equals(helper(a).getCollectId()));
		int id = serverCollectId(a, "3002");
		// The id the screen keeps must match what the server reports for the same post.
		assertEquals(String.valueOf(id), helper(a).getCollectId());

		// The second tap reverses all three: toast, local row and server entry, which reads back
		// as -1.
		a.findViewById(R.id.collection_imageview).performClick();
		assertEquals("取消收藏", toast());
		assertFalse(DataBaseUtil.isExistInDB("user_collect_table", "collect_id", "3002"));
		AppTestRunner.waitFor("the server favourite removed", () -> "-1".equals(helper(a).getCollectId()));
		assertEquals(-1, serverCollectId(a, "3002"));
	}

	@Test
	public void aCollectCheckAnsweredWithAPageCountsAsNotCollected() {
		PostsActivity a = openPost("3002");
		// CHECK_COLLECTED is a static address shared by every test, so it is saved here and
		// restored in finally even if the assertion fails.
		String check = Interface.CHECK_COLLECTED;
		Interface.CHECK_COLLECTED = Interface.ABOUT_US; // a page, not a collect id
		try {
			// An answer that is not a collect id must read as not collected (-1) rather than fail
			// or hang.
			assertEquals(-1, serverCollectId(a, "3002"));
		} finally {
			Interface.CHECK_COLLECTED = check;
		}
	}

	@Test
	public void favouriteAfterSigningInOnTheSameScreenReachesTheServer() {
		// postScreen hands back the controller so the test can drive the screen's lifecycle.
		ActivityController<PostsActivity> screen = Bbs.postScreen("3003");
		PostsActivity a = screen.get();
		// A signed-out reply opens the login screen; signInOn signs in there, as a user would
		// before coming back.
		a.findViewById(R.id.replyBtnLayout).performClick();
		Bbs.signInOn(shadowOf(a).getNextStartedActivity());
		// Stopping and restarting the screen lets it see the new sign-in on resume, so the
		// favourite must then go to the server, not stay local.
		screen.pause().stop().restart().start().resume();
		AppTestRunner.waitFor("the collect id", () -> "-1".equals(helper(a).getCollectId()));
		a.findViewById(R.id.collection_imageview).performClick();
		AppTestRunner.waitFor("the server favourite", () -> !"-1".equals(helper(a).getCollectId()));
		assertEquals(String.valueOf(serverCollectId(a, "3003")), helper(a).getCollectId());
		a.findViewById(R.id.collection_imageview).performClick();
		AppTestRunner.waitFor("the server favourite removed", () -> "-1".equals(helper(a).getCollectId()));
		assertEquals(-1, serverCollectId(a, "3003"));
	}

	@Test
	public void aSentReplyShowsWhenThePostIsShownAgain() {
		ActivityController<PostsActivity> screen = Bbs.postScreen("3002");
		Bbs.signIn(screen.get());
		screen.get().findViewById(R.id.replyBtnLayout).performClick();
		// Builds the reply screen from the exact intent the post screen started, as the system
		// would.
		PostActivity write = Robolectric.buildActivity(PostActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup().get();
		((EditText) write.findViewById(R.id.contentEt)).setText("我们家也是这样吃的");
		write.findViewById(R.id.sendBtnLayout).performClick();
		// The send is asynchronous; the success toast marks it done.
		AppTestRunner.waitFor("the reply to be sent", () -> "发表成功".equals(toast()));
		// Coming back to the post screen must reload the post so the new reply shows.
		screen.pause().stop().restart().start().resume();
		AppTestRunner.waitFor("the reply on going back", () -> html(webView(screen.get())).contains("我们家也是这样吃的"));
		// A freshly opened screen also shows the reply, so it was stored by the server and not
		// only drawn on the old screen.
		assertTrue(html(webView(openPost("3002"))).contains("我们家也是这样吃的"));
	}

	@Test
	public void shareCountsOnSuccess() throws Exception {
		// Takes the share counter before the tap and waits for it to rise by exactly one.
		int before = Bbs.counted(Config.SHARE);
		PostsActivity a = openPost("3003");
		a.findViewById(R.id.shareBtn).performClick();
		AppTestRunner.waitFor("the share counter", () -> Bbs.counted(Config.SHARE) == before + 1);
	}

	@Test
	public void replyToPostAndFloorSignedOutThenIn() {
		PostsActivity a = openPost("3001");
		a.findViewById(R.id.replyBtnLayout).performClick();
		// Signed out, a reply starts LoginActivity with PostActivity as the target class and the
		// reply extras in a bundle; sendType 1 is a reply to the post.
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(PostActivity.class, login.getSerializableExtra("class"));
		assertEquals(1, login.getBundleExtra("bundle").getInt("sendType"));
		assertEquals("3001", login.getBundleExtra("bundle").getString("postsId"));
		// After sign-in, the login screen starts PostActivity with the bundle's extras carried as
		// plain intent extras.
		Intent afterLogin = shadowOf(Bbs.signInOn(login)).getNextStartedActivity();
		assertEquals(PostActivity.class.getName(), afterLogin.getComponent().getClassName());
		assertEquals("3001", afterLogin.getStringExtra("postsId"));
		assertEquals(1, afterLogin.getIntExtra("sendType", 0));

		// Signed in now, the reply button goes straight to PostActivity and passes the post title.
		a.findViewById(R.id.replyBtnLayout).performClick();
		Intent reply = shadowOf(a).getNextStartedActivity();
		assertEquals(PostActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("【讨论】二宝妈妈们都几岁要的？", reply.getStringExtra("postsTitle"));

		// The first reply link of the page belongs to floor 1: sendType 2, floor id 3001001 and
		// floor number "1".
		String floorLink = link(html(webView(a)), "pcaction://reply");
		assertTrue(tap(webView(a), floorLink));
		Intent floor = shadowOf(a).getNextStartedActivity();
		assertEquals(PostActivity.class.getName(), floor.getComponent().getClassName());
		assertEquals(2, floor.getIntExtra("sendType", 0));
		assertEquals("3001001", floor.getStringExtra("floorId"));
		assertEquals("1", floor.getStringExtra("floorNum"));
		assertNotNull(floor.getStringExtra("postsTitle"));
	}

	@Test
	public void floorIdIsTheLastValueBeforeTheLastAmpersand() {
		PostsActivity a = openPost("3001");
		// From "tid=3001&floorId=3001006&floorNum=6" the screen takes floorId 3001006, floorNum 6
		// and post id 3001.
		assertTrue(tap(webView(a), "pcaction://reply?tid=3001&floorId=3001006&floorNum=6"));
		// The test is signed out, so the extras sit in the bundle of the login intent.
		android.os.Bundle floor = shadowOf(a).getNextStartedActivity().getBundleExtra("bundle"); // signed out: via login
		assertEquals("3001006", floor.getString("floorId"));
		assertEquals("6", floor.getString("floorNum"));
		assertEquals("3001", floor.getString("postsId"));
	}

	@Test
	public void replyWithoutTopicsGivesNoPosts() throws Exception {
		// A status of -1 with no topics must give an empty list rather than null or an exception.
		assertEquals(0, BBSService.getPosts4Json(new org.json.JSONObject("{\"status\":-1}")).size());
	}
}
