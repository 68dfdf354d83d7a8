/*
 * Tests the comment list screen that the article reader opens. fromReader opens an article, waits
 * for the comment settings and count, taps the count, and returns the intent this starts. The list
 * helpers unwrap the header adapter and shift positions by the pull header. The tests cover hot
 * and newest sections, floors, folded quotes, paging, order switching and deleted comments. They
 * also cover voting, replying and writing, including the refusals when settings are missing or the
 * forbidden time is on. The @Before step clears the shared static comment settings, so each test
 * begins without them.
 */
package cn.com.vallavio.common.android.information.article;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.model.CommentInfor;
import cn.com.vallavio.common.android.information.InformationHelper;
import cn.com.vallavio.common.android.information.News;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class InformatioinArticleCommentActivityTest {

	/** The intent the reader of that article gives when its comment count is tapped. */
	static Intent fromReader(String id) {
		InformationArticleActivity a = InformationArticleActivityTest.open(InformationArticleActivityTest.listIntent(id));
		// The count text stays empty until it loads, and the settings must be present, so both are
		// awaited before the tap.
		AppTestRunner.waitFor("the comment count", () -> InformationHelper.commentInfor != null
				&& !"".equals(((TextView) a.findViewById(R.id.information_message_nums)).getText().toString()));
		a.findViewById(R.id.information_messsage_layout).performClick();
		return News.started(a);
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.information_article_comment_list);
	}

	static BaseAdapter rows(Activity a) {
		return (BaseAdapter) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	static View row(Activity a, int i) {
		return rows(a).getView(i, null, list(a));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A tap on the comment at that row (the list's own pull header is position 0). */
	static void tapComment(Activity a, int i) {
		// The list's pull header takes position 0, so comment i is at position i + 1 while its id
		// stays i.
		list(a).performItemClick(null, i + 1, i);
	}

	private static InformatioinArticleCommentActivity openList() throws Exception {
		InformatioinArticleCommentActivity c = News.open(fromReader("1001"));
		AppTestRunner.waitFor("the comments", () -> rows(c).getCount() > 0);
		return c;
	}

	@Before
	public void noSettingsYet() {
		InformationHelper.commentInfor = null;
	}

	@Test
	public void hotAndNewestCommentsWithFloorsSortAndPages() throws Exception {
		InformatioinArticleCommentActivity c = openList();
		// The first two rows are the hot comments and the next five the newest, giving seven rows
		// on the first page.
		assertEquals("2 hot, then the 5 newest", 7, rows(c).getCount());
		assertEquals("最热评论", text(row(c, 0), R.id.information_article_comment_tag_text));
		assertEquals("1楼", text(row(c, 0), R.id.article_comment_floor));
		assertEquals("最新评论", text(row(c, 2), R.id.information_article_comment_tag_text));
		// The newest section starts at row 2 and counts floors down from 7.
		assertEquals("7楼", text(row(c, 2), R.id.article_comment_floor));
		View quoted = row(c, 3);
		assertEquals("6楼", text(quoted, R.id.article_comment_floor));
		View more = quoted.findViewById(R.id.comment_hide_click_layout);
		// Row 3, floor 6, quotes four earlier floors, which start folded behind a clickable view.
		assertNotNull("four quoted floors start folded", more);
		more.performClick();
		// Expanding removes the fold view from the row and shows the quoted text.
		assertNull(quoted.findViewById(R.id.comment_hide_click_layout));
		assertTrue(News.text(quoted.findViewById(R.id.article_comment_storeys)).contains("叶酸要吃多久？"));

		// The last adapter position is the list footer; clicking it loads the next page of
		// comments.
		View footer = list(c).getAdapter().getView(list(c).getCount() - 1, null, list(c));
		footer.performClick();
		// Page 2 adds two rows, ending with floor 1 at row 8, and the next footer tap adds
		// nothing.
		AppTestRunner.waitFor("page 2", () -> rows(c).getCount() == 9);
		assertEquals("1楼", text(row(c, 8), R.id.article_comment_floor));
		footer.performClick();
		AppTestRunner.idleFor(500);
		assertEquals("no page 3", 9, rows(c).getCount());

		c.findViewById(R.id.sequence_layout).performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.switch_view_right).getVisibility());
		// Switching the order refetches the list: the hot rows stay first and the next section now
		// begins at floor 1.
		AppTestRunner.waitFor("oldest first", () -> rows(c).getCount() == 7 && "1楼".equals(text(row(c, 2), R.id.article_comment_floor)));

		c.findViewById(R.id.app_back_layout).performClick();
		assertTrue(c.isFinishing());
	}

	@Test
	public void deletedCommentAndDeletedQuotedFloorAreLeftOut() throws Exception {
		InformatioinArticleCommentActivity c = News.open(fromReader("1004"));
		AppTestRunner.waitFor("the comments", () -> rows(c).getCount() > 0);
		// Article "1004" has a deleted comment and a deleted quoted floor, and both are left out,
		// leaving two rows.
		assertEquals(2, rows(c).getCount());
		assertEquals("打12345问问。", text(row(c, 0), R.id.article_comment_content));
		// With its quoted floor removed, the first row hides its quote block.
		assertEquals(View.GONE, row(c, 0).findViewById(R.id.article_comment_storeys).getVisibility());
		assertEquals("我们周一办好了。", text(row(c, 1), R.id.article_comment_content));
	}

	@Test
	public void voteReplyAndWrite() throws Exception {
		InformatioinArticleCommentActivity c = openList();
		// Tapping a comment shows the vote and reply bar for that comment.
		tapComment(c, 2);
		assertEquals(View.VISIBLE, c.findViewById(R.id.imformation_comment_support_replay_layout).getVisibility());
		String before = text(row(c, 2), R.id.article_comment_support);
		// The row shows the count followed by "顶", while the bar shows "顶(count)"; for example, a
		// row reading "5顶" gives "顶(5)".
		assertEquals("顶(" + before.replace("顶", "") + ")", text(c.getWindow().getDecorView(), R.id.information_article_comment_support_text));
		c.findViewById(R.id.information_article_comment_support_layout).performClick();
		AppTestRunner.waitFor("the vote", () -> "投票成功".equals(News.toast()));
		// A successful vote raises the row's count by one, so "5顶" would become "6顶".
		assertEquals((Integer.parseInt(before.replace("顶", "")) + 1) + "顶", text(row(c, 2), R.id.article_comment_support));
		tapComment(c, 2);
		c.findViewById(R.id.information_article_comment_support_layout).performClick();
		// A second vote on the same comment is refused with a toast.
		AppTestRunner.waitFor("the second vote", () -> "不能重复投票".equals(News.toast()));

		// Replying needs the comment settings, so their load is awaited first.
		AppTestRunner.waitFor("the comment settings", () -> InformationHelper.commentInfor != null);
		tapComment(c, 3);
		c.findViewById(R.id.information_article_comment_replay_layout).performClick();
		Intent reply = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(InformatioinArticleCommentWriteActivity.class.getName(), reply.getComponent().getClassName());
		// Replying to row 3 passes its floor, "6", and the write screen's title names that floor.
		assertEquals("6", reply.getStringExtra("replyFloor2"));
		assertEquals("回复6楼", ((TextView) News.open(reply).findViewById(R.id.app_page_tittle)).getText().toString());
		c.findViewById(R.id.imformation_comment_bottom_layout).performClick();
		Intent write = shadowOf(c).getNextStartedActivityForResult().intent;
		// The bottom bar writes a new comment, so it carries no reply floor, only the article
		// model.
		assertNull(write.getStringExtra("replyFloor2"));
		assertEquals("1001", ((cn.com.vallavio.common.android.common.model.ArticleModel) write.getSerializableExtra("articleModel")).getId());
	}

	@Test
	public void writingNeedsSettingsAndNoForbiddenTime() throws Exception {
		Intent intent = fromReader("1001");
		// The settings saved while opening the reader are cleared, and the network is cut during
		// setup so that they cannot load again.
		InformationHelper.commentInfor = null;
		News.offline(true);
		ActivityController<InformatioinArticleCommentActivity> ctl;
		try {
			ctl = Robolectric.buildActivity(InformatioinArticleCommentActivity.class, intent).setup();
			AppTestRunner.idleFor(500);
		} finally {
			News.offline(false);
		}
		ctl.get().findViewById(R.id.imformation_comment_bottom_layout).performClick();
		// Without settings, the write tap gives only an error toast.
		assertEquals("亲，系统出错了", News.toast());

		CommentInfor forbidden = new CommentInfor();
		// Settings with the forbidden-time flag set to "1" make writing refused.
		forbidden.setInForbidTime("1");
		InformationHelper.commentInfor = forbidden;
		InformatioinArticleCommentActivity c = News.open(intent);
		// Drains every screen queued earlier in this test, so the assertion below sees only what
		// this tap starts.
		while (shadowOf(c).getNextStartedActivityForResult() != null) {
			// screens started earlier in this test
		}
		c.findViewById(R.id.imformation_comment_bottom_layout).performClick();
		assertEquals("亲，该段时间不能评论", News.toast());
		// The forbidden-time refusal shows a toast and starts no write screen.
		assertNull(shadowOf(c).getNextStartedActivityForResult());
	}
}
