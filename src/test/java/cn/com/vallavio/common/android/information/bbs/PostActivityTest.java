/*
 * Tests the forum write screen, both as a reply to a floor and as a new post. The helpers open the
 * screen with the extras its callers pass and send a title and content. They also add a photo by
 * walking the photo dialog, the camera or album result and the crop screen in the order the screen
 * expects. The tests check that a reply uploads its photo and then appears in the post, the order
 * of the send checks, a failed reply, and the confirm asked before leaving with text. Outcomes are
 * read from toasts, from the post screen and from the server through Policy.fetch.
 */
package cn.com.vallavio.common.android.information.bbs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.activity.CropImageActivity;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.information.News;
import cn.com.vallavio.common.android.policy.Policy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static cn.com.vallavio.common.android.information.bbs.Bbs.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PostActivityTest {

	/** The write screen opened as the post screen opens it for a reply to a floor. */
	static PostActivity openFloorReply(String postId, String floorNum) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class).putExtra("postsId", postId)
				.putExtra("postsTitle", "大宝不愿意要弟弟妹妹怎么办").putExtra("sendType", 2)
				.putExtra("floorId", postId + "00" + floorNum).putExtra("floorNum", floorNum);
		return Robolectric.buildActivity(PostActivity.class, intent).setup().get();
	}

	/** A photo file as a camera or the album would leave it. */
	static File photo(File f) throws Exception {
		// The parent directories are made first because ImageIO cannot create them; an 80 by 60
		// RGB JPEG is enough for loading and cropping.
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** The device's media store, as far as a camera request needs it: a scanned file keeps its file uri. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever method is called, arg is treated as a file path and returned as a file Uri
			// under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Picks "拍照" or "从相册选择" in the photo dialog, answers as camera/album and then as the crop screen. */
	static void addPhoto(PostActivity a, int choice) throws Exception {
		// Once photos exist, the large add layout is hidden and the small add button takes its
		// place, so whichever is shown gets the click.
		a.findViewById(a.findViewById(R.id.addPhotoBtnLayout).isShown() ? R.id.addPhotoBtnLayout : R.id.addPhotoBtn).performClick();
		// The provider is registered before the dialog choice so the camera path finds the media
		// store authority.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		ShadowActivity sa = shadowOf(a);
		ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
		// For the camera, the photo is written where EXTRA_OUTPUT points and the result carries no
		// data. For the album, a cache file is made and its Uri is returned as the result data.
		if (choice == R.id.take_photos) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
			photo(new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			sa.receiveResult(pick.intent, Activity.RESULT_OK, null);
		} else {
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			File f = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"));
			sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		}
		ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
		// The crop request is resolved through the package manager to prove it names
		// CropImageActivity. That screen is then built with the same extras, and its save result
		// is handed back.
		ResolveInfo screen = a.getPackageManager().resolveActivity(crop.intent, 0);
		assertEquals(CropImageActivity.class.getName(), screen.activityInfo.name);
		CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class,
				new Intent(crop.intent).setClass(a, CropImageActivity.class)).setup().get();
		c.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		sa.receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
	}

	@Test
	public void replyToFloorWithPhotosUploadsThenPostsAndShowsInPost() throws Exception {
		PostActivity a = openFloorReply("3003", "2");
		Bbs.signIn(a);
		assertEquals("回复", News.text(a.findViewById(R.id.sendTxt)));
		// In reply mode the title is fixed, so its field is disabled.
		assertFalse(a.findViewById(R.id.titleEt).isEnabled());
		LinearLayout photos = (LinearLayout) a.findViewById(R.id.photoLayout);
		addPhoto(a, R.id.take_photos);
		addPhoto(a, R.id.choose_photos);
		assertEquals(2, photos.getChildCount());
		assertTrue(a.findViewById(R.id.addPhotoBtn).isShown());
		// the album photo is deleted again, after a confirm
		photos.getChildAt(1).findViewById(R.id.bbs_post_add_photo_item_tag_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.app_dialog_sure_layout).performClick();
		assertEquals(1, photos.getChildCount());

		((EditText) a.findViewById(R.id.contentEt)).setText("让大宝给小宝宝挑衣服，她可开心了");
		a.findViewById(R.id.sendBtnLayout).performClick();
		// The progress dialog appears only after the send has started. With one photo left, its
		// maximum of 2 covers the upload and then the reply.
		AppTestRunner.waitFor("the progress", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, progress.getMax());
		assertEquals("取消", progress.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
		AppTestRunner.waitFor("the reply to be sent", () -> "回帖成功".equals(toast()));
		assertTrue(a.isFinishing());

		PostsActivity post = Bbs.openPost("3003");
		String html = Bbs.html(Bbs.webView(post));
		assertTrue(html.contains("让大宝给小宝宝挑衣服") && html.contains("回复 2楼 小米粥") && html.contains("二宝妈"));
		// The second find must fail, proving the reply holds exactly one uploaded image path
		// ending in up-<digits>.png.
		Matcher img = Pattern.compile("<img src=\"([^\"]*/bbs/img/up-\\d+\\.png)\"").matcher(html);
		assertTrue("the uploaded photo is in the reply", img.find());
		assertTrue("the server serves the photo", Policy.fetch(img.group(1)).length() > 0);
		assertFalse("one photo only", img.find());
	}

	/** The write screen as it is opened for a new post in a forum. */
	static PostActivity openNewPost() {
		// sendType 0 with a forum id opens the screen for a new topic, with an editable title.
		Intent intent = new Intent().putExtra("sendType", 0).putExtra("bbsId", "19017");
		return Robolectric.buildActivity(PostActivity.class, intent).setup().get();
	}

	static String send(PostActivity a, String title, String content) {
		((EditText) a.findViewById(R.id.titleEt)).setText(title);
		((EditText) a.findViewById(R.id.contentEt)).setText(content);
		a.findViewById(R.id.sendBtnLayout).performClick();
		// The toast is read right after the click, so only checks that toast synchronously are
		// caught; asynchronous outcomes need a wait.
		return toast();
	}

	@Test
	public void sendChecksNetworkLoginTitleContentInThatOrder() throws Exception {
		PostActivity a = openNewPost();
		assertEquals("发帖", News.text(a.findViewById(R.id.sendTxt)));
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, the network message comes even before the login check.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(a.getString(R.string.hit_network_failure), send(a, "", ""));
		shadowOf(cm).setActiveNetworkInfo(net);
		assertEquals("抱歉,发表帖子需要先登录!", send(a, "", ""));
		Bbs.signIn(a);
		// A blank title counts as shorter than one character. The content " 四个字啊 " has only four
		// characters inside its blanks, one short of five.
		assertEquals("帖子标题不能少于1个字!", send(a, " ", "二宝出生了，母子平安"));
		assertEquals("回帖内容不能少于5个字!", send(a, "报喜", " 四个字啊 "));
		// The success counter is read before sending so the later wait can expect exactly one
		// more.
		int counted = Bbs.counted(Config.COMMENT_SUCCESS);
		// nanoTime makes the title unique, so the search below can only find this run's post.
		String title = "报喜" + System.nanoTime();
		send(a, title, "二宝出生了，母子平安");
		AppTestRunner.waitFor("the post to be sent", () -> "发表成功".equals(toast()));
		AppTestRunner.waitFor("the post to be counted", () -> Bbs.counted(Config.COMMENT_SUCCESS) == counted + 1);
		boolean found = false;
		// The new topic's id is not returned, so ids 3101 to 3110 are fetched in turn. An
		// IOException marks an id with no topic.
		for (int id = 3101; id <= 3110 && !found; id++) {
			try {
				found = Policy.fetch(Interface.BBS_POSTS + id).contains(title);
			} catch (java.io.IOException e) {
				// no such topic
			}
		}
		assertTrue("the new post is on the server", found);
	}

	@Test
	public void failedReplySaysServerError() {
		// Post 9999 cannot take a reply, so the send fails with the server error and the screen
		// stays open.
		PostActivity a = openFloorReply("9999", "1");
		Bbs.signIn(a);
		((EditText) a.findViewById(R.id.contentEt)).setText("这个帖子已经不在了吧");
		a.findViewById(R.id.sendBtnLayout).performClick();
		AppTestRunner.waitFor("the failure", () -> "服务器异常,请稍候再试!".equals(toast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void leavingWithTextAsksFirst() {
		PostActivity a = openNewPost();
		// With nothing typed, back leaves at once. The idle lets the posted finish run before the
		// check.
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.titleEt)); // the field the screen focuses
		a.onBackPressed();
		AppTestRunner.idleFor(300);
		assertTrue("nothing typed: leaves at once", a.isFinishing());

		a = openNewPost();
		// With text in the content field, back opens a confirm. The screen stays open until the
		// sure button is clicked.
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.contentEt));
		((EditText) a.findViewById(R.id.contentEt)).setText("写了一半");
		a.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("退出后将丢失所编辑的内容，确定退出吗？", News.text(ask.findViewById(R.id.app_dialog_title)));
		AppTestRunner.idleFor(300);
		assertFalse(a.isFinishing());
		ask.findViewById(R.id.app_dialog_sure_layout).performClick();
		AppTestRunner.idleFor(300);
		assertTrue(a.isFinishing());
	}
}
