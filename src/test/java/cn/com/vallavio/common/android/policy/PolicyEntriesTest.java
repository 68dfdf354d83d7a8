/*
 * Drives the three screens the in-force page opens (the announcement web page, the recommendations
 * list and the hot-topics list) under Robolectric, starting each test from reset() and the
 * guangzhou() census area. List screens are started through open() with the push_id and title
 * extras the in-force page sends. rows() and loadMore() read and page a list through its adapter,
 * and AppTestRunner.waitFor polls until the asynchronous loads arrive. The last test swaps the
 * shared Interface list endpoints for one page request and restores them before retrying.
 */
package cn.com.vallavio.common.android.policy;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.HotBbs;
import cn.com.vallavio.common.android.common.model.InfoData;
import cn.com.vallavio.common.android.common.widget.PcGroupWebViewLayout;
import cn.com.vallavio.common.android.information.article.InformationArticleActivity;
import cn.com.vallavio.common.android.information.bbs.PostsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static cn.com.vallavio.common.android.policy.Policy.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J5 official announcement, J6 recommendations, J7 hot topics: the in-force page's entries, opened with its extras. */
@RunWith(AppTestRunner.class)
public class PolicyEntriesTest {

	@Before
	public void setUp() {
		// reset() clears state left by earlier tests, then guangzhou() sets the area whose id the
		// announcement URL must end with.
		reset();
		guangzhou();
	}

	/**
	 * Builds an activity of class c and runs it through setup() with the same extras its in-force
	 * entry attaches, so it loads what that entry would.
	 */
	private static <T extends Activity> T open(Class<T> c, String id, String title) {
		Intent i = new Intent(app(), c).putExtra("push_id", id).putExtra("title", title);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static int rows(ListView l) {
		// Drops the header at position 0 and the load-more footer at the end; with 21 rows loaded,
		// getCount() is 23.
		return l.getAdapter().getCount() - 2;
	}

	private static void loadMore(ListView l) {
		ListAdapter a = l.getAdapter();
		// Builds the view at the last position, the footer, and clicks it, as a tap asking for the
		// next page would.
		a.getView(a.getCount() - 1, null, l).performClick();
	}

	@Test
	public void announcementLoadsCityPageAndKeepsLinksInside() throws Exception {
		PolicyAnnouncementActivity a = Robolectric.buildActivity(PolicyAnnouncementActivity.class).setup().get();
		WebView web = ((PcGroupWebViewLayout) a.findViewById(R.id.policy_announcement_webview)).getWebView();
		String url = shadowOf(web).getLastLoadedUrl();
		// The loaded URL is the detail address followed by the census city id, so it changes with
		// the area.
		assertEquals(Interface.POLICY_DETAIL + "440100", url);
		assertEquals(true, fetch(url).contains("广州市卫生和计划生育委员会公告"));
		// A false return leaves the link to the web view itself, so the page follows it inside
		// this screen.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.portal.example/nation/347/3473048.html"));
	}

	@Test
	public void recommendationsShowTopItemsFirstPageOnAndOpenArticles() {
		PolicyRecommendActivity a = open(PolicyRecommendActivity.class, "1", "精彩推荐");
		ListView l = (ListView) a.findViewById(R.id.policy_recommend_listview);
		AppTestRunner.waitFor("the recommendations", () -> rows(l) > 0);
		// One extra row ahead of the 20 items of page 1; position 1 already holds the first item,
		// 5001.
		assertEquals(1 + 20, rows(l));
		assertEquals("5001", ((InfoData) l.getAdapter().getItem(1)).getId());
		loadMore(l);
		// Page 2 adds four rows, so the exact total of 25 also shows that page 1 was kept.
		AppTestRunner.waitFor("page 2", () -> rows(l) == 1 + 24);
		// Position 2 is the second item, so the opened article must carry id 5002.
		l.performItemClick(null, 2, 1);
		Intent article = started(a);
		assertEquals(InformationArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("5002", article.getStringExtra("push_id"));
	}

	@Test
	public void hotTopicsPageOnAndOpenPosts() {
		PolicyHotActivity a = open(PolicyHotActivity.class, "2190", "热点话题");
		ListView l = (ListView) a.findViewById(R.id.policy_hot_listview);
		AppTestRunner.waitFor("the hot topics", () -> rows(l) > 0);
		assertEquals(20, rows(l));
		loadMore(l);
		// Two more topics arrive on page 2: 20 + 2 = 22 rows.
		AppTestRunner.waitFor("page 2", () -> rows(l) == 22);
		// the last row opens its post too
		l.performItemClick(null, 22, 21);
		Intent post = started(a);
		assertEquals(PostsActivity.class.getName(), post.getComponent().getClassName());
		// Position 22 is the last data row, 21 rows below the first at position 1.
		assertEquals(((HotBbs.HotBbsList) l.getAdapter().getItem(22)).getTopicId(), post.getStringExtra("push_id"));
	}

	@Test
	public void pageThatFailedToLoadComesOnTheNextLoadMore() {
		String list = Interface.INFO_ARTICLE_LIST, hot = Interface.HOT_BBS;
		ListView r = (ListView) open(PolicyRecommendActivity.class, "1", "精彩推荐").findViewById(R.id.policy_recommend_listview);
		ListView h = (ListView) open(PolicyHotActivity.class, "2190", "热点话题").findViewById(R.id.policy_hot_listview);
		AppTestRunner.waitFor("the first pages", () -> rows(r) == 1 + 20 && rows(h) == 20);
		// page 2 is asked for where the server has no such list, then load-more is tried again until page 2 comes
		Interface.INFO_ARTICLE_LIST = Interface.HOT_BBS = Interface.SERVER + "none/";
		// Both page 2 requests go to the missing list while the endpoints are swapped; they are
		// restored straight after, so only these fail.
		loadMore(r);
		loadMore(h);
		Interface.INFO_ARTICLE_LIST = list;
		Interface.HOT_BBS = hot;
		// Load-more is clicked on every poll because the failed page is asked for again only on a
		// new click; done when each list has exactly its page-2 total.
		AppTestRunner.waitFor("page 2 after the failure", () -> {
			loadMore(r);
			loadMore(h);
			return rows(r) == 1 + 24 && rows(h) == 22;
		});
	}
}
