/*
 * Shows news channels as tabs over a ViewPager, under a top banner whose right side shows the
 * census city or a location icon. onCreate loads the channel list and builds the adapter before
 * onCreateView wires the pager, the tab indicator and the banner. The adapter gives each channel
 * position an InformationChannelFragment, caching it in mLoadedFragments until the pager destroys
 * that page. Selecting a page, creating the view and closing the sliding menu each send the
 * channel list and the current position to MainActivity.changeSlidingMenuState. Tapping the right
 * banner layout opens LocationActivity, and each onResume reapplies the city from Env.CENSUS_CITY.
 */
package cn.com.vallavio.common.android.information;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.model.Channel;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.NotificationUtil;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.vallavio.common.android.common.widget.pageindicator.TabPageIndicator;
import cn.com.vallavio.common.android.main.MainActivity;
import cn.com.vallavio.common.android.main.TopBannerFragment;
import cn.com.vallavio.common.android.setup.LocationActivity;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

/**
 * 资讯模块
 */
public class InformationFragment extends TopBannerFragment implements View.OnClickListener {
	public static String carSerialIds;
	
	private static int DEFAULTCHANNELPOSITION = 0;

	private ImageView imageViewLeft, imageViewRight;//最左边的菜单
	
	private ArrayList<Channel> mChannels;// 分类类表
	
	private TabPageIndicator mTabPageIndicator;
	
	private int mCurrentPosition = 0;
	private int mDefaultChannel = DEFAULTCHANNELPOSITION;
	static ViewPager mViewPager;
	
	private PagerAdapter mPagerAdapter;

	private MainActivity mMainActivity;

	private InformationChannelFragment mBaseFragment;
	
    /**
     * Page fragments keyed by pager position; getItem fills entries and destroyItem removes them,
     * so a position whose page was destroyed gets a new fragment on its next getItem.
     */
    private final SparseArray<InformationChannelFragment> mLoadedFragments = new SparseArray<InformationChannelFragment>();
    
    static SparseBooleanArray mLookedChannel = new SparseBooleanArray();
	
	private final class PagerChangerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			Log.v("dev_two", "position >>> " + position + " is selected");
			mCurrentPosition = position;
			MainActivity.changeSlidingMenuState(mChannels, mCurrentPosition);
			if (mChannels != null)   {
			}
		}

	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		setImageFetcherEnabled(false);
		super.onCreate(savedInstanceState);
		ToastUtils.showSaveFlow(getClass().getSimpleName(), Env.isSaveFlow, getActivity());
        mMainActivity = (MainActivity) getActivity();
        NotificationUtil.onInfomationOnCreat(getActivity());

		// Built here rather than in onCreateView so that mPagerAdapter and mChannels already exist
		// when initView attaches the adapter; the child fragment manager nests the channel pages
		// inside this fragment.
		mPagerAdapter = new PagerAdapter(getChildFragmentManager());
		initChannel();
	}

	private void initChannel () {
		mChannels = (ArrayList<Channel>) Channel.getChannels(mMainActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no container no view is inflated and initView never runs, so mViewPager and
		// mTabPageIndicator stay unset.
		if (container == null) {
			return null;
		}

		// Inflating through a themed clone of the inflater applies the Theme_PageIndicatorDefaults
		// styles to every view in information_main, including the tab indicator.
		final Context contextThemeWrapper = new ContextThemeWrapper(
				getActivity().getApplicationContext(), R.style.Theme_PageIndicatorDefaults);
		// Clone the inflater using the ContextThemeWrapper
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		View view = localInflater.inflate(R.layout.information_main, container, false);
		initTopBannerLayout(view);
		initView(view);

		return view;
	}

    /**
     * 初始化标题栏
     */
    private void initTopBannerLayout(View view){
    	initTopBannerLayout(view, "二胎宝典");
    	initCityWithView(view);
    }
    //左右图标，以及右边的城市选择入口
	private void initCityWithView(View view) {
		imageViewLeft = (ImageView) view.findViewById(R.id.app_top_banner_left_image);
		imageViewRight = (ImageView) view.findViewById(R.id.app_top_banner_right_image);
		imageViewLeft.setImageResource(R.drawable.left_menu_icon);
		imageViewRight.setImageResource(R.drawable.query_unit_location_white);
		// right is the banner view inherited from TopBannerFragment; its clicks go to onClick,
		// which reacts only to the id app_top_banner_right_layout.
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);
	}
	
	
	
	private void initCity() {
		// A null or empty city shows the location icon; otherwise the icon is hidden and the city
		// name is shown as the right text with setMarqueeRepeat(4).
		if (TextUtils.isEmpty(Env.CENSUS_CITY)) {
			imageViewRight.setVisibility(View.VISIBLE);
		}else {
			imageViewRight.setVisibility(View.GONE);
			setMarqueeRepeat(4);
			seRightText(Env.CENSUS_CITY);
		}
	}

	private void initView(View view) {

		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mViewPager.setAdapter(mPagerAdapter);
		// mDefaultChannel is 0, so the pager opens on the first channel.
		mViewPager.setCurrentItem(mDefaultChannel);
		mTabPageIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		mTabPageIndicator.setViewPager(mViewPager);
		// The page-change listener is registered on the indicator, which setViewPager has just
		// bound to the pager.
		mTabPageIndicator.setOnPageChangeListener(new PagerChangerListener());
		MainActivity.changeSlidingMenuState(mChannels, mCurrentPosition);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onSlidingMenuClosed() {
		ToastUtils.showSaveFlow(getClass().getSimpleName(), Env.isSaveFlow, getActivity());
		mMainActivity.getSlidingMenu().setTouchModeAbove(1);
		MainActivity.changeSlidingMenuState(mChannels, mCurrentPosition);
		
	}
	private final class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			// The channel and its index travel as arguments under the keys "channel" and
			// "position"; mChannels.get is only reached for positions below getCount, which is
			// mChannels.size().
			bundle.putSerializable("channel", mChannels.get(position));
			bundle.putInt("position", position);
			// A cached fragment is reused but still receives a new Bundle; mBaseFragment always
			// ends up holding the fragment most recently returned.
			if (mLoadedFragments.get(position) == null) {
				Log.d("dev_three", "初始化栏目:"+mChannels.get(position).getChannelName());
				mBaseFragment = new InformationChannelFragment();
	    		mLoadedFragments.put(position, mBaseFragment);
	    	} else {
	    		mBaseFragment = mLoadedFragments.get(position);
	    	}
	    	mBaseFragment.setArguments(bundle);
	    	return mBaseFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return mChannels != null && mChannels.size() > 0 ?
					mChannels.get(position).getChannelName() : "";
		}

		@Override
		public int getCount() {
			// A null or empty channel list yields zero pages, so getItem and getPageTitle are not
			// asked for any position.
			return mChannels != null && mChannels.size() > 0 ? mChannels.size() : 0;
		}
		
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        super.destroyItem(container, position, object);
	        mLoadedFragments.remove(position);
	    }

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The Bundle's "where" value tells LocationActivity that it was opened from this fragment.
		if (id == R.id.app_top_banner_right_layout){
			Bundle bundle = new Bundle();
			bundle.putString("where","InformationFragment");
			IntentUtils.startActivity(mMainActivity, LocationActivity.class,bundle);
		}  
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The city is read again on every resume, so a change to Env.CENSUS_CITY made while this
		// fragment was paused shows up on return.
		initCity();
		CountUtils.incCounterAsyn(Config.LEFT_INFORMATION);
		Mofang.onResume(this.getActivity(), "资讯");
		Log.d("dev_one","资讯");
	}
}
