/*
 * Checks the not-in-force page for the beijing() area. setUp opens the policy home, takes its
 * PolicyNoImpFragment and waits until the pull-to-refresh list has rows. items() maps adapter
 * positions to row models, so an adapter position is always the item index plus 2 for the two
 * headers. Guide articles and hot posts share one list, guide articles first. Paging, pull-down
 * refresh and failed loads are driven by changing the shared Interface endpoints for a moment and
 * then restoring them.
 */
package cn.com.vallavio.common.android.policy;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.HotBbs;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.vallavio.common.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.vallavio.common.android.information.article.InformationArticleActivity;
import cn.com.vallavio.common.android.information.bbs.PostsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import static cn.com.vallavio.common.android.AppTestRunner.texts;
import static cn.com.vallavio.common.android.policy.Policy.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 the not-in-force page: area notice, last week's guide articles, hot posts with paging and read marks. */
@RunWith(AppTestRunner.class)
public class PolicyNoImpFragmentTest {

	private PolicyNoImpFragment noImp;
	/**
	 * Reassigned in hotPostsComeWhenGuideArticlesFail, so items() always reads the most recently
	 * opened page.
	 */
	private PullToRefreshListView list;

	@Before
	public void setUp() {
		reset();
		beijing();
		noImp = page(openPolicy(), PolicyNoImpFragment.class);
		list = (PullToRefreshListView) noImp.getView().findViewById(R.id.policy_lv);
		// Waits until the asynchronous loads have put at least one row between the headers and the
		// footer.
		AppTestRunner.waitFor("the hot posts", () -> items().size() > 0);
	}

	/** The rows of the list, below its two headers and above its footer. */
	private List<HotBbs.HotBbsList> items() {
		List<HotBbs.HotBbsList> l = new ArrayList<HotBbs.HotBbsList>();
		ListAdapter a = list.getAdapter();
		// Positions 0 and 1 are headers and getCount() - 1 is the footer; with 23 rows getCount()
		// is 26 and the loop reads positions 2 to 24.
		for (int i = 2; i < a.getCount() - 1; i++) {
			l.add((HotBbs.HotBbsList) a.getItem(i));
		}
		return l;
	}

	@Test
	public void showsNoticeLastWeeksGuideArticlesAndPagesOfHotPosts() {
		assertTrue(texts(noImp.getView()).contains("北京市尚未实施单独二胎政策"));
		List<HotBbs.HotBbsList> l = items();
		// guide articles of the last seven days only (the one of 8 days ago is left out), then page 1 of the hot posts
		assertEquals(3 + 20, l.size());
		assertEquals("单独二胎政策问答", l.get(0).getTitle());
		assertEquals("二胎准生证怎么办", l.get(2).getTitle());
		// Item 2 is the last guide article and item 3 the first hot post, so the boundary falls
		// right after the three articles.
		assertTrue(l.get(2).isGuideArticle());
		assertFalse(l.get(3).isGuideArticle());
		// Position 2 is item 0, the first guide article; its count view holds the fixed text
		// asserted below, not a number.
		TextView count = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.policy_noimp_item_count);
		assertEquals("最新关注", count.getText().toString());
		// load more: the footer asks for page 2
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// Page 2 adds two hot posts after the three guide articles: 3 + 22.
		AppTestRunner.waitFor("page 2", () -> items().size() == 3 + 22);
		// pull down: page 1 again, replacing the list
		list.showHeaderAndRefresh();
		// Falling back to 23 rows shows that the refresh replaced the list instead of appending
		// page 1.
		AppTestRunner.waitFor("page 1 again", () -> items().size() == 3 + 20);
	}

	@Test
	public void itemsOpenArticleOrPostAndTurnRead() {
		// Item 4 is the second hot post after the three guide articles; its adapter position is 4
		// + 2 = 6.
		int post = 3 + 1;
		list.performItemClick(null, post + 2, post);
		Intent posts = started(noImp.getActivity());
		assertEquals(PostsActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals(items().get(post).getTopicId(), posts.getStringExtra("push_id"));
		TextView title = (TextView) list.getAdapter().getView(post + 2, null, list).findViewById(R.id.policy_noimp_item_title);
		// After it is opened, the post's title is drawn in the section colour, marking it read.
		assertEquals(noImp.getResources().getColor(R.color.section), title.getCurrentTextColor());
		// Position 2 is item 0, the first guide article, which opens as an article with
		// mofangEvent set.
		list.performItemClick(null, 2, 0);
		Intent article = started(noImp.getActivity());
		assertEquals(InformationArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("5001", article.getStringExtra("push_id"));
		assertTrue(article.getBooleanExtra("mofangEvent", false));
	}

	@Test
	public void headerButtonsOpenUnitQueryAndStartDateReport() {
		noImp.getView().findViewById(R.id.policy_query_unit).performClick();
		Intent units = started(noImp.getActivity());
		assertEquals(QueryUnitActivity.class.getName(), units.getComponent().getClassName());
		assertEquals("查询办证单位", units.getStringExtra("title"));
		noImp.getView().findViewById(R.id.policy_disclose_time).performClick();
		// The report screen is started for a result, so its intent comes from the for-result
		// queue, not from started().
		org.robolectric.shadows.ShadowActivity.IntentForResult time = shadowOf(noImp.getActivity()).getNextStartedActivityForResult();
		assertEquals(ProvideTimeActivity.class.getName(), time.intent.getComponent().getClassName());
		// noImpTitle carries the area notice, which ProvideTimeActivityTest passes in the same
		// way.
		assertEquals("北京市尚未实施单独二胎政策，实施时间请关注官方公告。", time.intent.getStringExtra("noImpTitle"));
	}

	@Test
	public void hotPostsComeWhenGuideArticlesFail() {
		String guide = Interface.GUIDE_ARTICLE;
		// A guide-article endpoint with nothing behind it; finally restores the real one for later
		// tests.
		Interface.GUIDE_ARTICLE = Interface.SERVER + "none?";
		try {
			// A second policy home is opened while the endpoint is broken, so its page can only
			// show hot posts.
			list = (PullToRefreshListView) page(openPolicy(), PolicyNoImpFragment.class).getView().findViewById(R.id.policy_lv);
			AppTestRunner.waitFor("the hot posts alone", () -> items().size() == 20);
		} finally {
			Interface.GUIDE_ARTICLE = guide;
		}
		// The first row is a hot post, so no guide article got in.
		assertFalse(items().get(0).isGuideArticle());
	}

	@Test
	public void failedHotPostsHideProgressAndAFailedPageComesOnTheNextLoadMore() {
		String server = Interface.SERVER;
		LoadView load = (LoadView) noImp.getPolicyFragment().getView().findViewById(R.id.policy_loadView);
		// the page is queried again; the hot posts, asked for after the guide articles, find no server
		noImp.getPolicyFragment().getQueryData();
		Interface.SERVER = "http://127.0.0.1:1/";
		try {
			// The progress bar must hide even though the hot posts failed.
			AppTestRunner.waitFor("the progress hidden", () -> !load.getProgressBarVisible());
		} finally {
			Interface.SERVER = server;
		}
		// With the server restored, a pull-down brings page 1 back.
		list.showHeaderAndRefresh();
		AppTestRunner.waitFor("page 1 on pull down", () -> items().size() == 3 + 20);
		Interface.SERVER = "http://127.0.0.1:1/";
		// The footer click reaches no server, so page 2 fails; the server is restored right after.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		Interface.SERVER = server;
		// The footer is clicked on each poll so page 2 is asked for again until its two extra rows
		// arrive.
		AppTestRunner.waitFor("page 2 after the failure", () -> {
			list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
			return items().size() == 3 + 22;
		});
	}
}
