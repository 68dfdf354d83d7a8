/*
 * Lists hot discussion topics for a pushed item in a pull-to-refresh list. Intent extras supply
 * the id used in the request URL and the banner title. On start it passes the first-page URL to
 * CacheUtil, whose callbacks show cached rows, start a network load or show the error view.
 * Pulling down reloads page one, and pulling up asks for the next page until the page count
 * derived from the first total is reached. Cache and network responses both go through successed,
 * which replaces or appends to dataList depending on isLoadMore, and tapping a row opens that
 * topic's posts page.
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
import cn.com.vallavio.common.android.common.model.HotBbs;
import cn.com.vallavio.common.android.common.utils.AsyncDownloadUtils;
import cn.com.vallavio.common.android.common.utils.CacheUtil;
import cn.com.vallavio.common.android.common.utils.GetCacheDataListener;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.vallavio.common.android.common.widget.PageListViewService;
import cn.com.vallavio.common.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.vallavio.common.android.information.bbs.PostsActivity;
import cn.com.vallavio.common.android.policy.adapter.PolicyHotListAdapter;
import cn.com.vallavio.common.android.policy.service.PolicyService;
import cn.com.pcgroup.android.framework.http.client.CacheParams;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**政策热门话题
 * */
public class PolicyHotActivity extends BaseMultiImgActivity {

    /**
     * pageNo is the last page requested and stays 0 until a load starts. pageCount is the number
     * of known pages. total is read once, from the first response whose total is non-zero.
     */
    private int pageNo,pageCount=1,total;
    private LoadView loadView;// 加载
    private PullToRefreshListView listView;
    private PolicyHotListAdapter adapter;
    private String pushId, title;//推送id title
    private List<HotBbs.HotBbsList> dataList;//数据
    private CacheParams cacheParams;
    /**
     * Set by each loadData call and read by the shared success and failure handlers to decide
     * between replacing, appending and rolling back the page number.
     */
    private boolean isLoadMore;//是否加载更多

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_hot);
        getTransferData();
        init();
    }

    /** 获取传值 */
    private void getTransferData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                pushId = bundle.getString("push_id");
                title = bundle.getString("title");
                // A missing push_id becomes "", so the URL has no id segment. If the intent has no
                // extras at all, pushId stays null and the title stays null.
                if (pushId == null) {
                    pushId = "";
                }
                if (title == null) {
                    title = "热门话题";
                }
            }
        }
    }

    /** 初始化 */
    private void init() {
        dataList = new ArrayList<HotBbs.HotBbsList>();
        // The adapter holds this same list object, so changes to dataList appear after
        // notifyDataSetChanged.
        adapter = new PolicyHotListAdapter(this, dataList);
        ((TextView) findViewById(R.id.app_top_banner_centre_text)).setText(title);
        findViewById(R.id.app_top_banner_left_layout).setOnClickListener(clickListener);
        loadView = (LoadView) findViewById(R.id.policy_hot_loadview);// 加载
        if (loadView != null) {
            loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {
                @Override
                public void reLoad() {
                    loadData(false);
                }
            });
        }
        listView = (PullToRefreshListView) findViewById(R.id.policy_hot_listview);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        listView.setTimeTag("PolicyRecommendActivity");
        listView.setPullLoadEnable(true);// 设置允许加载更多
        // 加载更多监听
        listView.setPullAndRefreshListViewListener(pullAndRefreshlistListener);
        getCahceData();
    }

    /** 获取缓存数据 */
    private void getCahceData() {
        // Only page one is looked up in the cache.
        CacheUtil.getCacheByUrl(this, getUrl(1), new GetCacheDataListener() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                successed(jsonObject);
                // After showing cached rows, the list's header refresh is started 100 ms later.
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
                loadData(false);
            }

            @Override
            public void onFailure() {
                super.onFailure();
                loadView.setVisible(false, true, false);
            }
        });
    }

    /** 请求数据 */
    private void loadData(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        if (isLoadMore) {
            // For example, with pageCount 3 and pageNo 3 a pull up just stops the footer and sends
            // no request; with pageNo 2 it requests page 3.
            if (pageNo >= pageCount) {
                listView.stopLoad();
                return;
            } else {
                pageNo++;
                cacheParams = new CacheParams(1, 3600, false);
            }
        } else {
            // A refresh always restarts at page one, while total and pageCount keep the values
            // from the first load.
            pageNo = 1;
            cacheParams = new CacheParams(1, 3600, false);
        }
        AsyncDownloadUtils.getJson(this, getUrl(pageNo), cacheParams, jsonHttoHandler);
    }

    /** json请求成功 */
    private void successed(JSONObject jsonObject) {
        listView.stopLoad();
        if (jsonObject != null) {
            HotBbs hbbs = PolicyService.getHotBbsJsonData(jsonObject);
            if (hbbs != null) {
                // The page count uses 20 items per page and is computed only while total is still
                // 0.
                if (total == 0) {
                    total = hbbs.getTotal();
                    pageCount = PageListViewService.numberRounding(total, 20);
                }
                loadView.setVisible(false, false, false);
                if (hbbs.getList() != null) {
                    // A refresh replaces the rows and a load-more appends. A response with no list
                    // leaves the rows untouched but still hides the loading view.
                    if (!isLoadMore && dataList != null) {
                        dataList.clear();
                    }
                    dataList.addAll(hbbs.getList());
                    adapter.notifyDataSetChanged();
                    Log.i("PolicyHot", "dataList.size() = " + dataList.size());
                }
            }
        }
    }

    /** 加载失败 */
    private void failured() {
        listView.stopLoad();
        // A failed load-more page is asked for again next time.
        if (isLoadMore) {
            pageNo--;
        }
        // The error view appears only when there are no rows; otherwise the existing rows stay
        // visible.
        if (dataList == null || dataList.isEmpty()) {
            loadView.setVisible(false, true, false);
        } else {
            loadView.setVisible(false, false, false);
        }
    }

    /** 请求json回调 */
    private AsyncDownloadUtils.JsonHttpHandler jsonHttoHandler = new AsyncDownloadUtils.JsonHttpHandler() {

        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            successed(response);
        }

        @Override
        public void onFailure(Context context, Throwable error, String content) {
            // The class name is prefixed to the content passed on to the base handler.
            super.onFailure(context, error, "PolicyHotActivity" + content);
            failured();
        }
    };

    /** listview点击监听 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is looked up by id, its index in the list below the pull header.
            if (dataList == null || dataList.size() <= id) {
                return;
            }
            Bundle bundle;
            bundle = new Bundle();
            HotBbs.HotBbsList item = dataList.get((int) id);
            if (item != null) {
                // The topic id is passed under the push_id key.
                bundle.putString("push_id", item.getTopicId());
                // 直接跳转帖子
                IntentUtils.startActivity(PolicyHotActivity.this, PostsActivity.class, bundle);
            }
        }
    };

    /** 点击监听 */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.app_top_banner_left_layout) {
                    onBackPressed();
            }
        }
    };

    /** 下拉刷新，上拉加载更多监听 */
    private PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshlistListener = new PullToRefreshListView.PullAndRefreshListViewListener() {

        @Override
        public void onRefresh() {
            loadData(false);
            Log.i("PolicyHot", "loadData(false)");
        }

        @Override
        public void onLoadMore() {
            loadData(true);
            Log.i("PolicyHot", "loadData(true)");
        }
    };

    private String getUrl(int pageNo) {
        Log.d("PolicyHot", Interface.HOT_BBS + pushId + "?filter=hot&pageNo=" + pageNo);
        // For example, pageNo 2 gives HOT_BBS + pushId + "?filter=hot&pageNo=2"; with an empty
        // pushId the query string follows the base directly.
        return Interface.HOT_BBS + pushId + "?filter=hot&pageNo=" + pageNo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with Mofang.onPause in onPause, reporting this page under the 话题列表 label.
        Mofang.onResume(this, "话题列表");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

}
