/*
 * Shows a swipeable guide of five full-screen images with a row of page dots that follows the
 * pager. Each dot carries its page index as a tag, so tapping a dot jumps to that page. Swiping
 * updates the dots and hides the whole row on the fifth page. Pressing back twice within two
 * seconds ends the app.
 */
package cn.com.vallavio.common.android.common.guide;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页Activity
 */
public class AppGuideActivity extends BaseMultiImgActivity{
	private ViewPager viewPager;
	private LinearLayout pageDot;
	private AppGuideAdapter adapter;
	private List<Integer> list;
	/**
	 * Time of the last back press that showed the toast. Starting at 0 means the first press
	 * always shows the toast, because the current time minus 0 is far above 2000.
	 */
	private long exitTime = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_guide_activity);
        init();
	}
	
	private void init(){
		// The order of these drawables is the page order, and the list size sets both the
		// adapter's page count and the number of dots built below.
		list = new ArrayList<Integer>();
		list.add(R.drawable.app_guide1);
		list.add(R.drawable.app_guide2);
		list.add(R.drawable.app_guide3);
		list.add(R.drawable.app_guide4);
		list.add(R.drawable.app_guide5);
		adapter = new AppGuideAdapter(this, list);
		viewPager = (ViewPager) findViewById(R.id.app_guide_activity_viewpager);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setAdapter(adapter);
		
		pageDot = (LinearLayout) findViewById(R.id.app_guide_page_dot_layout);
		// One LayoutParams object is shared by every dot, giving each a 10-pixel margin on both
		// sides.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin=10;
		params.rightMargin=10;
		for(int i=0;i<list.size();i++){
			ImageView dot = new ImageView(this);
			dot.setLayoutParams(params);
			dot.setImageResource(R.drawable.app_guide_dot_bg);
			// The tag holds the page index that clickListener reads back.
			dot.setTag(i);
			dot.setOnClickListener(clickListener);
			
			pageDot.addView(dot);
		}
		
		// Marks the first dot at start-up, before any swipe has fired onPageSelected.
		selectDot(0);
	}
	
	/**
	 * Disables the dot at index and enables every other dot. With five dots and index 2, count
	 * runs 4, 3, 2, 1, 0 and only child 2 is disabled. An index outside the range leaves all dots
	 * enabled.
	 */
	private void selectDot(int index){
		if (pageDot != null && pageDot.getChildCount() > 0) {
			int count = pageDot.getChildCount();
			while (count-- > 0) {
				ImageView iv = (ImageView) pageDot.getChildAt(count);
				if (index == count) {
					iv.setEnabled(false);
				} else {
					iv.setEnabled(true);
				}
			}
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			selectDot(arg0);

			if (pageDot != null) {
				// Index 4 is the last of the five images, the page where the adapter shows its end
				// button, so the dots are hidden there.
				if(4==arg0){
					pageDot.setVisibility(View.GONE);
				}else{
					pageDot.setVisibility(View.VISIBLE);
				}
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag was stored as an Integer in init, so the cast unboxes it directly to the
			// page index.
			int index = (Integer) v.getTag();
			viewPager.setCurrentItem(index);
		}
	};
	
	// 双击退出
	public void onBackPressed() {
		// A press more than 2000 ms after the recorded time shows a toast and restarts the window.
		// A second press inside it finishes the activity and exits the process.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtils.show(getApplicationContext(),R.drawable.app_toast_failure, getString(R.string.app_exit));
			exitTime = System.currentTimeMillis();
		} else {
			this.finish();
			System.exit(0);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
	
}
