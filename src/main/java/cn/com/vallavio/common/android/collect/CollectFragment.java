/*
 * Shows the saved-items screen as three swipeable tabs, each a MyCollectFragment told its index
 * through a "position" argument. onCreate builds the tab titles and one statistics name per title.
 * onCreateView inflates a themed layout, links the pager to a TabPageIndicator and reopens the
 * last chosen tab. Tab changes update the static currentPage, the sliding menu state and
 * FragmentEventUtil, which also hears onResume and onPause.
 */
package cn.com.vallavio.common.android.collect;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.FragmentEventUtil;
import cn.com.vallavio.common.android.common.widget.pageindicator.TabPageIndicator;
import cn.com.vallavio.common.android.main.MainActivity;
import cn.com.vallavio.common.android.main.TopBannerFragment;

import java.util.ArrayList;
import java.util.List;

public class CollectFragment extends TopBannerFragment
{
    /**
     * Static and rebuilt in each onCreate; its order fixes the tab indices, which
     * MyCollectFragment maps to collect types, so reordering the titles changes what each tab
     * lists.
     */
    private static List<String>             titles;
    private TabPageIndicator                tabPageIndicator;
    private ViewPager                       viewPager;
    /**
     * Static, so the last selected tab is kept when the fragment is recreated; the pager opens on it
     * and it is passed to changeSlidingMenuState.
     */
    public static int                       currentPage    = 0;
    private PagerAdapter                    pagerAdapter;
    /**
     * Holds one statistics name per tab, in the same order as titles, so a pager position selects
     * its name.
     */
    private FragmentEventUtil.FragmentEventServiceBean mofangCountServiceBean;
    private MainActivity mainActivity;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // titles must be filled before initMofangCountServiceBean runs, since that loop reads it.
        titles = new ArrayList<String>();
        titles.add("文章");
        titles.add("帖子");
        titles.add("百科");
        
        mainActivity = (MainActivity)getActivity();
        
        //初始化摩方统计
        initMofangCountServiceBean();
    }
    
    private void initMofangCountServiceBean()
    {        
        mofangCountServiceBean = new FragmentEventUtil.FragmentEventServiceBean();
        
        if (titles != null)
        {
            int len = titles.size();
            for (int i = 0; i < len; i++)
            {
                // For index 1 the name is 收藏-帖子.
                mofangCountServiceBean.getNameList().add("收藏" + "-" + titles.get(i));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        // Wrapping the application context in the indicator theme and cloning the inflater with it
        // lets the TabPageIndicator in the layout pick up its styled attributes.
        Context ctxWithTheme = new ContextThemeWrapper(getActivity()
            .getApplicationContext(),R.style.Theme_PageIndicatorDefaults);
        LayoutInflater localLayoutInflater = inflater.cloneInContext(ctxWithTheme);
        
        View view = localLayoutInflater.inflate(R.layout.collect_fragment, null);
        
        initView(view);
        
        return view;
    }
    
    private void initView(View view)
    {
        initTopBannerLayout(view,"收藏");
        
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        // A limit of 2 with three tabs keeps every tab fragment alive once it is made, so
        // switching tabs does not rebuild their lists.
        viewPager.setOffscreenPageLimit(2);
        
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);
        tabPageIndicator = (TabPageIndicator)view.findViewById(R.id.indicator);
        tabPageIndicator.setViewPager(viewPager);

        // The change listener is attached only below, so setCurrentItem above fires no
        // onPageSelected; this call sets the menu state for the opening tab.
        MainActivity.changeSlidingMenuState(titles, currentPage);
        tabPageIndicator.setOnTouchListener(new View.OnTouchListener()
        {
            // Asks the sliding menu content not to intercept this gesture, so horizontal drags on
            // the tab strip are not taken as menu swipes; returning false lets the indicator still
            // handle the touch.
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                ((ViewGroup)mainActivity.getSlidingMenu().getContent()).requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        
        tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            
            @Override
            public void onPageSelected(int position)
            {
                currentPage = position;
                MainActivity.changeSlidingMenuState(titles, currentPage);
                FragmentEventUtil.onPageSelected(getActivity(), mofangCountServiceBean, position);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels)
            {
            }
            
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }
    
    @Override
    protected void onSlidingMenuOpened()
    {
        super.onSlidingMenuOpened();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // viewPager is set only in initView, so this guards a pause that comes before any view was
        // created.
        if (viewPager != null)
        {
            FragmentEventUtil.onPause(getActivity(),mofangCountServiceBean,viewPager.getCurrentItem());
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        FragmentEventUtil.onResume(getActivity(), mofangCountServiceBean);

        //收藏计数器
        CountUtils.incCounterAsyn(Config.LEFT_COLLECT);
    }
        
    /**
     * FragmentPagerAdapter calls getItem only when no fragment for that position is held yet, so
     * onGetItem records the first creation of a tab rather than every visit.
     */
    private class PagerAdapter extends FragmentPagerAdapter
    {
        public PagerAdapter(FragmentManager fm)
        {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position)
        {
            MyCollectFragment fg = new MyCollectFragment();
            
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            
            fg.setArguments(bundle);
            
            //摩方统计
            FragmentEventUtil.onGetItem(getActivity(), mofangCountServiceBean, position);
            
            return fg;
        }

        @Override
        public int getCount()
        {
            // Zero while titles is null, so the pager shows no tabs.
            int count = 0;
            
            if (titles != null)
            {
                count = titles.size();
            }
            
            return count;
        }
        
        @Override
        public CharSequence getPageTitle(int position)
        {
            // The modulo keeps the index within titles; with three titles, position 4 gives title
            // 1.
            return titles.get(position % titles.size());
        }
    }
}
