/*
 * Feeds a list of QueryUnitFragment pages to a ViewPager, with titles taken from a parallel list
 * at the same index. Before a page is returned its title is put into the fragment's arguments
 * under "title", and the same list also gives the tab label. The page count comes from the
 * fragment list, so the title list needs at least as many entries.
 */
package cn.com.vallavio.common.android.policy.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import cn.com.vallavio.common.android.common.utils.FragmentEventUtil;
import cn.com.vallavio.common.android.policy.QueryUnitFragment;

import java.util.List;

public class UnitPagerAdapter extends FragmentPagerAdapter{
	
	List<QueryUnitFragment> fragments;
	private Activity activity;
	List<String> titles;
	private FragmentEventUtil.FragmentEventServiceBean fragmentEventServiceBean;
	public UnitPagerAdapter(FragmentManager fm,List<QueryUnitFragment> fragments,List<String> titles,Activity activity ,FragmentEventUtil.FragmentEventServiceBean fragmentEventServiceBean){
		super(fm);
		this.fragments=fragments;
		this.activity=activity;
		this.fragmentEventServiceBean=fragmentEventServiceBean;
		this.titles=titles;
	}
	@Override
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		
		// Throws if titles is shorter than fragments at this position, even before the bundle is
		// built.
		Log.i("msg",fragments.size()+"==:=="+titles.get(position).toString());
		bundle.putString("title", titles.get(position));
		fragments.get(position).setArguments(bundle);
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// The page count comes only from the fragment list; titles are not checked here.
		return fragments.size();
	}
	

	@Override
	public CharSequence getPageTitle(int position) {
		 // The modulo wraps past the end of titles; e.g. with 3 titles position 4 shows titles[1],
		 // and an empty titles list would divide by zero.
		 return titles.get(position % titles.size());
	}

}
