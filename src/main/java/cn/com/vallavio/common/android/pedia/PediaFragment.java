/*
 * Shows a collapsible, multi-level category list read in the background from a local config file,
 * plus a keyword search over the same entries that appears on top of it. allList holds every entry
 * with its visible and expanded flags. displayList copies the visible entries into dataList, which
 * the list adapter shares, so expanding or collapsing only changes flags in allList and then
 * rebuilds dataList. Tapping the search box enters search mode, where each text change filters a
 * search list built once from allList into searchList. saveStatus carries the mode and the search
 * scroll position from onPause to onResume, and a back listener is set on the activity only while
 * searching.
 */
package cn.com.vallavio.common.android.pedia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.model.Pedia;
import cn.com.vallavio.common.android.common.slidingmeun.SlidingFragmentActivity;
import cn.com.vallavio.common.android.common.ui.SoftinputEnterKeyListener;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.InternalConfigUtil;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.vallavio.common.android.information.article.InformationArticleActivity;
import cn.com.vallavio.common.android.main.MainActivity;
import cn.com.vallavio.common.android.main.TopBannerFragment;

import com.velrelin.android.basic.Mofang;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PediaFragment extends TopBannerFragment {
	private ListView listView;//列表控件
	private PediaListAdapter adapter;//列表适配器
	/**
	 * Null until the background load finishes; expand and packUp treat it as ordered with each
	 * parent directly followed by its deeper entries.
	 */
	private List<Pedia.ResponseInfo.WikiSortListContent> allList;//原始数据列表
	/**
	 * The same list object the list adapter was built with, so it is cleared and refilled in place
	 * and never replaced.
	 */
	private List<Pedia.ResponseInfo.WikiSortListContent> dataList;//显示数据列表

	private EditText editText;//输入框
	private ImageView intputCancel;//关闭输入框按钮
	private TextView SearchCacncel;//取消搜索按钮
	private ListView searchListView;//搜索结果列表控件
	private PediaSearchListAdapter searchAdapter;//搜索结果列表适配器
	private String input;//输入关键字
	private MainActivity mainActivity;
	/**
	 * Shared with searchAdapter in the same way as dataList, so it is only changed in place.
	 */
	private List<Pedia.ResponseInfo.WikiSortListContent> searchList;//搜索结果显示数据列表
	/**
	 * Built from allList the first time search mode is entered and reused after that.
	 */
	private List<Pedia.ResponseInfo.WikiSortListContent> list;//搜索原始数据列表
	private LoadView pediaLoadView;//百科加载状态控件
	private LoadView searchLoadView;//搜索结果加载状态控件
	/**
	 * Updated by every call that hides the keyboard; onBackListener uses it to choose between
	 * hiding the keyboard and leaving search mode.
	 */
	private boolean softKeywordVisible;//软键盘是否显示

	private PediaSaveStatus saveStatus;//保存百科状态

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity)getActivity();
		// Lists and adapters are made once per fragment, before any view exists, so a view rebuilt
		// by onCreateView reuses them.
		dataList = new ArrayList<Pedia.ResponseInfo.WikiSortListContent>();
		adapter = new PediaListAdapter(getActivity(), dataList);
		
		searchList = new ArrayList<Pedia.ResponseInfo.WikiSortListContent>();
		searchAdapter = new PediaSearchListAdapter(getActivity(), searchList);
		saveStatus = new PediaSaveStatus();
		// Loading starts here rather than in onCreateView, so it runs once per fragment instance;
		// initView checks allList to choose the initial load state.
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pedia_fragment, null);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		//启用后退事件监听
		((SlidingFragmentActivity)getActivity()).setUseBackListener(true);
		if(saveStatus !=  null){
			// On return in search mode the keyboard is taken as hidden, the results are refreshed
			// and the list scrolls back to the row saved in onPause.
			if(saveStatus.isSearchStatus()){
				//当保存的搜索状态为true时，应该在搜索状态中
				setSearchStatus(false);
				if(searchAdapter != null){
					searchAdapter.notifyDataSetChanged();
				}
				searchListView.requestFocusFromTouch();
				searchListView.setSelection(saveStatus.getSearchListFirstPos());
			}else{
				setPediaStatus();
			}
		}
		Mofang.onResume(getActivity(), "百科");
		CountUtils.incCounterAsyn(Config.LEFT_PEDIA);
	}

	/**
	 * 初始化视图
	 */
	private void initView(View view){
		if(mainActivity != null && mainActivity.getSlidingMenu() != null){
			mainActivity.getSlidingMenu().setOnOpenedListener(onOpenedListener);
		}
		initTopBannerLayout(view, "百科");
		listView = (ListView)view.findViewById(R.id.pedia_listview);
		pediaLoadView = (LoadView)view.findViewById(R.id.pedia_loadView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClick);
		
		editText = (EditText)view.findViewById(R.id.app_search_edit);
		editText.setCursorVisible(false);
		intputCancel = (ImageView)view.findViewById(R.id.app_search_edit_cancel);
		SearchCacncel = (TextView)view.findViewById(R.id.pedia_search_cancel);
		
		searchListView = (ListView)view.findViewById(R.id.pedia_search_listview);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(itemClick);
		searchListView.setOnScrollListener(scrollListener);
		searchLoadView = (LoadView)view.findViewById(R.id.pedia_search_loadView);
		
		if(pediaLoadView != null){
			pediaLoadView.setNoDataBackgroundResource(R.drawable.app_no_data);
			// A null allList means the load has not produced a list yet, so the progress state is
			// shown until successed replaces it.
			if(allList == null){
				setPediaLoadViewVisible(true, false, false);
			}else{
				setPediaLoadViewVisible(false, false, false);
			}
			pediaLoadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {

				@Override
				public void reLoad() {
					// Retrying shows the progress state again and repeats the whole load.
					setPediaLoadViewVisible(true, false, false);
					loadData();
				}
			});
		}
		
		if(searchLoadView != null){
			searchLoadView.setNoDataBackgroundResource(R.drawable.app_search_no_data);
			setSearchLoadViewVisible(false, false, false);
		}
		
		editText.setOnClickListener(clickListener);//设置輸入框点击事件
		intputCancel.setOnClickListener(clickListener);//取消输入内容按钮
		SearchCacncel.setOnClickListener(clickListener);//取消点击事件
	}

	/**
	 * 加载数据
	 */
	private void loadData(){
		// Reads the config file off the main thread; an IOException is printed and leaves result
		// null, and successed still receives that null.
		new AsyncTask<String,String,JSONObject>(){
			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject result = null;
				try {
					result = InternalConfigUtil.getJsonObjectByFile(getActivity(), "pedia_list.config");
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				successed(result);
			}

		}.execute("");
	}
	
	/**
	 * 数据加载结果
	 * @param jsonObject
	 */
	private void successed(JSONObject jsonObject){
		allList = PediaService.getPediaDataList(jsonObject);
		// If PediaService returns null, no load state is changed here, so the state already shown
		// stays; an empty list shows the no-data state.
		if(allList != null){
			if(allList.isEmpty()){
				setPediaLoadViewVisible(false, false, true);
			}else{
				setPediaLoadViewVisible(false, false, false);
			}
		}
		displayList();
	}

    /**
     * 展示列表
     */
    private void displayList(){
    	// If allList is null or empty, dataList keeps its earlier contents and only the adapter is
    	// refreshed. Example: entries A (visible), B (hidden) and C (visible) give dataList [A,
    	// C].
    	if(allList != null && !allList.isEmpty()){
    		if(dataList != null){
    			dataList.clear();
    		}
    		int len = allList.size();
    		for(int i = 0; i < len; i ++){
    			if(allList.get(i) != null && allList.get(i).isVisible()){
    				dataList.add(allList.get(i));
    			}
    		}
    	}
    	if(adapter != null){
    		adapter.notifyDataSetChanged();
    	}
    }

    /**
     * 百科有子类处理
     * @param id
     */
	private void haveChildren(int id){
		// Matches by id because a dataList position differs from the allList position once rows
		// are hidden; the first matching entry with children is toggled.
		if(allList != null && !allList.isEmpty()){
			int len = allList.size();
			for(int i = 0; i < len; i ++){
				Pedia.ResponseInfo.WikiSortListContent item = allList.get(i);
				
				if(item != null && id == item.getId() && item.isHasChildren()){
					//当找到点击条目，并且点击条目有下级目录时
					if(item.isChildrenVisible()){
						//当原始数据中当前条目为展开状态时，即当前条目下级条目都为可显示时，收起子类条目
						packUp(i, len);
						displayList();
						return;
					}
					//当原始数据中当前条目为收缩状态时，即当前条目下级条目都为不展示时，展开子类条目
					expand(i, len);
					displayList();
					return;
				}
			}
		}
	}
	
	/**
	 * 展开数据
	 * @param position
	 * @param len
	 */
	private void expand(int position, int len){
		Pedia.ResponseInfo.WikiSortListContent item = allList.get(position);
		allList.get(position).setChildrenVisible(true);
		int level = item.getHierarchy();
		// Only entries exactly one level deeper become visible, and deeper ones keep their flags.
		// The scan stops at the first entry at the parent's level or above. Example: hierarchies
		// [1,2,3,2,1] expanded at 0 show positions 1 and 3, leave 2 unchanged and stop at 4.
		for(int i = position +1; i < len; i ++){
			Pedia.ResponseInfo.WikiSortListContent current = allList.get(i);
			if(current != null){
				if(current.getHierarchy() == level + 1){
					allList.get(i).setVisible(true);//当前条目是父类下级条目，设置可展示
				}else {
					if(current.getHierarchy() <= level +1){
						//当下一条目为父类同级条目时，退出循环
						return;
					}
				}
			}
		}
	}

	/**
	 * 收起数据
	 * @param position
	 * @param len
	 */
	private void packUp(int position, int len){
		Pedia.ResponseInfo.WikiSortListContent item = allList.get(position);
		allList.get(position).setChildrenVisible(false);
		int level = item.getHierarchy();
		// Hides and collapses every following deeper entry, not only direct children, so a later
		// expand reveals just one level. With hierarchies [1,2,3,2,1], packUp at 0 hides 1, 2 and
		// 3 and stops at 4; a null entry also stops the scan.
		for(int i = position +1; i < len; i ++){
			Pedia.ResponseInfo.WikiSortListContent current = allList.get(i);
			if(current == null || current.getHierarchy() <= level){
				//当相邻下一条目为空、同父类或者其他父类条目时，退出循环
				return;
			}
			allList.get(i).setVisible(false).setChildrenVisible(false);//当前条目是父类的下级条目，设置为不展示
		}
	}
	
	/**
	 * 百科无子类操作
	 * @param position 
	 */
	private void noChildren(int position){
		// position indexes dataList, which holds the visible rows, the same indexing the list
		// view's click reports.
		if(dataList != null && dataList.size() > position && dataList.get(position) != null){
			Log.w("devlog", "my ID："+dataList.get(position).getId());
			toInfoArticle(dataList.get(position).getId()+"",dataList.get(position).getUrl());
		}
	}

	/**
	 * 1至4级菜单点击统计
	 */
	private void mofangOnEvent(Pedia.ResponseInfo.WikiSortListContent clickItem){
		if(clickItem != null){
			// Only hierarchies 1 to 4 send a statistics event; other levels send nothing.
			if(1 == clickItem.getHierarchy()){
				Mofang.onEvent(getActivity(), "wiki", "一级菜单");
				Log.d("statlog", "一级");
			}else if(2 == clickItem.getHierarchy()){
				Mofang.onEvent(getActivity(), "wiki", "二级菜单");
				Log.d("statlog", "二级");
			}else if(3 == clickItem.getHierarchy()){
				Mofang.onEvent(getActivity(), "wiki", "三级菜单");
				Log.d("statlog", "三级");
			}else if(4 == clickItem.getHierarchy()){
				Mofang.onEvent(getActivity(), "wiki", "四级菜单");
				Log.d("statlog", "四级");
			}
		}
	}
	
	/**
	 * 设置为百科状态
	 */
	private void setPediaStatus() {
		editText.setCursorVisible(false);//设置光标
		setCancelInPutEditText();//清空输入框内容
		isSearchStatis(false);//不处于搜索状态
		setBackListener(null);//设置不监听后退事件
		softKeywordVisible = PediaService.closedSoftInput(getActivity());//隐藏软键盘
		// Leaving search mode also resets the saved scroll position to -1.
		saveStatus.setSearchStatus(false).setSearchListFirstPos(-1);
	}

	/**
	 * 设置为搜索状态
	 * @param sfVisible 当前软键盘是否显示
	 */
	private void setSearchStatus(boolean sfVisible) {
		Mofang.onEvent(getActivity(), "wiki", "搜索");
		Log.d("statlog", "搜索");
		editText.setCursorVisible(true);//设置光标
		softKeywordVisible = sfVisible;
		if(editText != null){
			// The listeners are attached here and not in initView, so typing and the enter key do
			// nothing until search mode is first entered.
			editText.addTextChangedListener(textChangeListener);
			editText.setOnKeyListener(enterKeyListener);
		}
		isSearchStatis(true);//处于搜索状态
		setBackListener(onBackListener);//设置监听后退事件
		saveStatus.setSearchStatus(true);
		// Built only once; a later change to allList does not rebuild it.
		if(list == null){
			list = PediaService.getSearchDataList(allList);
		}
	}
	
	/**
	 * 清空输入框内容
	 */
	private void setCancelInPutEditText(){
		// Setting the text to empty triggers afterTextChanged, which resets input and clears the
		// results.
		if(input != null && !"".equals(input)){
			editText.setText("");
		}
		intputCancel.setVisibility(View.GONE);
		setSearchLoadViewVisible(false, false, false);
	}
	
	/**
	 * 设置是否显示搜索结果
	 * @param is 是否显示
	 */
	private void isSearchStatis(boolean is){
		int visible = is ? View.VISIBLE : View.GONE;
		SearchCacncel.setVisibility(visible);
		searchListView.setVisibility(visible);
	}
	
	/**
	 * 清空搜索列表
	 */
	private void clearSearchList(){
		if(searchList != null && !searchList.isEmpty()){
			searchList.clear();
			if(searchAdapter != null){
				searchAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 设置后退事件监听器
	 * @param onBackListener
	 */
	private void setBackListener(SlidingFragmentActivity.OnBackListener onBackListener){
		if(getActivity() != null){
			((SlidingFragmentActivity)getActivity()).setBackListener(onBackListener);
		}
	}
	
	/**
	 * 设置搜索列表显示数据
	 * @param keyWords 关键字
	 */
	private void setSearChDataList(String keyWords){
		if(keyWords != null && !"".equals(keyWords)){
			clearSearchList();
			// The results replace the previous contents of searchList in place, because the
			// adapter holds that list.
			searchList.addAll(PediaService.getSearchResultDataList(list, keyWords));
			if(searchList == null || searchList.isEmpty()){
				setSearchLoadViewVisible(false, false, true);
			}else{
				setSearchLoadViewVisible(false, false, false);
			}
			searchAdapter.notifyDataSetChanged();
		}else{
			// An empty keyword shows no load state, leaving the list as clearSearchList left it.
			setSearchLoadViewVisible(false, false, false);
		}
	}

	/**
	 * 设置搜索加载状态
	 * @param progressVisible  是否显示进度条
	 * @param exceptionVisible 空异常状态
	 * @param noDataVisible 是否无数据状态
	 */
	private void setSearchLoadViewVisible(boolean progressVisible, boolean exceptionVisible, boolean noDataVisible){
		if(searchLoadView != null){
			searchLoadView.setVisible(progressVisible, exceptionVisible, noDataVisible);
			// The background is white when the no-data state shows or when results exist. It uses
			// the app_mask color when no state shows and the list is empty, as right after
			// entering search mode with an empty box. Progress or exception alone leaves the
			// background as it was.
			if(progressVisible || exceptionVisible || noDataVisible){
				if(noDataVisible){
					searchListView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
				}
			}else{
				if(searchList != null && !searchList.isEmpty()){
					searchListView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
				}else{
					searchListView.setBackgroundColor(getActivity().getResources().getColor(R.color.app_mask));
				}
			}
		}
	}
	
	/**
	 * 设置百科加载状态
	 * @param progressVisible 是否显示进度条
	 * @param exceptionVisible 是否空异常状态
	 * @param noDataVisible 是否显示无数据
	 */
	private void setPediaLoadViewVisible(boolean progressVisible, boolean exceptionVisible, boolean noDataVisible){
		if(pediaLoadView != null){
			pediaLoadView.setVisible(progressVisible, exceptionVisible, noDataVisible);
		}
	}
	
	/***********************************************************************************************
	 * 以下为跳转头条文章详情页
	 * @param id
	 */
	private void toInfoArticle(String id,String url){
		Bundle bundle = new Bundle();
		bundle.putString("push_id", id);
		bundle.putString("url", url);
		bundle.putBoolean("isbaike", true);//为从百科跳转设置Boolean值
		IntentUtils.startActivity(getActivity(), InformationArticleActivity.class, bundle);
	}



	/***********************************************************************************************
	 * 以下位侧滑视图侧边待操作视图被打开时执行的操作
	 */
	@Override
	protected void onSlidingMenuOpened(){
		// Opening the side menu hides the keyboard and records that it is hidden.
		softKeywordVisible = PediaService.closedSoftInput(getActivity());
	}
	
	/*******************************************************************************************
	 * 以下为句柄区
	 */
	/**
	 * 搜索框文本改变监听器
	 */
	private TextWatcher textChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			// Non-empty text stores the keyword and shows the clear button. Empty text resets
			// input to "" and clears the results, and the following setSearChDataList call then
			// only resets the load state.
			if(s != null && !"".equals(s.toString())){
				input = s.toString();
				intputCancel.setVisibility(View.VISIBLE);
			}else{
				input = "";
				intputCancel.setVisibility(View.GONE);
				clearSearchList();
			}
			setSearChDataList(input);
		}
	};
	/**
	 * 软键盘搜索事件监听器
	 */
	private SoftinputEnterKeyListener enterKeyListener = new SoftinputEnterKeyListener(){

		@Override
		public void excute() {
			// The results are already updated by the text watcher, so the search key only hides
			// the keyboard, or shows a toast when there is no keyword.
			if(input == null || "".equals(input)){
				ToastUtils.show(getActivity(), R.drawable.app_toast_failure, "亲，要输入关键字哦");
			}else{
				softKeywordVisible = PediaService.closedSoftInput(getActivity());
			}
		}		
	};
	
	/**
	 * 点击事件监听器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.app_search_edit){
				// Tapping the box enters search mode with the keyboard taken as shown.
				setSearchStatus(true);//设置为搜索状态
			}else if(id == R.id.app_search_edit_cancel){
				setCancelInPutEditText();//清空输入框内容
			}else if(id == R.id.pedia_search_cancel){
				setPediaStatus();//设置百科状态
			}
		}
	};
	
	/**
	 * 列表条目点击监听器
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// One listener serves both lists, and parent tells them apart. A category row with
			// children toggles its children and a leaf opens the article; a search row always
			// opens the article.
			if(listView != null && parent == listView){
				if(dataList != null && dataList.size() > position && dataList.get(position) != null){
					Pedia.ResponseInfo.WikiSortListContent item = dataList.get(position);
					mofangOnEvent(item);//统计各级目录点击
					if(item.isHasChildren()){
						//有子目录
						haveChildren(item.getId());
					}else{
						//无子目录
						noChildren(position);
					}
				}
			}else if(searchListView != null && parent == searchListView){
				if(searchList != null && searchList.size() > position && searchList.get(position) != null){
					toInfoArticle(""+searchList.get(position).getId(),searchList.get(position).getUrl());
				}
			}
		}
	};
	
	/**
	 * 滑动事件监听器
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any change in the scroll state of the results hides the keyboard.
			softKeywordVisible = PediaService.closedSoftInput(getActivity());
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	};

	/**
	 * 后退事件监听器
	 */
	private SlidingFragmentActivity.OnBackListener onBackListener = new SlidingFragmentActivity.OnBackListener() {

		@Override
		public boolean onBack() {
			int searchListViewVisible = searchListView.getVisibility();
			if(searchListView != null){
				// With the keyboard hidden, back leaves search mode; with it shown, back only
				// hides it. Both cases return false.
				if(!softKeywordVisible && searchListViewVisible == View.VISIBLE){
					//当前软键盘不显示，并且搜索结果列表可视，后退为退回百科列表
					setPediaStatus();
				}else if(softKeywordVisible && searchListViewVisible == View.VISIBLE){
					//当前软键盘显示，搜索结果列表可视，后退为隐藏软键盘
					softKeywordVisible = PediaService.closedSoftInput(getActivity());
				}
			}
			return false;
		}
	};

    /**
     * 当前fragment不在当前显示中状态调用的方法
     */
	@Override
	public void onPause() {
		super.onPause();
		// The position is saved only when there are results; otherwise the earlier saved value
		// stays for onResume.
		if(searchList != null && searchList != null && !searchList.isEmpty()){
			saveStatus.setSearchListFirstPos(searchListView.getFirstVisiblePosition());
		}
		Mofang.onPause(getActivity());
	}
}
