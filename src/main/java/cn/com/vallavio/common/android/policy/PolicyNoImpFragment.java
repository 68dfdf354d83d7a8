/*
 * Shows a pull-to-refresh list whose header holds a title and two buttons that open the
 * issuing-office query and the implementation-time screens. A load starts in requestDate:
 * GuideArticleHandler fetches guide articles for Env.CENSUS_CITY, keeps those created in the last
 * seven days in tempGuideArticles, and then always calls getHotBBS. HotBBSHandler parses one page
 * of hot posts and appends the kept guide articles and the posts to allHotBbsLists, which backs
 * the adapter. It then stops the refresh or load-more indicator and empties the temporary lists.
 * pullDirection and hotBBSPageNo, set by the list callbacks, decide whether a response replaces
 * the list or extends it.
 */
package cn.com.vallavio.common.android.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseFragment;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.HotBbs;
import cn.com.vallavio.common.android.common.model.HotBbs.HotBbsList;
import cn.com.vallavio.common.android.common.model.ReadHistory;
import cn.com.vallavio.common.android.common.utils.AsyncDownloadUtils;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.ReadHistoryUtil;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.vallavio.common.android.common.widget.PageListViewService;
import cn.com.vallavio.common.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.vallavio.common.android.information.article.InformationArticleActivity;
import cn.com.vallavio.common.android.information.bbs.PostsActivity;
import cn.com.vallavio.common.android.policy.adapter.PolicyNoImpAdapter;
import cn.com.vallavio.common.android.policy.listener.PolicyListener;
import cn.com.vallavio.common.android.policy.service.PolicyService;
import cn.com.pcgroup.android.framework.http.client.CacheParams;

import com.velrelin.android.basic.Mofang;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 政策未实施
 */
public class PolicyNoImpFragment extends BaseFragment implements
		PolicyListener, View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshListView.PullAndRefreshListViewListener {

	private PolicyService ps;
	private PullToRefreshListView policy_noimp_lv;
	private PolicyNoImpAdapter adapter;
	private LayoutInflater inflater;
	private LinearLayout policy_disclose_time, policy_query_unit;
	private TextView policy_noimp_info;
	private PolicyFragment policyFragment;
	/**
	 * Number of hot-post pages. It starts at 1, so onLoadMore fetches nothing until the first
	 * hot-post response sets it from total.
	 */
	private int currentPage = 1;
	private String noImpTitle = "";
	/**
	 * The adapter keeps a reference to this list, so it is only cleared and filled in place and
	 * never reassigned.
	 */
	private List<HotBbsList> allHotBbsLists = new ArrayList<HotBbsList>();
	private boolean isRefresh = false;
	private List<HotBbsList> hotBbsLists;
	private List<HotBbsList> guideArticles;
	/**
	 * Guide articles from the last seven days. GuideArticleHandler creates it and HotBBSHandler
	 * reads it.
	 */
	private List<HotBbsList> tempGuideArticles;

	private View head;
	private boolean isShowToast = true;

	/**
	 * 0下拉 1上拉 2默认
	 */
	private int pullDirection = 2;
	/**
	 * 热门帖子页码
	 */
	private int hotBBSPageNo = 1;
	/**
	 * 热门帖子列表 总条数
	 */
	private int total = 0;
	private boolean isFirstAddHead = true;

	/**
	 * @return the policy_noimp_info
	 */
	public TextView getPolicy_noimp_info() {
		return policy_noimp_info;
	}

	/**
	 * @param policy_noimp_info
	 *            the policy_noimp_info to set
	 */
	public void setPolicy_noimp_info(TextView policy_noimp_info) {
		this.policy_noimp_info = policy_noimp_info;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept because getListViewHead inflates the header with it during initViews.
		this.inflater = inflater;
		ps = new PolicyService(this.getActivity());
		View view = inflater.inflate(R.layout.policy_list_fragment, null);
		initViews(view);
		return view;
	}

	/**
	 * 初始化view，绑定监听和设置适配器
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		policy_noimp_lv = (PullToRefreshListView) view
				.findViewById(R.id.policy_lv);
		// 获得头部，并添加到List中
		head = getListViewHead();
		// The header goes in before setPullListView sets the adapter, an order ListView needs on
		// older platform versions.
		policy_noimp_lv.addHeaderView(head);
		policy_noimp_lv.setPullLoadEnable(true);

		setPullListView();
		// The progress indicator appears only if setPolicyFragment was called before the view was
		// created; HotBBSHandler hides it again.
		if (policyFragment != null) {
			policyFragment.showProgress();
		}
		Log.i("msg", "PolicyNoImp -- InitViews()");
	}

	private void setPullListView() {
		adapter = new PolicyNoImpAdapter(allHotBbsLists, getActivity());
		policy_noimp_lv.setTimeTag("PolicyNoImpFragment");
		policy_noimp_lv.setHeaderDividersEnabled(false);
		policy_noimp_lv.setAdapter(adapter);
		policy_noimp_lv.setOnItemClickListener(this);
		policy_noimp_lv.setPullAndRefreshListViewListener(this);
		policy_noimp_lv.setPullLoadEnable(true);
	}

	/**
	 * 获得未实施头部布局
	 * 
	 * @return View
	 */
	private View getListViewHead() {
		View head = inflater.inflate(R.layout.policy_noimp_listview_head, null);
		policy_query_unit = (LinearLayout) head
				.findViewById(R.id.policy_query_unit);
		policy_disclose_time = (LinearLayout) head
				.findViewById(R.id.policy_disclose_time);
		policy_noimp_info = (TextView) head.findViewById(R.id.policy_noimp_info);
		// Only this first fill passes the title through ToDBC. Later updates in startLoadData,
		// requestDate and setNoImpTitle set it unchanged.
		policy_noimp_info.setText(PolicyService.ToDBC(noImpTitle));
		policy_query_unit.setOnClickListener(this);
		policy_disclose_time.setOnClickListener(this);
		return head;
	}

	public void startLoadData() {
		Log.i("msg", "未实施页面:startLoadData");
		if (policy_noimp_info != null) {
			policy_noimp_info.setText(noImpTitle);
		}
		// The list is emptied here because the hot-post handler clears it only when pullDirection
		// is 0, and it keeps its default of 2 until the user pulls. hotBBSPageNo is not reset
		// here, so the reload fetches whatever page is current.
		if (allHotBbsLists != null && adapter != null) {
			allHotBbsLists.clear();
			adapter.notifyDataSetChanged();
		}
		if (policy_noimp_lv != null) {
			isFirstAddHead = true;
		}
		requestDate();
	}

	@Override
	public void startLoadData(QueryUnitFragment fragment) {

	}

	public void onResume() {
		isShowToast = true;
		super.onResume();
		Mofang.onResume(getActivity(), "政策查询-未实施");
	}

	@Override
	public void onClick(View v) {
		// Both targets are header views from getListViewHead; a click on any other view does
		// nothing.
		if (v.equals(policy_query_unit)) {
			Bundle bundle = new Bundle();
			bundle.putString("title", "查询办证单位");
			bundle.putString("areaTitle", noImpTitle);
			IntentUtils.startActivity(getActivity(),
					QueryUnitActivity.class, bundle);

		} else if (v.equals(policy_disclose_time)) {
			Bundle bundle = new Bundle();
			bundle.putString("title", "发现实施时间");
			if (noImpTitle != null) {
				bundle.putString("noImpTitle", noImpTitle);
			}
			// Request code 3 is returned to this fragment, but onActivityResult only calls the
			// superclass.
			IntentUtils.startActivityForResult(getActivity(),
					ProvideTimeActivity.class, bundle, 3, this);
		}
	}

	public void updateList() {
		Log.i("msg", "更新adapter");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int index = (int) id;
		Log.i("msg", "文章下标：" + index);
		// Only clicks from this fragment's list are handled; for any click the adapter is
		// refreshed at the end so a changed read flag is redrawn.
		if (policy_noimp_lv.equals(parent)) {
			if (index >= 0) {
				HotBbsList hotBbsList = (HotBbsList) policy_noimp_lv
						.getAdapter().getItem(index + 2);
				setReadHistory(hotBbsList);
				if (hotBbsList != null) {
					String topicId = hotBbsList.getTopicId();
					// 判断是文章页面还是帖子页面：null代表文章页面
					String flage = hotBbsList.getFlage();
					Log.i("msg", "文章flage：" + flage);
					// A null flag opens the article screen, even when topicId is null. Any other
					// flag opens the post screen, but only when topicId is non-null.
					if (flage == null) {
						Bundle bundle = new Bundle();
						bundle.putString("push_id", topicId);
						bundle.putBoolean("mofangEvent", true);
						IntentUtils.startActivity(
								this.getActivity(),
								InformationArticleActivity.class, bundle);
						Log.i("msg", "文章页");
						return;
					} else {
						if (topicId != null) {
							Bundle bundle = new Bundle();
							bundle.putString("push_id", topicId);
							IntentUtils
									.startActivity(getActivity(),
											PostsActivity.class,
											bundle);
							Log.i("msg", "帖子页");
						}
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Records the item with read type 0 and in-type 0, then asks the database whether it is read
	 * and copies that flag onto the item for the adapter.
	 */
	private void setReadHistory(HotBbsList hotBbsList) {
		ReadHistory readHistory = ReadHistory.obtain();

		// 设置标题 id url
		readHistory.setReadId(hotBbsList.getTopicId());
		readHistory.setReadTittl(hotBbsList.getTitle());
		readHistory.setReadUrl(hotBbsList.getUri());
		readHistory.setReadType(0);
		// 设置入库的方式
		ReadHistoryUtil
				.setReadInType(readHistory, 0);
		// 设置是否已读
		boolean isRead = ReadHistoryUtil.isReadInDb(readHistory,
				0);
		hotBbsList.setRead(isRead);
	}

	public void requestDate() {
		if (policy_noimp_info != null) {
			policy_noimp_info.setText(noImpTitle);
		}
		// noImpTitle starts as an empty string, so this branch is skipped only after
		// setNoImpTitle(null).
		if (noImpTitle != null) {

			// The query uses Env.CENSUS_CITY, not noImpTitle. Success or failure of this request
			// both lead on to getHotBBS.
			String url = Interface.GUIDE_ARTICLE + "q=" + Env.CENSUS_CITY;

			Log.i("msg", "文章:" + url);
			CacheParams cacheParams = new CacheParams(
					2,
					3600, false);
			AsyncDownloadUtils.getJson(this.getActivity(), url, cacheParams,
					new GuideArticleHandler());
		} else {
			ToastUtils.show(getActivity(), "木有找到你的位置");
		}
	}

	public void onPause() {
		super.onPause();
		isShowToast = false;
		Mofang.onPause(getActivity());
	}

	/**
	 * 热门帖子接口
	 */
	private void getHotBBS() {
		// Requests page hotBBSPageNo. onRefresh resets it to 1 and onLoadMore raises it before
		// calling here.
		String url = Config.getUrl("hot-bbs")
				+ "2190?filter=hot&pageNo=" + hotBBSPageNo;
		Log.i("msg", "热门话题:" + url);
		CacheParams cacheParams = new CacheParams(
				1,
				3600, false);
		AsyncDownloadUtils.getJson(this.getActivity(), url, cacheParams,
				new HotBBSHandler());
	}

	/**
	 * 解析热门文章
	 * 
	 * @param json
	 * @return
	 */
	private List<HotBbsList> paserGuideArticle(JSONObject json) {
		// A null json gives null. Otherwise a list comes back, empty when there is no articleList
		// array.
		List<HotBbsList> HotBbsLists = null;
		if (json != null) {
			String date, id, path, title, url;
			int i, j;
			HotBbsLists = new ArrayList<HotBbsList>();
			JSONArray articleList = (JSONArray) json.opt("articleList");
			Log.i("msg", "articleList+:" + (articleList != null ? articleList.length() : 0));
			if (articleList != null) {
				j = articleList.length();
				for (i = 0; i < j; i++) {

					// A failing element is skipped and the rest are still parsed. Missing string
					// fields become empty strings through optString.
					try {
						JSONObject articleObj = (JSONObject) articleList.get(i);
						date = articleObj.optString("date");
						id = articleObj.optString("id");
						path = articleObj.optString("path");
						title = articleObj.optString("title");
						url = articleObj.optString("url");
						HotBbsList hotBbsList = new HotBbs().new HotBbsList();
						// Each entry is marked as a guide article and its read state is looked up
						// at once through getHistory.
						hotBbsList.setGuideArticle(true);
						hotBbsList.setCreateAt(date);
						hotBbsList.setTitle(title);
						hotBbsList.setUri(url);
						hotBbsList.setTopicId(id);
						HotBbsLists.add(hotBbsList);
						getHistory(hotBbsList);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return HotBbsLists;
	}

	/**
	 * 查询阅读历史
	 */
	private void getHistory(HotBbsList hotBbsList) {
		// Unlike setReadHistory, this only queries isRead and does not record the item.
		ReadHistory readHistory = ReadHistory.obtain();
		readHistory.setReadType(0);
		readHistory.setReadId(hotBbsList.getTopicId());
		readHistory.setReadUrl(hotBbsList.getUri());
		readHistory.setReadTittl(hotBbsList.getTitle());
		// 查询是否已读
		boolean isRead = ReadHistoryUtil.isRead(readHistory,
				0);
		hotBbsList.setRead(isRead);
		// The adapter refresh is posted to the UI thread, so it runs there whichever thread calls
		// this. One refresh is posted per item.
		this.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onRefresh() {
		// Page 1 is requested again, and pullDirection 0 makes HotBBSHandler replace the list
		// rather than append to it.
		pullDirection = 0;
		hotBBSPageNo = 1;
		Log.i("msg", hotBBSPageNo + "当前页面");
		requestDate();
	}

	@Override
	public void onLoadMore() {
		pullDirection = 1;
		// Example: with currentPage 3 and page 3 already loaded, the next pull only stops the
		// footer and sends no request. Guide articles are not fetched again on load-more.
		if (hotBBSPageNo < currentPage) {
			hotBBSPageNo++;
			Log.i("msg", hotBBSPageNo + "当前页面");
			getHotBBS();
		} else {

			policy_noimp_lv.stopLoad();
		}

	}

	private class HotBBSHandler extends
			AsyncDownloadUtils.JsonHttpHandler {

		public HotBBSHandler() {
		}

		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			super.onSuccess(statusCode, json);
			// Only a pull-down clears the list. A load-more or the default direction appends to
			// it.
			if (allHotBbsLists != null && pullDirection == 0) {
				allHotBbsLists.clear();
			}
			int size = tempGuideArticles != null ? tempGuideArticles.size() : 0;
			Log.i("msg", "七天之内文章数目:" + size);
			new PolicyService(getActivity());
			// 数据解析
			HotBbs hotBbsJsonData = PolicyService.getHotBbsJsonData(json);
			hotBbsLists = hotBbsJsonData != null ? hotBbsJsonData.getList() : null;
			Log.i("msg", "热门话题长度:" + (hotBbsLists != null ? hotBbsLists.size() : 0));

			if (hotBbsLists != null && hotBbsLists.size() > 0) {

				// total is read only while it is still zero, so later refreshes keep the page
				// count from the first successful response.
				if (total == 0) {
					total = hotBbsJsonData.getTotal();
					currentPage = PageListViewService.numberRounding(total, 20);
				}
				size = hotBbsLists.size();
				for (int i = 0; i < size; i++) {
					HotBbsList hotBbsList = hotBbsLists.get(i);
					getHistory(hotBbsList);
				}
			}

			// Guide articles are added only together with a non-null hot-post list. The clearing
			// below empties tempGuideArticles after each success, so load-more pages append only hot
			// posts.
			if (tempGuideArticles != null && allHotBbsLists != null
					&& hotBbsLists != null) {
				allHotBbsLists.addAll(tempGuideArticles);
				allHotBbsLists.addAll(hotBbsLists);

			}

			if (policy_noimp_lv != null) {
				if (pullDirection == 0) {
					policy_noimp_lv.stopRefresh(true);
				} else if (pullDirection == 1) {
					policy_noimp_lv.stopLoadMore();
				}

			}

			// 隐藏进度条
			policyFragment.hideProgress();
			// 通知适配器更新数据
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				// The lists are emptied only after addAll has copied their elements, so
				// allHotBbsLists keeps them. If any of the three is null, none of them is cleared.
				if (hotBbsLists != null && guideArticles != null
						&& tempGuideArticles != null) {
					tempGuideArticles.clear();
					hotBbsLists.clear();
					guideArticles.clear();
				}

			}
		}

		@Override
		public void onFailure(Context _context,  Throwable error, String content) {

			super.onFailure(_context, error, "PolicyNoImpFragment+1" + content);
			
			// On a failed pull-down, the existing list is kept, because clearing happens only in
			// onSuccess.
			if (pullDirection == 0) {
				policy_noimp_lv.stopRefresh(true);
			} else if (pullDirection == 1) {
				policy_noimp_lv.stopLoadMore();
				// The failed page is asked for again on the next load-more.
				hotBBSPageNo--;
			}
			// 隐藏进度条
			policyFragment.hideProgress();
		}

	}

	public PullToRefreshListView getPolicy_noimp_lv() {
		return policy_noimp_lv;
	}

	public void setPolicy_noimp_lv(PullToRefreshListView policy_noimp_lv) {
		this.policy_noimp_lv = policy_noimp_lv;
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	public PolicyFragment getPolicyFragment() {
		return policyFragment;
	}

	public void setPolicyFragment(PolicyFragment policyFragment) {
		this.policyFragment = policyFragment;
	}

	public String getNoImpTitle() {
		return noImpTitle;
	}

	/**
	 * The header text changes only if the header exists. The next requestDate or startLoadData
	 * sets it again.
	 */
	public void setNoImpTitle(String title) {
		this.noImpTitle = title;
		if (policy_noimp_info != null) {
			policy_noimp_info.setText(noImpTitle);
		}
	}

	private class GuideArticleHandler extends AsyncDownloadUtils.JsonHttpHandler {
		public GuideArticleHandler() {
		}

		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			super.onSuccess(statusCode, json);
			// A fresh list is made for each response, so articles from earlier responses are not
			// carried over.
			tempGuideArticles = new ArrayList<HotBbsList>();
			guideArticles = paserGuideArticle(json);
			Log.i("msg", "文章数目:" + (guideArticles != null ? guideArticles.size() : 0));
			if (guideArticles != null && guideArticles.size() > 0) {
				// 用于格式化日期
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar c = Calendar.getInstance();
				// Formatting and parsing back drops the milliseconds, so the current time matches
				// the second precision of the article dates.
				String current = df.format(c.getTime());
				Date currentDate;
				try {
					currentDate = df.parse(current);
					int i = 0;
					for (int j = guideArticles.size(); i < j; i++) {
						HotBbsList hotBbsList = guideArticles.get(i);
						String date = hotBbsList.getCreateAt();
						Date time = df.parse(date);
						long t1 = currentDate.getTime();
						long t2 = time.getTime();
						// 判断该文章创建时间是否在一星期之内
						if ((t1 - t2) / DateUtils.DAY_IN_MILLIS < 7) {
							tempGuideArticles.add(guideArticles.get(i));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The hot-post request runs even after a parse error, so the list still loads.
					getHotBBS();
				}
			} else {
				getHotBBS();
			}
		}

		@Override
		public void onFailure(Context _context, Throwable error, String content) {
			// The request may have been sent before the page was attached, so its context can be null.
			super.onFailure(getActivity(), error, "PolicyNoImpFragment" + content);
			// An empty list lets HotBBSHandler add hot posts with no guide articles.
			tempGuideArticles = new ArrayList<HotBbsList>();
			getHotBBS();
		}

	}
}
