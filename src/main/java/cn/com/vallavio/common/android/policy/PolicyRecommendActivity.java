/*
 * Shows a paged article list for the push id in the launch extras, in a pull-to-refresh list where
 * tapping a row opens that article. At start, a cached page 1 is shown at once and then refreshed;
 * without a cache, page 1 is fetched from the network. Pull-down and the reload view ask for page
 * 1 and replace the list, while pull-up asks for the next page and appends it. Every response goes
 * through one shared handler, so successed and failured read isLoadMore, pageNo and pageCount as
 * the latest loadData call left them.
 */
package cn.com.vallavio.common.android.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.InfoData;
import cn.com.vallavio.common.android.common.model.Information;
import cn.com.vallavio.common.android.common.utils.AsyncDownloadUtils;
import cn.com.vallavio.common.android.common.utils.CacheUtil;
import cn.com.vallavio.common.android.common.utils.GetCacheDataListener;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.vallavio.common.android.common.widget.PageListViewService;
import cn.com.vallavio.common.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.vallavio.common.android.information.article.InformationArticleActivity;
import cn.com.vallavio.common.android.policy.adapter.PolicyRecommendListAdapter;
import cn.com.pcgroup.android.framework.http.client.CacheParams;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PolicyRecommendActivity extends BaseMultiImgActivity {
	private String pushId;
	private String title;
	/**
	 * Page last requested: 0 until the first load, incremented before a load-more request and
	 * decremented again if that request fails.
	 */
	private int pageNo;
	/**
	 * Taken from the first response that reports a non-zero total; after that it is not read
	 * again, so pageCount stays fixed.
	 */
	private int total;
	/**
	 * Starts at 1 so that load-more stops at once until a response has set the real page count.
	 */
	private int pageCount = 1;
	/**
	 * Mode of the request in flight, set by loadData and read by successed and failured to choose
	 * between replacing and appending.
	 */
	private boolean isLoadMore;

	private PullToRefreshListView listView;
	private LoadView loadView;
	/**
	 * The adapter is built on this same list; changes reach the screen only after
	 * notifyDataSetChanged.
	 */
	private List<InfoData> dataList;
	private PolicyRecommendListAdapter adapter;

	private CacheParams cacheParams;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy_recommend_activity);
		imageFetcher.setLoadingImage(R.drawable.app_thumb_default_80_60);
		// Extras are read before init because init shows the title and builds the cache URL from
		// pushId.
		getTransferData();
		init();
	}

	/**
	 * The defaults apply only when the intent carries extras; without extras both fields stay
	 * null.
	 */
	private void getTransferData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				pushId = bundle.getString("push_id");
				title = bundle.getString("title");
				if (pushId == null) {
					pushId = "";
				}
				if (title == null) {
					title = "精彩推荐";
				}
			}
		}
	}

	private void init() {
		dataList = new ArrayList<InfoData>();
		adapter = new PolicyRecommendListAdapter(this, dataList, imageFetcher);

		((TextView) findViewById(R.id.app_top_banner_centre_text)).setText(title);
		findViewById(R.id.app_top_banner_left_layout).setOnClickListener(clickListener);

		loadView = (LoadView) findViewById(R.id.policy_recommend_loadview);
		if (loadView != null) {
			loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {
				@Override
				public void reLoad() {
					loadData(false);
				}
			});
		}

		listView = (PullToRefreshListView) findViewById(R.id.policy_recommend_listview);
		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
		listView.setTimeTag("PolicyRecommendActivity");
		listView.setPullLoadEnable(true);
		listView.setPullAndRefreshListViewListener(pullAndRefreshlistListener);
		// Called last, so the list, adapter and load view that the cache callbacks touch already
		// exist.
		getCahceData();
	}

	private void getCahceData() {
		// Looks up the same page-1 URL that loadData(false) requests.
		CacheUtil.getCacheByUrl(this, getUrl(1), new GetCacheDataListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				successed(jsonObject); // 如果设置了缓存。那就直接从缓存中加载数据
				// The header is shown 100 ms later, after the cached rows have already been given
				// to the adapter.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.showHeaderAndRefresh();
					}
				}, 100);
			}

			@Override
			public void onDeal() {
				super.onDeal();
				// Falls back to a network load of page 1.
				loadData(false);
			}

			@Override
			public void onFailure() {
				super.onFailure();
				// Uses the same load view state that failured uses for an empty list, whose reload
				// listener calls loadData(false).
				loadView.setVisible(false, true, false);
			}
		});
	}

	/**
	 * One handler serves every list request; on failure it passes the content, tagged with the
	 * class name, to the base handler before resetting the UI.
	 */
	private AsyncDownloadUtils.JsonHttpHandler jsonHttoHandler = new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			successed(response);
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			super.onFailure(context, error, "PolicyRecommendActivity" + content);
			failured();
		}
	};

	/**
	 * Example: with pageCount 3 and pageNo 3, a load-more only stops the footer and sends nothing,
	 * while with pageNo 1 it asks for page 2.
	 */
	private void loadData(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
		if (isLoadMore) {
			if (pageNo >= pageCount) {
				listView.stopLoad();
				return;
			}
			pageNo++;
		} else {
			pageNo = 1;
		}
		cacheParams = new CacheParams(1, false);
		AsyncDownloadUtils.getJson(this, getUrl(pageNo), cacheParams, jsonHttoHandler);
	}

	private void successed(JSONObject jsonObject) {
		// The pull header or footer is stopped first, whatever the response holds.
		listView.stopLoad();
		if (jsonObject != null) {
			Information info = Information.getInformation(jsonObject);
			if (info != null) {
				// Page count comes from the total and a page size of 20, the same size that getUrl
				// requests.
				if (total == 0) {
					total = info.getTotal();
					pageCount = PageListViewService.numberRounding(total, 20);
				}
				// The load view is hidden for any parsed response, even one with no items.
				loadView.setVisible(false, false, false);
				// A first-page response replaces the list contents, top items first, while a
				// load-more response appends to them.
				if (info.getInfoDatas() != null) {
					if (!isLoadMore) {
						if (dataList != null) {
							dataList.clear();
						}
						if (info.getInfoTopData() != null) {
							dataList.addAll(info.getInfoTopData());
						}
					}
					dataList.addAll(info.getInfoDatas());
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void failured() {
		listView.stopLoad();
		// A failed load-more page is asked for again next time.
		if (isLoadMore) {
			pageNo--;
		}
		// An empty list shows the reload state; a list that already has rows keeps them on screen
		// and only hides the load view.
		if (dataList == null || dataList.isEmpty()) {
			loadView.setVisible(false, true, false);
		} else {
			loadView.setVisible(false, false, false);
		}
	}

	/**
	 * The pageSize of 20 here must match the 20 used for pageCount. For example, page 2 gives
	 * INFO_ARTICLE_LIST + pushId + "?pageNo=2&pageSize=20".
	 */
	private String getUrl(int pageNo) {
		return Interface.INFO_ARTICLE_LIST + pushId + "?pageNo=" + pageNo + "&pageSize=20";
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.app_top_banner_left_layout) {
				PolicyRecommendActivity.this.onBackPressed();
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Checks the id, the index below the pull header, against the list size before reading an item.
			if (dataList != null && dataList.size() > id) {
				Bundle bundle = new Bundle();
				InfoData data = dataList.get((int) id);
				if (data != null) {
					bundle.putString("push_id", data.getId());
					IntentUtils.startActivity(PolicyRecommendActivity.this, InformationArticleActivity.class, bundle);
				}
			}
		}
	};

	/**
	 * Pull-down reloads page 1 and replaces the list; pull-up asks for the next page.
	 */
	private PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshlistListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
		@Override
		public void onRefresh() {
			loadData(false);
			Log.i("devuser", "loadData(false)");
		}

		@Override
		public void onLoadMore() {
			loadData(true);
			Log.i("devuser", "loadData(true)");
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and is paired with the Mofang.onPause call in onPause.
		Mofang.onResume(this, "文章列表");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
}
