/*
 * Exercises the full-size photo viewer that an article reader opens. The reader is built through
 * the InformationArticleActivityTest helpers, and a big-photo link is tapped by its index. The
 * test checks the viewer intent's position, image list and tracking extra, then opens the viewer
 * and checks its page counter and download. The second test removes the active network and expects
 * a toast and no started screen.
 */
package cn.com.vallavio.common.android.information;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.information.article.InformationArticleActivity;
import cn.com.pcgroup.android.framework.cache.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.UUID;

import static cn.com.vallavio.common.android.information.article.InformationArticleActivityTest.link;
import static cn.com.vallavio.common.android.information.article.InformationArticleActivityTest.listIntent;
import static cn.com.vallavio.common.android.information.article.InformationArticleActivityTest.open;
import static cn.com.vallavio.common.android.information.article.InformationArticleActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ImageShowActivityTest {

	@Test
	public void bigPhotoLinkOpensViewerThatCountsAndSaves() throws Exception {
		InformationArticleActivity a = open(listIntent("1001"));
		tap(a, link(a, "pcaction://big-photo", 1));
		Intent show = News.started(a);
		// The position extra is the zero-based index of the tapped link, here 1, while the counter
		// below shows it one-based as "2/3".
		assertEquals(1, show.getIntExtra("pos", 0));
		assertEquals(3, show.getStringArrayListExtra("images").size());
		assertEquals("资讯-文章大图", show.getStringExtra("mofang"));

		ImageShowActivity viewer = News.open(show);
		TextView nums = (TextView) viewer.findViewById(R.id.image_show_current_nums);
		assertEquals("2/3", nums.getText().toString());
		((ViewPager) viewer.findViewById(R.id.images_page)).setCurrentItem(2);
		assertEquals("3/3", nums.getText().toString());

		viewer.findViewById(R.id.image_show_download).performClick();
		// The download saves the photo on the current page, which is index 2 after the page change
		// above.
		String url = show.getStringArrayListExtra("images").get(2);
		// The expected file name is the name-based UUID of the URL's bytes, with ".jpg" appended,
		// in the cache's download folder.
		File saved = new File(CacheManager.downloadDir, UUID.nameUUIDFromBytes(url.getBytes()) + ".jpg");
		// Saving finishes after the click returns, so the test waits for the toast that names the
		// folder before checking the file's size.
		AppTestRunner.waitFor("the saved photo", () -> ("图片已保存在" + CacheManager.downloadDir).equals(News.toast()));
		assertTrue(saved.length() > 0);
	}

	@Test
	public void bigPhotoLinkWithoutNetworkOnlyTells() {
		InformationArticleActivity a = open(listIntent("1001"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection before the link is tapped.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(a, link(a, "pcaction://big-photo", 0));
		// No viewer is started; only the network-failure string is shown as a toast.
		assertNull(News.started(a));
		assertEquals(a.getString(R.string.hit_network_failure), News.toast());
	}
}
