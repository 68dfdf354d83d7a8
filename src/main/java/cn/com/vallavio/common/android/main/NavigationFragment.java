/*
 * Builds the left navigation menu. On creation it makes an image fetcher and an adapter with no
 * menus yet. Once the activity exists, it skins the menu layout, binds the adapter and starts a
 * worker thread that loads the menu list through NavigationService. The thread hands the result to
 * a main-thread handler, which gives the menus and the current selection to the adapter and asks
 * MainActivity to open the fragment for that selection. Item clicks repaint rows, record
 * statistics and the policy flag, switch the content fragment, may raise a policy notification and
 * update the selected index.
 */
package cn.com.vallavio.common.android.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseFragment;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.utils.NotificationUtil;
import cn.com.vallavio.common.android.main.NavigationService.NavigationMenu;
import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.ImageFetcherUtils;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.util.HashMap;
import java.util.List;

public abstract class NavigationFragment extends BaseFragment {

	private HashMap<String, Integer> menuCounterIdMaps;
	/**
	 * Filled in onCreateView from the subclass: maps a menu protocol (the entry's view string,
	 * such as "baby-policy/") to the fragment class MainActivity opens for it.
	 */
	private HashMap<String, Class<?>> menuMaps;
	private ListView listView;
	private NavigationListAdapter navifationListAdapter;

	/**
	 * Index of the row selected before the current tap; fromPolicyToInfo reads it before the click
	 * listener overwrites it, and it starts at 0.
	 */
	private int lastPosition;

	private LinearLayout leftMenuLayout;
	protected ImageFetcher imageFetcher;
	protected ImageFetcherUtils.BuildParams buildParams;
	/**
	 * Written by MenuThread on a worker thread and read on the main thread by the handler and
	 * click listener; null until the load finishes.
	 */
	private List<NavigationMenu> menus;
	/**
	 * Starts at 0, so after loading the handler opens the first menu entry.
	 */
	private int currentSelect = 0;
	private View mView;

	@SuppressLint("HandlerLeak")
	private Handler mhander = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.arg1 == 0) {
				if (navifationListAdapter != null) {
					navifationListAdapter.setCurrentSelect(currentSelect);
					navifationListAdapter.setMenuData(menus);
					navifationListAdapter.notifyDataSetChanged();
				}
				// Skips opening a fragment if the fragment was detached before the background load
				// finished.
				if(getActivity() != null) {
					((MainActivity) getActivity()).goFragmentByProtocol(menuMaps, menus, currentSelect);
				}
			}
			super.dispatchMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fetcher made here is resumed in onResume and released in onDestroy.
		imageFetcher = ImageFetcherUtils.instanceImageFecher(getActivity(),getChildFragmentManager(), buildParams);
		// menus is still null here, so the adapter reports zero rows until the handler calls
		// setMenuData.
		navifationListAdapter = new NavigationListAdapter(getActivity(), menus);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// setupViews later looks up children in mView, so this must run before onActivityCreated.
		mView = inflater.inflate(R.layout.navitation_channel_layout, null);
		menuMaps = initMenu();//左侧菜单里面嵌套的Fragment
		menuCounterIdMaps = initMenuCounterId();//侧滑统计，根据协议获取不同的点击事件统计ID

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		setupViews();
	}

	private void setupViews() {

		leftMenuLayout = (LinearLayout) mView.findViewById(R.id.left_menu_layout);
		SkinUtils.setSkin(getActivity(),leftMenuLayout, "left_menu_background.png");

		listView = (ListView) mView.findViewById(R.id.app_navigation_menu_list);
		listView.setAdapter(navifationListAdapter);
		navifationListAdapter.setImageFetcher(imageFetcher);

		// Loads the menu off the main thread; results arrive through mhander, so the list stays
		// empty until then.
		new Thread(new MenuThread()).start();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> list, View view, int position,long id) {
				// Clears the pressed background from the list's child views other than the tapped
				// one before the tapped view is marked pressed.
				int num = list.getChildCount();
				for (int i = 0; i < num; i++) {
					if(i!=position){
						View child = list.getChildAt(i);
						if(child!=null){
							child.setBackgroundResource(R.drawable.left_menue_listview_item_bg);
						}
					}
				}
				view.setBackgroundResource(R.drawable.left_menue_item_press);

				MainActivity.changeSlidingMenuMode(MainActivity.LEFT_AVAILABLE);
				if(list != null) {
					// Records the Mofang event and sets Env.isClickPolicy for the tapped entry.
					NavigationFragment.this.onClick(list.getCount(), position);
				}
				((MainActivity) getActivity()).goFragmentByProtocol(menuMaps, menus, position);

				// Must run before lastPosition is overwritten below, because it compares the old
				// row with the new one.
				fromPolicyToInfo(position);

				NavigationFragment.this.lastPosition = NavigationFragment.this.currentSelect = position;

				if (navifationListAdapter != null) {
					navifationListAdapter.setCurrentSelect(NavigationFragment.this.currentSelect);
					navifationListAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Acts only on the index equal to position, so the effect is that of handling
	 * menus.get(position). Env.isClickPolicy becomes true only when that entry's trimmed view is
	 * exactly "baby-policy/"; an empty or different view sets it false. Nothing happens when menus
	 * is null or has no entry at position.
	 */
	private void onClick(int num, int position) {
		for (int i = 0; i < num; i++) {
			if (menus != null && menus.size() > position) {
				if (menus.get(i) != null) {
					NavigationMenu item= menus.get(i);
					if (i == position) {
						mofangOnEvent(item);

						String protocol=item.getView();
						if(protocol!=null&&!"".equals(protocol.trim())){
							if("baby-policy/".equals(protocol.trim())){
								Env.isClickPolicy=true;
							}else{
								Env.isClickPolicy=false;
							}
						}else{
							Env.isClickPolicy=false;
						}

					}
				}
			}
		}
	}
	/**
	 * 魔方统计部分
	 */
	private void mofangOnEvent(NavigationMenu item){
		// Each of the six known protocols sends a navigate event labelled with that section's
		// Chinese name; any other protocol sends nothing. Unlike onClick, the view string is
		// compared untrimmed.
		if(item!=null){
			if ("baby-information/".equals(item.getView())) {
				Mofang.onEvent(getActivity(), "navigate","资讯");
				Log.d("navmenu", "资讯");
			}else if ("baby-policy/".equals(item.getView())){
				Mofang.onEvent(getActivity(), "navigate","政策查询");
				Log.d("navmenu", "政策");
			}else if ("baby-encyclopedia/".equals(item.getView())){
				Mofang.onEvent(getActivity(), "navigate","百科");
				Log.d("navmenu", "百科");
			}else if ("baby-activity/".equals(item.getView())){
				Mofang.onEvent(getActivity(), "navigate","活动");
				Log.d("navmenu", "活动");
			}else if ("baby-collection/".equals(item.getView())){
				Mofang.onEvent(getActivity(), "navigate","收藏");
				Log.d("navmenu", "收藏");
			}else if ("baby-setting/".equals(item.getView())){
				Mofang.onEvent(getActivity(), "navigate","设置");
				Log.d("navmenu", "设置");
			}
		}
	}
	/**
	 * 从政策切换到资讯界面时，通过NotificationUtil处理政策通知
	 */
	private void fromPolicyToInfo(int position){
		// Fires only when Env.isInfoFirst is false, Env.isImpPolicy has text, both indices are in
		// range and the user moves from the policy row to the information row. Example: with
		// policy at 0 and information at 1, lastPosition 0 and a tap on 1 notifies; tapping 1
		// again does not, because lastPosition is then 1.
		if(!Env.isInfoFirst){
			if(!TextUtils.isEmpty(Env.isImpPolicy)){
				if(menus!=null&&menus.size()>position&&position>-1&&menus.size()>lastPosition&&lastPosition>-1){
					NavigationMenu menuCur=menus.get(position);
					if(menuCur!=null){
						NavigationMenu menuLast=menus.get(lastPosition);
						if(menuLast!=null){
							if("baby-information/".equals(menuCur.getView())&&"baby-policy/".equals(menuLast.getView())){
								NotificationUtil.NotifyNotificaition(getActivity(), Env.isImpPolicy);
							}
						}
					}
				}
			}

		}
	}

	/**
	 * 需个性化 左侧菜单映射
	 */
	protected abstract HashMap<String, Class<?>> initMenu();

	/**
	 * 需个性化 侧滑统计映射
	 */
	protected abstract HashMap<String, Integer> initMenuCounterId();

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Resumes the fetcher created in onCreate.
		ImageFetcherUtils.onResume(imageFetcher);
	}

	private class MenuThread implements Runnable {

		public void run() {
			// The message is taken before loading; when the list is null or empty it is never
			// sent, so the adapter stays empty and no fragment is opened.
			Message message = mhander.obtainMessage();
			menus = NavigationService.getLeftMenu(getActivity());
			if (menus != null && menus.size() > 0) {
				message.arg1 = 0;
				mhander.sendMessage(message);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ImageFetcherUtils.onDestroy(imageFetcher);
	}


}
