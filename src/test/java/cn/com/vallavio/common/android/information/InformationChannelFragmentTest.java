/*
 * Tests one news channel page: article paging, pull-to-refresh, read marking, cache-then-server
 * display, the error view's retry, the focus photo gallery and row taps. Each test gets its own
 * MainActivity controller. The @Before step clears the set of already-looked channels and pops
 * every open article screen, so every test starts as a first visit with no article open. Pages are
 * read through the News helpers, which unwrap the list's header and footer adapter.
 */
package cn.com.vallavio.common.android.information;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.ReadHistory;
import cn.com.vallavio.common.android.common.utils.ReadHistoryUtil;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.vallavio.common.android.information.article.InformationArticleActivity;
import cn.com.vallavio.common.android.information.article.InformationArticleStack;
import cn.com.vallavio.common.android.information.bbs.PostsActivity;
import cn.com.vallavio.common.android.main.MainActivity;
import cn.com.pcgroup.android.framework.cache.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class InformationChannelFragmentTest {

	/**
	 * A fresh controller per test instance, since JUnit builds a new instance for each test
	 * method.
	 */
	private final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);

	@Before
	public void firstVisitNoArticleOpen() {
		InformationFragment.mLookedChannel.clear();
		InformationArticleStack.getInstance().popAllActivityExceptOne(null);
	}

	/** The news section with the first channel's server page shown. */
	private InformationChannelFragment firstChannel() {
		InformationFragment f = News.openNews(main);
		// The wait needs both the page's view and at least one row; a channel without rows is not
		// yet loaded.
		AppTestRunner.waitFor("the first channel's page", () -> News.channel(f, 0) != null && News.rows(News.channel(f, 0)).getCount() > 0);
		return News.channel(f, 0);
	}

	private static void loadMore(InformationChannelFragment c) {
		// The last adapter position is the footer, so building and clicking its view asks for the
		// next page.
		News.list(c).getAdapter().getView(News.list(c).getCount() - 1, null, News.list(c)).performClick();
	}

	@Test
	public void articleListPagesRefreshesAndGreysReadItems() {
		InformationChannelFragment c = firstChannel();
		// The first page gives 21 rows; one load-more brings 26, after which a further tap adds
		// nothing.
		assertEquals(21, News.rows(c).getCount());
		assertEquals("[政策]二孩政策下的备孕清单", News.title(c, 0));
		TextView date = (TextView) News.rows(c).getView(1, null, News.list(c)).findViewById(R.id.information_subscription_type);
		assertEquals("2026-11-29", date.getText().toString());

		loadMore(c);
		AppTestRunner.waitFor("page 2", () -> News.rows(c).getCount() == 26);
		assertEquals("备孕日记 第21篇", News.title(c, 25));
		loadMore(c);
		// A fixed idle period lets any request land, so an unchanged count of 26 shows that no
		// third page was fetched.
		AppTestRunner.idleFor(500);
		assertEquals("the total is reached: no page 3", 26, News.rows(c).getCount());

		((cn.com.vallavio.common.android.common.widget.refreshlist.PullToRefreshListView) News.list(c)).showHeaderAndRefresh();
		AppTestRunner.waitFor("page 1 again", () -> News.rows(c).getCount() == 21);

		ReadHistory read = ReadHistory.obtain();
		read.setReadType(0);
		read.setReadId("1105");
		// The read record is written while the list is shown; getView rebuilds the row, so the
		// colour below reflects it without a reload.
		ReadHistoryUtil.setReadForArticle(read);
		// Row 9 ("第5篇") is drawn grey, rgb(136,136,136), after being marked read, while its unread
		// neighbour at row 10 stays black.
		assertEquals(Color.rgb(136, 136, 136), titleColour(c, 9));
		assertEquals("备孕日记 第5篇", News.title(c, 9));
		assertEquals(Color.BLACK, titleColour(c, 10));
	}

	private static int titleColour(InformationChannelFragment c, int row) {
		return ((TextView) News.rows(c).getView(row, null, News.list(c)).findViewById(R.id.information_item_title)).getCurrentTextColor();
	}

	@Test
	public void cachedPageShowsFirstThenTheServersPage() {
		// A stored page is put under the same list URL the third tab asks for, holding one title
		// that the server's page lacks.
		CacheManager.putCache(Interface.INFO_ARTICLE_LIST + "103?pageNo=1&pageSize=20", 1, 3600,
				"{\"total\":1,\"articleList\":[{\"id\":\"9\",\"type\":1,\"title\":\"昨天存下的文章\"}]}".getBytes());
		InformationFragment f = News.openNews(main);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(2).performClick();
		InformationChannelFragment c = News.channel(f, 2);
		List<String> shown = new ArrayList<String>();
		// Records each new first-row title in order; a title equal to the last one recorded is
		// skipped, so repeated notifications of the same page add nothing.
		News.rows(c).registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				if (News.rows(c).getCount() > 0 && !News.title(c, 0).equals(shown.isEmpty() ? null : shown.get(shown.size() - 1))) {
					shown.add(News.title(c, 0));
				}
			}
		});
		// The server's page has two rows, so this count marks its arrival after the cached page.
		AppTestRunner.waitFor("the server's page", () -> News.rows(c).getCount() == 2);
		// The cached title was shown first and then replaced by the server's first title.
		assertEquals("[昨天存下的文章, 两个孩子怎么带]", shown.toString());
	}

	@Test
	public void failedListShowsErrorViewAndItsRetryLoads() {
		News.offline(true);
		InformationChannelFragment c;
		// Connections are restored in finally even if a wait times out, so the retry below runs
		// online.
		try {
			InformationFragment f = News.openNews(main);
			AppTestRunner.waitFor("the first channel", () -> News.channel(f, 0) != null);
			c = News.channel(f, 0);
			LoadView load = (LoadView) c.getView().findViewById(R.id.information_channel_loadView);
			// The error view appears only after the offline request fails.
			AppTestRunner.waitFor("the error view", load::getExceptionVisible);
		} finally {
			News.offline(false);
		}
		((LoadView) c.getView().findViewById(R.id.information_channel_loadView)).getException().performClick();
		// A successful retry fills the first page, and the list becomes visible again.
		AppTestRunner.waitFor("the page after the retry", () -> News.rows(c).getCount() == 21);
		assertEquals(View.VISIBLE, News.list(c).getVisibility());
	}

	@Test
	public void focusPhotosSwitchByThemselvesAndOpenTheirArticle() {
		InformationChannelFragment c = firstChannel();
		Gallery g = (Gallery) c.getView().findViewById(R.id.information_channel_gallery);
		ViewGroup dots = (ViewGroup) c.getView().findViewById(R.id.focusphoto_switch_point);
		// Slots from the selected position onward hold the three focus photos in order; the dots
		// count matches them.
		int start = g.getSelectedItemPosition();
		assertEquals(3, dots.getChildCount());
		for (int i = 0; i < 3; i++) {
			View slot = g.getAdapter().getView(start + i, null, g);
			assertEquals(new String[] { "[政策]二孩政策下的备孕清单", "高龄备孕要注意什么", "大宝的心理准备" }[i],
					((TextView) slot.findViewById(R.id.information_foucusphoto_text)).getText().toString());
		}
		// After 6.5 seconds of idle time the gallery has moved on by exactly one slot and the
		// second dot shows the current drawable.
		AppTestRunner.idleFor(6500);
		assertEquals(start + 1, g.getSelectedItemPosition());
		assertEquals(R.drawable.focusphoto_point_current, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());

		// The gallery's item click takes a null view here, with the position and id given the same
		// value.
		g.performItemClick(null, start, start);
		Intent open = News.started(main.get());
		assertEquals(InformationArticleActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1001", open.getStringExtra("push_id"));
		// its link names the article: the app's own link handling opens it, with no article open yet
		g.performItemClick(null, start + 2, start + 2);
		open = News.started(main.get());
		assertEquals(InformationArticleActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1003", open.getStringExtra("push_id"));
	}

	@Test
	public void focusSlotWithoutAPhotoOpensNothing() {
		InformationFragment f = News.openNews(main);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		AppTestRunner.waitFor("the second channel", () -> News.channel(f, 1) != null && News.rows(News.channel(f, 1)).getCount() > 0);
		Gallery g = (Gallery) News.channel(f, 1).getView().findViewById(R.id.information_channel_gallery);
		int start = g.getSelectedItemPosition();
		// In the second channel the slot after the selected one has no photo, so it starts
		// nothing, while the slot three on opens article "1005".
		g.performItemClick(null, start + 1, start + 1);
		assertNull(News.started(main.get()));
		g.performItemClick(null, start + 3, start + 3);
		assertEquals("1005", News.started(main.get()).getStringExtra("push_id"));
	}

	@Test
	public void listItemOpensReaderOrPostScreenByType() {
		InformationChannelFragment c = firstChannel();
		// List positions count the header views first, so article row r sits at position headers +
		// r.
		int headers = News.list(c).getHeaderViewsCount();
		// Position headers - 1 is the last header, the focus photo row, and it must start nothing.
		News.list(c).performItemClick(null, headers - 1, 0);
		assertNull("the focus photo row opens nothing", News.started(main.get()));
		// Position headers + 1 is row 1, opened in the reader with push_id "1002" and the "资讯"
		// terminal extra.
		News.list(c).performItemClick(null, headers + 1, 0);
		Intent article = News.started(main.get());
		assertEquals(InformationArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1002", article.getStringExtra("push_id"));
		assertEquals("资讯", article.getStringExtra("article_terminal"));
		// Row 3 is a post, so it opens PostsActivity instead of the reader.
		News.list(c).performItemClick(null, headers + 3, 0);
		Intent post = News.started(main.get());
		assertEquals(PostsActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("3001", post.getStringExtra("push_id"));
	}
}
