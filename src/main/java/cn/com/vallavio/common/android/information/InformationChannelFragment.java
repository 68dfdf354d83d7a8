/*
 * Shows one news channel as a pull-to-refresh list of articles under a header gallery of focus
 * images, with paged JSON loaded through an InfoData helper. onCreate reads the channel and its
 * position from the arguments and builds the adapters over the shared mDatas and mFocusDatas
 * lists. onCreateView builds the list and header, then reads page 1 from the cache. If the
 * channel's position is not yet marked in InformationFragment.mLookedChannel, it also asks the
 * list to refresh from the network. Pull-to-refresh returns to page 1 and load-more fetches the
 * next page; both the cache and network callbacks end in handleNewData, which replaces or appends
 * items depending on mIsLoadmMore. Clicks on rows or focus images first try URL dispatch and
 * otherwise open an article or posts screen.
 */
package cn.com.vallavio.common.android.information;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgFragment;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.Channel;
import cn.com.vallavio.common.android.common.model.InfoData;
import cn.com.vallavio.common.android.common.model.InfoFocus;
import cn.com.vallavio.common.android.common.model.Information;
import cn.com.vallavio.common.android.common.ui.FocuseCircleView;
import cn.com.vallavio.common.android.common.ui.HeaderGallery;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.URIUtils;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.vallavio.common.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.vallavio.common.android.information.article.InformationArticleActivity;
import cn.com.vallavio.common.android.information.bbs.PostsActivity;
import cn.com.vallavio.common.android.main.MainActivity;
import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.ImageFetcherUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationChannelFragment extends BaseMultiImgFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Used wherever the code needs a literal true: for mNeedRefresh's start value, the network
	 * flag to loadData and the success flag to stopLoad.
	 */
	private static final boolean IS_LOAD_NEW_DATA = true;
	/**
	 * Number of dots shown and the modulus that maps gallery positions onto focus items and dots.
	 */
	public static int POINT_NUM = 3;
	private static final boolean HAVE_LOOKED = true;

	/** 显示加载状态的视图 */
	private LoadView mLoadView;

	/** 数据显示列表 */
	private PullToRefreshListView mListView;

	private InformationChannelAdapter mChannelAdapter;
	private FocusPhotoAdapter mFocusAdapter;
	private HeaderGallery mheadGallery;
	private FocuseCircleView mSwitchPoint;

	private Channel mCurrentChannel;

	/** 计数Id */
	private int counterId = 0;
	/**
	 * Bundle key under which counterId, or 0 for focus images, is passed to the opened activity.
	 */
	public String counterKey = "counterId";

	/**
	 * Both lists are final and changed only in place, so the adapters that received them in
	 * onCreate always see the current items.
	 */
	private final ArrayList<InfoData> mDatas = new ArrayList<InfoData>();
	private final ArrayList<InfoFocus> mFocusDatas = new ArrayList<InfoFocus>();
	/**
	 * Set by loadMore before its request; cleared by handleNewData or onFailure. While set, the
	 * next response is appended instead of replacing the list.
	 */
	private boolean mIsLoadmMore = false;
	/**
	 * True while the first cache read should be followed by a header refresh; cleared once that
	 * refresh is requested.
	 */
	private boolean mNeedRefresh = IS_LOAD_NEW_DATA;
	/**
	 * Rebuilt by initUrl before each new request; reLoadData retries whatever URL was built last.
	 */
	private final StringBuilder mLoadURL = new StringBuilder();
	private int mPageNum = 1;
	private int mPageSize = 20;
	/**
	 * Stays -1 only when the fragment has no arguments, in which case loadCachData loads nothing.
	 */
	private int mCurrentPosition = -1;
	private String mCurrentChannelName;
	private String mCurrentChannelId;
	/**
	 * Taken from the first response that gives it a value; later responses do not change it.
	 */
	private int mTotalPageNum = 0;
	private InfoData mInfoDataHelper;
	private Information mInfoInformation;
	private MainActivity mMainActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLoadedImgSize((int) getResources().getDimension(
				R.dimen.small_img_list_w),
				(int) getResources().getDimension(R.dimen.small_img_lis_h));
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mCurrentChannel = (Channel) getArguments().getSerializable(
					"channel");
			mCurrentPosition = getArguments().getInt("position");
			if (mCurrentChannel != null) {
				mCurrentChannelName = mCurrentChannel.getChannelName();
				mCurrentChannelId = mCurrentChannel.getChannelId();
			}
		}
		setLoadingImgSize(
				(int) getResources().getDimension(R.dimen.small_img_list_bg_w),
				(int) getResources().getDimension(R.dimen.small_img_list_bg_h),
				R.drawable.app_thumb_default_80_60);

		// Assumes the host activity is MainActivity; any other host throws ClassCastException
		// here.
		mMainActivity = (MainActivity) getActivity();
		ImageFetcherUtils.BuildParams buildParam = new ImageFetcherUtils.BuildParams();
		buildParam.setImgSize(
				(int) getResources().getDimension(R.dimen.big_img_list_w),
				(int) getResources().getDimension(R.dimen.big_img_list_h));
		ImageFetcherUtils.instanceImageFecher(mMainActivity,
				getChildFragmentManager(), buildParam);

		ImageFetcher foucusImageFetcher = ImageFetcherUtils
				.instanceImageFecher(mMainActivity, getChildFragmentManager(),
						buildParam);

		// The list adapter uses the inherited imageFetcher, while the gallery adapter gets its own
		// fetcher built with the larger image size.
		mChannelAdapter = new InformationChannelAdapter(mMainActivity,
				imageFetcher, mDatas);
		mFocusAdapter = new FocusPhotoAdapter(mMainActivity,
				foucusImageFetcher, mFocusDatas);
		// Every load path goes through this helper, which reports to onLoadListener for network
		// results and onCacheListener for cached ones.
		mInfoDataHelper = new InfoData(mMainActivity, onLoadListener,
				onCacheListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container, null is returned and neither the views nor the data load are set up.
		View view = null;
		if (container != null) {
			view = inflater.inflate(R.layout.information_channel, null);
			initView(view);
			loadCachData();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mChannelAdapter != null) {
			mChannelAdapter.notifyDataSetChanged();
		}
	}

	private void loadCachData() {
		Log.d("yzh",
				mCurrentChannelName + " :  mCurrentPosition _ "
						+ mCurrentPosition + " is Looked "
						+ InformationFragment.mLookedChannel.get(mCurrentPosition) + " || "
						+ mDatas.size());
		if (mCurrentPosition != -1) {
			// The channel refreshes from the network only while its position is unmarked. Once
			// marked here, later view creations show the cache alone until the user pulls.
			boolean needRefresh = !InformationFragment.mLookedChannel.get(mCurrentPosition);
			mPageNum = 1;
			loadData(needRefresh);
			InformationFragment.mLookedChannel.put(mCurrentPosition, true);
		}
	}

	private void initView(View view) {
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.information_channel_list);
		mLoadView = (LoadView) view
				.findViewById(R.id.information_channel_loadView);
		mLoadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {

			@Override
			public void reLoad() {
				reLoadData();
			}
		});
		// The header is added before setAdapter, the order that older platform ListView releases
		// required.
		mListView.addHeaderView(getHeaderView(mCurrentChannelName));
		// Hidden until one of the load callbacks has data to show.
		mListView.setVisibility(View.INVISIBLE);
		mListView.setHeaderDividersEnabled(false);
		mListView.setTimeTag(mCurrentChannelName); // 设置上次刷新时间信息
		mListView.setPullLoadEnable(true);
		mListView
				.setPullAndRefreshListViewListener(mPullAndRefreshLinstener);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(scrollListener);
		mListView.setAdapter(mChannelAdapter);
	}

	/**
	 * Reads only the cache; network requests come from refresh, load-more or reload.
	 */
	public void loadData(boolean needRefresh) {
		initUrl();
		Log.w("yzh", "读取栏目url : " + mLoadURL);
		mNeedRefresh = needRefresh;
		mInfoDataHelper.loadCacheData(mLoadURL.toString());
	}

	/**
	 * For example, page 2 with size 20 gives INFO_ARTICLE_LIST + channel id +
	 * "?pageNo=2&pageSize=20"; a null channel id is appended as "null".
	 */
	private void initUrl() {
		mLoadURL.delete(0, mLoadURL.length());
		mLoadURL.append(Interface.INFO_ARTICLE_LIST);
		mLoadURL.append(mCurrentChannelId);
		mLoadURL.append("?");
		mLoadURL.append("pageNo=");
		mLoadURL.append(mPageNum);
		mLoadURL.append("&");
		mLoadURL.append("pageSize="); // 每一页中要显示的内容的条数
		mLoadURL.append(mPageSize);
	}

	private void stopLoad(boolean sucess) {
		mListView.stopLoadMore();
		mListView.stopRefresh(sucess);
		mListView.stopRefresh(false);
	}

	/**
	 * mIsLoadmMore is left unchanged, so a completed refresh replaces the list.
	 */
	private void reset() {
		mPageNum = 1;
		initUrl();
		mInfoDataHelper.loadData(mLoadURL.toString(), IS_LOAD_NEW_DATA);
	}

	private void loadMore() {
		// With 3 total pages, loading stops once page 3 is shown; while mTotalPageNum is still 0,
		// page 1 already counts as the last.
		if (mPageNum >= mTotalPageNum) {
			mListView.stopLoadMore();
		} else {
			mPageNum++;
			// Must be set before the request, because handleNewData reads it to decide whether to
			// append.
			mIsLoadmMore = IS_LOAD_NEW_DATA;
			initUrl();
			mInfoDataHelper.loadData(mLoadURL.toString(), IS_LOAD_NEW_DATA);
		}
	}

	private void reLoadData() {
		mListView.setVisibility(View.GONE);
		mLoadView.setVisible(true, false, false);
		mInfoDataHelper.loadData(mLoadURL.toString(), IS_LOAD_NEW_DATA);
	}

	private PullToRefreshListView.PullAndRefreshListViewListener mPullAndRefreshLinstener = new PullToRefreshListView.PullAndRefreshListViewListener() {

		@Override
		public void onRefresh() {
			reset();
		}

		@Override
		public void onLoadMore() {
			loadMore();
		}
	};

	private InfoData.OnLoadListener onLoadListener = new InfoData.OnLoadListener() {

		@Override
		public void onSuccess(JSONObject response) {
			stopLoad(IS_LOAD_NEW_DATA);
			mListView.setVisibility(View.VISIBLE);
			handleNewData(response);
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			Log.d("yzh", "加载新数据失败" + content);
			stopLoad(!IS_LOAD_NEW_DATA);
			// Rolls back the page that loadMore advanced, so the next attempt asks for the same
			// page again.
			if (mIsLoadmMore) {
				mPageNum--;
				mIsLoadmMore = false;
			} else if (mDatas.size() > 0) {
				mLoadView.setVisible(false, false, false);
				mListView.setVisibility(View.VISIBLE);
			} else {
				mLoadView.setVisible(false, true, false);
			}
		}
	};

	private InfoData.OnLoadCacheListener onCacheListener = new InfoData.OnLoadCacheListener() {

		@Override
		public void onSuccess(String result) {
			// A null or empty cache does nothing: the list stays invisible and no refresh is
			// requested.
			if (result != null && result.length() > 0) {
				try {
					mListView.setVisibility(View.VISIBLE);
					if (mNeedRefresh) {
						// handleNewData runs while mNeedRefresh is still true, so it ends the
						// indicators with success; clearing the flag afterwards makes the refresh
						// result take the normal path.
						handleNewData(new JSONObject(result));
						mNeedRefresh = false;
						// 如果一开始访问,显示头部刷新,并执行刷新
						mListView.showHeaderAndRefresh();
					} else {
						Log.d("yzh", result.length() + ": "
								+ mCurrentChannelName + " : 加载缓存");
						handleNewData(new JSONObject(result));
					}
				} catch (JSONException e) {
					// Unreadable cached JSON counts as a cache failure and goes through the same
					// two branches as onFailure below.
					if (!mNeedRefresh) {
						mLoadView.setVisible(false, true, false);
					} else {
						mNeedRefresh = false;
						// 如果一开始访问,显示头部刷新,并执行刷新
						mLoadView.setVisible(false, false, false);
						mListView.showHeaderAndRefresh();
					}
					Log.e("yzh", "Json异常");
				}
			}
		}

		@Override
		public void onFailure() {
			Log.d("yzh", "加载缓存失败");
			// On a first view the missing cache is replaced by a refresh; otherwise the load view
			// shows the failure state.
			if (mNeedRefresh) {
				mNeedRefresh = false;
				// 如果一开始访问,显示头部刷新,并执行刷新
				mLoadView.setVisible(false, false, false);
				mListView.showHeaderAndRefresh();
			} else {
				mLoadView.setVisible(false, true, false);
			}
		}
	};

	private void handleNewData(JSONObject response) {
		mInfoInformation = Information.getInformation(response);
		// Only the first response sets the page count, which loadMore later compares against.
		if (mTotalPageNum <= 0) {
			mTotalPageNum = mInfoInformation.getPageCount();
		}
		// Example: a refresh of page 1 with 2 top items and 20 items leaves 22 rows; a later
		// load-more of page 2 appends 20, giving 42.
		if (!mIsLoadmMore) {
			mDatas.clear();
			mFocusDatas.clear();
		} else {
			mIsLoadmMore = false;
		}
		// Top items belong only to page 1, so appended pages never repeat them.
		if (mInfoInformation.getInfoTopData() != null && mPageNum == 1) {
			mDatas.addAll(mInfoInformation.getInfoTopData());
		}
		if (mInfoInformation.getInfoDatas() != null) {
			mDatas.addAll(mInfoInformation.getInfoDatas());
		}
		if (mInfoInformation.getInfoFocus() != null) {
			mFocusDatas.addAll(mInfoInformation.getInfoFocus());
			// Auto-switching starts whenever the response has a focus list, even an empty one.
			mheadGallery.startAutoSwitc();
		}
		Log.d("yzh", "mDatas.size() :　" + mDatas.size());
		if (mDatas.isEmpty() && !mNeedRefresh) {
			Log.e("yzh", "服务器返回的栏目数据为空");
		}
		if (!mNeedRefresh) {
			mLoadView.setVisible(false, false, false);
			stopLoad(false);
		} else {
			mLoadView.setVisible(false, false, false);
			stopLoad(IS_LOAD_NEW_DATA);
		}
		// Both adapters are notified only after all list changes, so each redraw sees the finished
		// data.
		mFocusAdapter.notifyDataSetChanged();
		mChannelAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取栏目头部
	 */
	private View getHeaderView(String channelName) {
		LayoutInflater inflate = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflate.inflate(R.layout.information_listview_header,
				null);
		mheadGallery = (HeaderGallery) layout
				.findViewById(R.id.information_channel_gallery);
		mheadGallery.setOnItemClickListener(mHeaderViewItemClickListener);
		mheadGallery.setOnItemSelectedListener(mHeaderViewSelectedLinstener);
		mheadGallery.setAdapter(mFocusAdapter);
		initSwitchPoint(layout);
		// 从中间位置开始,使焦点图可以向两侧循环滑动
		mheadGallery.setSelection(1073741820);
		return layout;
	}

	private void initSwitchPoint(View view) {
		mSwitchPoint = (FocuseCircleView) view
				.findViewById(R.id.focusphoto_switch_point);
		// The dot count is fixed at POINT_NUM, whatever the number of focus items.
		mSwitchPoint.setCount(POINT_NUM, R.drawable.focusphoto_point_default);
		mSwitchPoint.setCurrentFocuse(0, R.drawable.focusphoto_point_default,
				R.drawable.focusphoto_point_current);
		// Stops the sliding menu and the view pager from taking the gallery's horizontal swipes;
		// returning false still lets the gallery handle the touch.
		mheadGallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((ViewGroup) mMainActivity.getSlidingMenu().getContent())
						.requestDisallowInterceptTouchEvent(true);
				InformationFragment.mViewPager.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	private AdapterView.OnItemClickListener mHeaderViewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mFocusDatas == null) {
				return;
			}
			int size = mFocusDatas.size();
			if (size == 0) {
				Log.e("yzh", "栏目焦点图容器不能为空");
				return;
			}
			// The gallery position grows without bound, so it is wrapped onto the POINT_NUM slots the
			// adapter and the dots use; a slot without an item opens nothing.
			int foucusPosition = position % POINT_NUM;
			// For example, position 5 maps to slot 2; with only 2 focus items that slot is empty.
			if (foucusPosition >= size) {
				return;
			}
			InfoFocus infoFocus = mFocusDatas.get(foucusPosition);
			String toUri = infoFocus.getToUri();
			// Dispatch is tried first, even for an empty URI. When it fails or the URI is empty,
			// the focus item's id opens the article screen.
			if (!URIUtils.dispatchByUrl(mMainActivity, null, toUri)
					|| TextUtils.isEmpty(toUri)) {
				Bundle b = new Bundle();
				b.putInt(counterKey, 0);
				b.putString("push_id", infoFocus.getId());
				IntentUtils.startActivity(mMainActivity,
						InformationArticleActivity.class, b);
			}
		}
	};

	private AdapterView.OnItemSelectedListener mHeaderViewSelectedLinstener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Keeps the highlighted dot in step with the gallery using the same modulus as the
			// click handler.
			mSwitchPoint.setCurrentFocuse(position % POINT_NUM,
					R.drawable.focusphoto_point_default,
					R.drawable.focusphoto_point_current);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks before any data has loaded are ignored.
		if (mDatas.size() == 0) {
			return;
		}
		int headViewCount = 0;
		if (parent instanceof ListView) {
			headViewCount = ((ListView) parent).getHeaderViewsCount();
		}
		// Positions count the header views, so with one header, position 1 is mDatas index 0; a
		// header row itself opens nothing.
		int i = position - headViewCount;// 如果存在头部则应该减去头部视图的数量
		if (i < 0) {
			return;
		}
		InfoData nInfoData = mDatas.get(i);
		int type = nInfoData.getType();
		String toUrl = nInfoData.getToUrl();
		// When URL dispatch fails, type 1 opens the article screen and type 2 the posts screen;
		// any other type opens nothing.
		if (URIUtils.dispatchByUrl(mMainActivity, null, toUrl)) {
			Log.d("yzh", "dispatchByUrl Sucess()");
		} else {
			Bundle b = new Bundle();
			b.putInt(counterKey, counterId);
			b.putString("push_id", nInfoData.getId());
			b.putString("type", String.valueOf(type));
			b.putString("article_terminal", "资讯");
			if (type == 1) {
				IntentUtils.startActivity(mMainActivity,
						InformationArticleActivity.class, b);
			} else if (type == 2) {
				IntentUtils.startActivity(mMainActivity, PostsActivity.class, b);
			}
		}
	}
}
