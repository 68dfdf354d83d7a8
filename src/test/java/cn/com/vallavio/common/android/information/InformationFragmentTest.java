/*
 * Opens the news section and checks its banner, channel tabs, pager and city slot. Tab clicks move
 * the pager and also set MainActivity's static sliding-menu state. The city slot starts
 * LocationActivity when no city is known. Once a city is set and the screen is paused and resumed,
 * the slot shows that city instead of its icon. The static city value is reset in finally so other
 * tests start from an empty value.
 */
package cn.com.vallavio.common.android.information;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.vallavio.common.android.AppTestRunner;
import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.model.Channel;
import cn.com.vallavio.common.android.main.MainActivity;
import cn.com.vallavio.common.android.setup.LocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(AppTestRunner.class)
public class InformationFragmentTest {

	@Test
	public void channelTabsAndCitySlot() throws Exception {
		// An empty city value makes the banner show its picker icon rather than a city name.
		Env.CENSUS_CITY = "";
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
		InformationFragment f = News.openNews(c);
		// The private imageFetcher field is read by reflection from the base fragment class,
		// because the fragment exposes no getter for it.
		java.lang.reflect.Field fetcher = cn.com.vallavio.common.android.common.base.BaseMultiImgFragment.class.getDeclaredField("imageFetcher");
		fetcher.setAccessible(true);
		assertNull("the section turns its own image loading off", fetcher.get(f));
		View v = f.getView();
		assertEquals("二胎宝典", ((TextView) v.findViewById(R.id.app_top_banner_centre_text)).getText().toString());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) v.findViewById(R.id.indicator)).getChildAt(0);
		// The tab strip's texts are joined in order, so three channels read as one string.
		assertEquals("备孕怀孕育儿", News.text(tabs));
		ViewPager pager = (ViewPager) v.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("101", ((Channel) News.channel(f, 0).getArguments().getSerializable("channel")).getChannelId());
		// Moving away from the first tab disables both sliding menus; returning to tab 0 enables
		// the left one again.
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(MainActivity.ALL_UNAVAILABLE, MainActivity.SLIDINGMENUSTATE);
		tabs.getChildAt(0).performClick();
		assertEquals(MainActivity.LEFT_AVAILABLE, MainActivity.SLIDINGMENUSTATE);

		assertEquals(View.VISIBLE, v.findViewById(R.id.app_top_banner_right_image).getVisibility());
		v.findViewById(R.id.app_top_banner_right_layout).performClick();
		Intent pick = News.started(c.get());
		assertEquals(LocationActivity.class.getName(), pick.getComponent().getClassName());
		// The "where" extra tells the location screen which section opened it.
		assertEquals("InformationFragment", pick.getStringExtra("where"));
		try {
			Env.CENSUS_CITY = "广州市";
			// Pausing and resuming makes the section read the city value again, since it was
			// changed after the first display.
			c.pause().resume();
			assertEquals(View.GONE, v.findViewById(R.id.app_top_banner_right_image).getVisibility());
			assertEquals("广州市", ((TextView) v.findViewById(R.id.app_top_banner_right_text)).getText().toString());
		} finally {
			Env.CENSUS_CITY = "";
		}
	}
}
