/*
 * Tests of the first-start guide screen built with Robolectric. Tapping the page dots must move
 * the pager and disable the dot of the current page. The visible end button on the last page must
 * open the location screen with firstStart set and finish the guide. Pressing back shows the exit
 * hint toast and keeps the guide open.
 */
package cn.com.vallavio.common.android.common.guide;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.setup.LocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AppGuideActivityTest {

	@Test
	public void dotsTurnPagesAndLastPageOpensLocationForFirstStart() {
		AppGuideActivity guide = Robolectric.buildActivity(AppGuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.app_guide_activity_viewpager);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.app_guide_page_dot_layout);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, dots.getChildCount());
		// The current page's dot is the disabled one, and every other dot is enabled.
		assertFalse("the current page's dot", dots.getChildAt(0).isEnabled());

		dots.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertFalse(dots.getChildAt(2).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());

		dots.getChildAt(4).performClick();
		// Time is advanced so that the dot bar has become GONE on the last page before it is
		// checked.
		AppTestRunner.idleFor(1000);
		assertEquals(View.GONE, dots.getVisibility());
		View end = null;
		// The pager's children are page views whose order need not match page position, so every
		// page is searched for an end button that is showing. end stays null if none is visible.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.app_guide_end);
			if (b.getVisibility() == View.VISIBLE) {
				end = b;
			}
		}
		end.performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("firstStart", false));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void backShowsExitHint() {
		AppGuideActivity guide = Robolectric.buildActivity(AppGuideActivity.class).setup().get();
		// One back press only shows the hint, and the assertion below confirms it does not finish
		// the activity.
		guide.onBackPressed();
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.app_toast_text);
		assertEquals(guide.getString(R.string.app_exit), text.getText().toString());
		assertFalse(guide.isFinishing());
	}
}
