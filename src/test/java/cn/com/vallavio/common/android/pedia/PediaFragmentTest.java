/*
 * Tests the encyclopedia section's tree list, search and article opening, plus the parser in
 * PediaService. open() shows the section through Screens.openSection and waits for the tree to
 * fill. names() reads each row's WikiSortListContent name, and tap() clicks a row by name. Tests
 * cover expanding to four levels and collapsing, indenting by level, searching with its keyword
 * prompt, no-result view and state across pause and cancel, opening leaves in baike mode, reading
 * the files copy of the list first, and the parser's rule that a fourth level has no children.
 */
package cn.com.vallavio.common.android.pedia;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.model.Pedia.ResponseInfo.WikiSortListContent;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.vallavio.common.android.information.article.InformationArticleActivity;
import cn.com.vallavio.common.android.setup.Screens;
import cn.com.pcgroup.common.android.utils.DisplayUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PediaFragmentTest {

	private PediaFragment pedia;

	private ListView list(int id) {
		return (ListView) pedia.getView().findViewById(id);
	}

	private List<String> names(int id) {
		List<String> names = new ArrayList<String>();
		ListView l = list(id);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			names.add(((WikiSortListContent) l.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private void tap(int id, String name) {
		ListView l = list(id);
		int i = names(id).indexOf(name);
		// The name must be present (indexOf gives -1 otherwise); the row view is built through the
		// adapter, so rows off screen can be tapped too.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
	}

	private void open() {
		pedia = Screens.openSection("baby-encyclopedia/");
		AppTestRunner.waitFor("pedia list", () -> list(R.id.pedia_listview).getAdapter().getCount() > 0);
	}

	private EditText search() {
		return (EditText) pedia.getView().findViewById(R.id.app_search_edit);
	}

	@Test
	public void treeExpandsToFourLevelsAndCollapses() {
		open();
		// Expanding inserts children right after their parent. Collapsing 备孕 hides every row below
		// it. Expanding it again shows only its direct children, so 叶酸补充 follows 孕前检查 without
		// 孕前检查's subtree.
		assertEquals("[备孕, 怀孕, 育儿]", names(R.id.pedia_listview).toString());
		tap(R.id.pedia_listview, "备孕");
		tap(R.id.pedia_listview, "孕前检查");
		tap(R.id.pedia_listview, "检查项目");
		assertEquals("[备孕, 孕前检查, 检查项目, 优生四项, 血常规, 检查时间, 叶酸补充, 怀孕, 育儿]",
				names(R.id.pedia_listview).toString());
		tap(R.id.pedia_listview, "备孕");
		assertEquals("[备孕, 怀孕, 育儿]", names(R.id.pedia_listview).toString());
		tap(R.id.pedia_listview, "备孕");
		assertEquals("[备孕, 孕前检查, 叶酸补充, 怀孕, 育儿]", names(R.id.pedia_listview).toString());
	}

	@Test
	public void treeRowsAreIndentedByTheirOwnLevel() {
		open();
		tap(R.id.pedia_listview, "备孕");
		tap(R.id.pedia_listview, "孕前检查");
		ListView l = list(R.id.pedia_listview);
		View[] rows = { l.getAdapter().getView(0, null, l), l.getAdapter().getView(1, null, l), l.getAdapter().getView(2, null, l) };
		// The indent step is 20 dip in pixels, and a level n row has a left margin of (n-1) steps.
		// After the two taps, rows 0, 1 and 2 are levels 1, 2 and 3, giving 0, 1 and 2 steps.
		int indent = DisplayUtils.convertDIP2PX(l.getContext(), 20.0F);
		for (int level = 1; level <= 3; level++) {
			View title = rows[level - 1].findViewById(R.id.pedia_listview_item_title);
			assertEquals((level - 1) * indent, ((RelativeLayout.LayoutParams) title.getLayoutParams()).leftMargin);
		}
	}

	@Test
	public void searchMatchesShowsNoResultKeepsStateAcrossPauseAndCancels() {
		open();
		// Tapping the search box brings up the search list.
		search().performClick();
		assertEquals(View.VISIBLE, list(R.id.pedia_search_listview).getVisibility());
		// Enter with an empty box shows a toast asking for a keyword instead of searching.
		search().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue(Screens.toast(), Screens.toast().contains("亲，要输入关键字哦"));
		// Setting the text filters at once, with no Enter; one character already matches two
		// names.
		search().setText("检");
		assertEquals("[检查时间, 产检]", names(R.id.pedia_search_listview).toString());
		// A pause and resume of the main screen must keep the search list and its results.
		Screens.main.pause().resume();
		assertEquals(View.VISIBLE, list(R.id.pedia_search_listview).getVisibility());
		assertEquals("[检查时间, 产检]", names(R.id.pedia_search_listview).toString());
		search().setText("xyz");
		// Text with no match turns on the search LoadView's no-data state.
		assertTrue(((LoadView) pedia.getView().findViewById(R.id.pedia_search_loadView)).getNoDataVisible());
		// Cancel hides the list and clears the box, and the list stays hidden after a pause and
		// resume.
		pedia.getView().findViewById(R.id.pedia_search_cancel).performClick();
		assertEquals(View.GONE, list(R.id.pedia_search_listview).getVisibility());
		assertEquals("", search().getText().toString());
		Screens.main.pause().resume();
		assertEquals(View.GONE, list(R.id.pedia_search_listview).getVisibility());
	}

	@Test
	public void leafAndSearchResultOpenTheArticleInBaikeMode() {
		open();
		tap(R.id.pedia_listview, "备孕");
		// 叶酸补充 is a leaf under 备孕, so tapping it starts the article screen with its push id, entry
		// URL and isbaike true.
		tap(R.id.pedia_listview, "叶酸补充");
		Intent i = shadowOf(Screens.main.get()).getNextStartedActivity();
		assertEquals(InformationArticleActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("6", i.getStringExtra("push_id"));
		assertEquals("http://baike.site.example/entry/5004.html", i.getStringExtra("url"));
		assertTrue(i.getBooleanExtra("isbaike", false));
		// A search result opens the same way, with its own entry URL.
		search().performClick();
		search().setText("产检");
		tap(R.id.pedia_search_listview, "产检");
		i = shadowOf(Screens.main.get()).getNextStartedActivity();
		assertEquals("http://baike.site.example/entry/5006.html", i.getStringExtra("url"));
		assertTrue(i.getBooleanExtra("isbaike", false));
	}

	@Test
	public void theFilesCopyWinsAndAnEmptyListShowsNoData() throws Exception {
		// Mode 0 is MODE_PRIVATE. The file holds an empty category list; because the section reads
		// this copy ahead of the asset, the list stays empty and no-data shows.
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("pedia_list.config", 0);
		out.write("{\"RESPONSE_INFO\":{\"wikiSortList\":[]}}".getBytes("UTF-8"));
		out.close();
		pedia = Screens.openSection("baby-encyclopedia/");
		LoadView load = (LoadView) pedia.getView().findViewById(R.id.pedia_loadView);
		AppTestRunner.waitFor("no data", load::getNoDataVisible);
		assertEquals(0, list(R.id.pedia_listview).getAdapter().getCount());
	}

	@Test
	public void aFourthLevelEntryIsALeafEvenWhenMarkedWithChildren() throws Exception {
		// Builds a single chain four levels deep whose fourth level claims a fifth. The parser
		// flattens it to four rows, the last at hierarchy 4 with no children. Of the four rows,
		// getSearchDataList keeps only 四级.
		JSONObject four = new JSONObject().put("wikiFourthSortName", "四级").put("isHaveFifthSort", true)
				.put("wikiFourthSortUrl", "http://baike.site.example/entry/9.html")
				.put("wikiFifthSortList", new org.json.JSONArray().put(new JSONObject()));
		JSONObject three = new JSONObject().put("wikiThirdSortName", "三级").put("isHaveFourthSort", true)
				.put("wikiFourthSortList", new org.json.JSONArray().put(four));
		JSONObject two = new JSONObject().put("wikiSecondSortName", "二级").put("isHaveThirdSort", true)
				.put("wikiThirdSortList", new org.json.JSONArray().put(three));
		JSONObject one = new JSONObject().put("wikiSortName", "一级").put("isHaveSecondSort", true)
				.put("wikiSecondSortList", new org.json.JSONArray().put(two));
		List<WikiSortListContent> l = PediaService.getPediaDataList(new JSONObject().put("RESPONSE_INFO",
				new JSONObject().put("wikiSortList", new org.json.JSONArray().put(one))));
		assertEquals(4, l.size());
		assertEquals(4, l.get(3).getHierarchy());
		assertFalse(l.get(3).isHasChildren());
		assertEquals("[四级]", namesOf(PediaService.getSearchDataList(l)));
		// A null response gives a null list, not an empty one.
		assertNull(PediaService.getPediaDataList(null));
	}

	private static String namesOf(List<WikiSortListContent> l) {
		List<String> n = new ArrayList<String>();
		for (WikiSortListContent c : l) {
			n.add(c.getName());
		}
		return n.toString();
	}
}
