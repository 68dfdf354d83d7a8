/*
 * Drives the article reader's comment-writing screen through Robolectric. Each test reaches the
 * screen the way the reader does (writer), types into the comment field and presses submit (send),
 * then waits on toasts and on the activity's result and finishing state. The first test sends
 * anonymously with an emoticon, then signs in and checks that the comment list shows both comments
 * with the newest on top. The second test shows the order of the submit checks. The third covers
 * the sync toggles and sending when the shared comment settings are missing or lack article data.
 */
package cn.com.vallavio.common.android.information.article;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.model.CommentInfor;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.vallavio.common.android.information.InformationHelper;
import cn.com.vallavio.common.android.information.News;
import cn.com.vallavio.common.android.setup.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static cn.com.vallavio.common.android.information.article.InformatioinArticleCommentActivityTest.row;
import static cn.com.vallavio.common.android.information.article.InformatioinArticleCommentActivityTest.rows;
import static cn.com.vallavio.common.android.information.article.InformatioinArticleCommentActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class InformatioinArticleCommentWriteActivityTest {

	/**
	 * The comment settings and the city are static, so they outlive any activity. Clearing them
	 * keeps a test from inheriting what an earlier reader loaded.
	 */
	@Before
	public void anonymousReader() {
		InformationHelper.commentInfor = null;
		Env.LOCATION_CITY = null;
	}

	/** The writing screen opened from the reader of an article without comments. */
	private static InformatioinArticleCommentWriteActivity writer(String id) throws Exception {
		// fromReader gives the intent the reader starts for an article with no comments. The
		// assertion proves that intent goes straight to the writing screen rather than to the
		// list.
		Intent write = InformatioinArticleCommentActivityTest.fromReader(id);
		assertEquals(InformatioinArticleCommentWriteActivity.class.getName(), write.getComponent().getClassName());
		return News.open(write);
	}

	/**
	 * append adds to whatever the field already holds. A second send on the same screen submits
	 * the old text plus the new unless the field was cleared first.
	 */
	private static void send(InformatioinArticleCommentWriteActivity w, String text) {
		((EditText) w.findViewById(R.id.information_write_comment_eidt)).append(text);
		w.findViewById(R.id.information_article_comment_submit).performClick();
	}

	/**
	 * Reads back the drawable resource id the ImageView was created from, so icon changes can be
	 * compared with R.drawable constants.
	 */
	private static int icon(InformatioinArticleCommentWriteActivity w, int id) {
		return shadowOf(((ImageView) w.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void writeWithEmoticonAnonymouslyAndSignedInThenTheListShowsIt() throws Exception {
		InformatioinArticleCommentWriteActivity w = writer("1005");
		assertEquals("评论", ((TextView) w.findViewById(R.id.app_page_tittle)).getText().toString());
		assertEquals("太平洋网友", ((TextView) w.findViewById(R.id.comment_user_name_text)).getText().toString());
		// Tapping the name row while signed out starts the login screen. The test only checks that
		// intent and stays anonymous.
		w.findViewById(R.id.sequence_layout).performClick();
		assertEquals(LoginActivity.class.getName(), News.started(w).getComponent().getClassName());
		View root = w.findViewById(R.id.comment_write_root_layout);
		// Shrinking the root by 300 px and then restoring it acts like a soft keyboard opening and
		// closing. The input toggle pressed in between is expected to give the keyboard's height,
		// 300, to the emoticon panel.
		int width = root.getWidth(), height = root.getHeight();
		root.layout(0, 0, width, height - 300);
		w.findViewById(R.id.comment_change_input_method).performClick();
		root.layout(0, 0, width, height);
		// Layout changes reach the screen through posted work, so the main looper is drained
		// before the panel height is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the keyboard's place goes to the emoticons", 300, w.findViewById(R.id.information_comment_face_view_layout).getLayoutParams().height);
		assertEquals(View.VISIBLE, w.findViewById(R.id.information_comment_face_view_layout).getVisibility());
		assertEquals(R.drawable.information_article_comment_write_jianpan_img, icon(w, R.id.comment_change_input_method));
		GridView faces = (GridView) w.findViewById(R.id.expression_gridview);
		// The first of the ten emoticons inserts a code that the list later shows as {201} before
		// the typed text.
		assertEquals(10, faces.getAdapter().getCount());
		faces.performItemClick(null, 0, 0);
		send(w, "写得好");
		AppTestRunner.waitFor("the answer", () -> "评论成功".equals(News.toast()));
		// Result code 1 together with finishing is what the caller receives after a sent comment.
		assertEquals(1, shadowOf(w).getResultCode());
		assertTrue(w.isFinishing());

		// Both callbacks ignore the outcome; the wait on isLogin below is what proves the sign-in.
		AccountUtils.login(w, "erbaoma", "123456", new AccountUtils.LoginResult() {
			public void onSuccess(cn.com.vallavio.common.android.common.model.Account account) {
			}

			public void onFailure(int code, String errorMsg) {
			}
		});
		AppTestRunner.waitFor("signing in", () -> AccountUtils.isLogin(w));
		InformatioinArticleCommentActivity list = News.open(InformatioinArticleCommentActivityTest.fromReader("1005"));
		AppTestRunner.waitFor("the list", () -> rows(list).getCount() == 1);
		assertEquals("{201}写得好", text(row(list, 0), R.id.article_comment_content));
		assertEquals("太平洋网友", text(row(list, 0), R.id.article_comment_nickname));
		list.findViewById(R.id.imformation_comment_bottom_layout).performClick();
		// The list starts the writer for a result. Opening that intent gives a writer that now
		// shows the signed-in name and the right-hand switch.
		InformatioinArticleCommentWriteActivity signed = News.open(shadowOf(list).getNextStartedActivityForResult().intent);
		assertEquals("erbaoma", ((TextView) signed.findViewById(R.id.comment_user_name_text)).getText().toString());
		assertEquals(View.VISIBLE, signed.findViewById(R.id.switch_view_right).getVisibility());
		// Old toasts are cleared so the wait below can only match the second success.
		News.clearToasts();
		send(signed, "实名来一条");
		AppTestRunner.waitFor("the answer", () -> "评论成功".equals(News.toast()));
		// Hands the writer's result back to the list as the system would. The list then reloads,
		// and row 0 is the newest comment.
		shadowOf(list).receiveResult(signed.getIntent(), shadowOf(signed).getResultCode(), null);
		AppTestRunner.waitFor("the list again", () -> rows(list).getCount() == 2);
		assertEquals("erbaoma", text(row(list, 0), R.id.article_comment_nickname));
	}

	@Test
	public void checksInTheirOrder() throws Exception {
		InformatioinArticleCommentWriteActivity w = writer("1006");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, even blank text gets the network failure. This shows the network
		// check runs before the empty-text check.
		shadowOf(cm).setActiveNetworkInfo(null);
		send(w, "  ");
		assertEquals("no network comes before the empty text", w.getString(R.string.hit_network_failure), News.toast());
		shadowOf(cm).setActiveNetworkInfo(network);
		// The two blanks are still in the field. With the network back, the same press reports
		// empty content, so whitespace alone counts as empty.
		w.findViewById(R.id.information_article_comment_submit).performClick();
		assertEquals("亲，评论内容不能为空哦", News.toast());
		// Appended after the two blanks, these 201 characters exceed the 200 limit whether or not
		// the blanks are counted.
		StringBuilder tooLong = new StringBuilder();
		for (int i = 0; i < 201; i++) {
			tooLong.append('长');
		}
		send(w, tooLong.toString());
		assertEquals("评论内容长度不能超过200！", News.toast());
		((EditText) w.findViewById(R.id.information_write_comment_eidt)).setText("");
		send(w, "第一条");
		// Pressing again before the answer arrives shows the sending notice. The wait then sees
		// the first send succeed.
		w.findViewById(R.id.information_article_comment_submit).performClick();
		assertEquals("正在发送...", News.toast());
		AppTestRunner.waitFor("the answer", () -> "评论成功".equals(News.toast()));
	}

	@Test
	public void sendsWhenTheSettingsNeverCameAndSyncTogglesFollowSignIn() throws Exception {
		InformatioinArticleCommentWriteActivity w = writer("1007");
		// The first tap binds the microblog sync and shows its signed-in icon; a second tap
		// switches it back to the signed-out icon.
		w.findViewById(R.id.comment_synchro_to_qq_weibo_layout).performClick();
		assertEquals("登录成功，已绑定分享到腾讯微博", News.toast());
		assertEquals(R.drawable.app_synchro_to_tencent_weibo_login, icon(w, R.id.comment_synchro_to_qq_weibo_img));
		w.findViewById(R.id.comment_synchro_to_qq_weibo_layout).performClick();
		assertEquals(R.drawable.app_synchro_to_tencent_weibo_unlogin, icon(w, R.id.comment_synchro_to_qq_weibo_img));
		w.findViewById(R.id.comment_synchro_to_tencent_qzone_layout).performClick();
		assertEquals("登录成功，已绑定分享到QQ空间", News.toast());

		// Dropping the settings before reopening shows two things: the writer still sends when the
		// settings never arrived, and the QQ zone choice made on the first screen carries over.
		InformationHelper.commentInfor = null;
		InformatioinArticleCommentWriteActivity again = News.open(new Intent(w.getIntent()));
		assertEquals("the chosen QQ zone shows on a new screen", R.drawable.app_synchro_to_tencent_qzone_login,
				icon(again, R.id.comment_synchro_to_tencent_qzone_img));
		send(again, "没有评论设置也能发");
		AppTestRunner.waitFor("the answer", () -> "评论成功".equals(News.toast()));
		assertTrue(again.isFinishing());
		CommentInfor noArticle = new CommentInfor(); // as a reader of a page without article data leaves it
		// Only the content limit is set, so the writer must cope with shared settings that carry
		// no article.
		noArticle.setContentLimit("200");
		InformationHelper.commentInfor = noArticle;
		InformatioinArticleCommentWriteActivity third = News.open(new Intent(w.getIntent()));
		News.clearToasts();
		send(third, "共享设置里没有文章也能发");
		AppTestRunner.waitFor("the answer", () -> "评论成功".equals(News.toast()));
		assertTrue(third.isFinishing());
		// The first writer never sent anything, so it stays open until its back button is pressed.
		// The 300 ms idle lets the posted close run before the check.
		assertFalse(w.isFinishing());
		w.findViewById(R.id.app_back_layout).performClick();
		AppTestRunner.idleFor(300);
		assertTrue(w.isFinishing());
	}
}
