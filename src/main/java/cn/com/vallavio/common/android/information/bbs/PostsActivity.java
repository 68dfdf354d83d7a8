/*
 * Shows one forum post: a Posts helper built from the launching intent fetches the post as HTML,
 * and its listener renders that HTML in a WebView, refreshes the page counters and collect icon,
 * and records read history. The user can switch between all floors and moderator-only floors, jump
 * to a page from a popup list, reply to the post or to one floor (through sign-in when not logged
 * in), open inline photos full screen, share, and toggle a collect entry. Collecting writes or
 * deletes a local database row first; the fields isCollected and lastCollectedState then decide
 * whether the server copy must be added or cancelled, using the collect id the helper holds ("-1"
 * meaning none). Links tapped in the page go through shouldOverrideUrlLoading, and flings on the
 * WebView reach a gesture service only when the gesture setting is on.
 */
package cn.com.vallavio.common.android.information.bbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseFragmentActivity;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.model.Posts;
import cn.com.vallavio.common.android.common.model.ReadHistory;
import cn.com.vallavio.common.android.common.service.collect.CollectListener;
import cn.com.vallavio.common.android.common.service.collect.CollectService4Network;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.DataBaseUtil;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.ReadHistoryUtil;
import cn.com.vallavio.common.android.common.utils.SettingSaveUtil;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.vallavio.common.android.common.utils.URIUtils;
import cn.com.vallavio.common.android.information.ImageShowActivity;
import cn.com.vallavio.common.android.information.article.ArticleGestureService;
import cn.com.vallavio.common.android.information.ui.ISwitchView;
import cn.com.vallavio.common.android.information.ui.ScaleAnimationImageView;
import cn.com.vallavio.common.android.information.ui.SwitchView;
import cn.com.vallavio.common.android.setup.LoginActivity;
import cn.com.pcgroup.common.android.utils.DisplayUtils;
import cn.com.pcgroup.common.android.utils.NetworkUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsActivity extends BaseFragmentActivity {

    private FrameLayout headLayout;
    private FrameLayout backBtn;
    private LinearLayout switchBtnContainer;
    private SwitchView switchBtn;
    private ScaleAnimationImageView collectImageView;
    private WebView webView;
    private TextView shareBtn;
    private ProgressBar progressBar;

    /**
     * Holds the post id, title, bbs name, page counts, share URL and collect id; it is created in
     * initIntent with onRequestListener, so its fetches report back through that one callback.
     */
    private Posts mPostsHelper;
    private GestureDetector gestureDetector;
    /**
     * Read once from the saved gesture setting in initViews; while false, onFling never forwards a
     * fling.
     */
    private boolean gesture;
    private ImageView exceptionView;
    private LinearLayout postsButtomLayout, replyBtnLayout;
    private TextView currentPageTxt, totalPageTxt;
    private LinearLayout currentPageLayout;
    private LinearLayout pageNumPopTopLayout;
    private LinearLayout pageNumPopButtomLayout;
    private PopupWindow pageNumPopWindow;
    private ListView pageNumListView;
    /**
     * Page labels, one per page, rebuilt on every successful load; the popup adapter keeps a
     * reference to this same list, so clearing and refilling it here and then notifying the
     * adapter is what refreshes the popup rows.
     */
    private final ArrayList<String> mPages = new ArrayList<String>();
    private MyPopMenuAdapter mListViewAdapte;

    /**
     * Callback handed to the Posts helper; onSuccess updates the collect state, the page counters,
     * the WebView and read history, while onFail leaves the exception image up as a retry target.
     */
    private Posts.OnRequestListener onRequestListener = new Posts.OnRequestListener() {

        @Override
        public void onSuccess(String htmlContent) {
            // 更新收藏状态
            updateCollectState();
            // The counters are set from the helper before the HTML is handed to the WebView, so
            // they reflect the page just fetched.
            updateTotalPageNum();
            updateCurrentPageNum();

            loadData(htmlContent);

            progressBar.setVisibility(View.GONE);
            exceptionView.setVisibility(View.GONE);
            switchBtn.setVisibility(View.VISIBLE);

            // Read history is stored with type 1 and an empty URL, so only the post id and title
            // identify the entry.
            ReadHistory readHistory = ReadHistory.obtain();
            readHistory.setReadType(1);
            if (mPostsHelper != null) {
                readHistory.setReadId(mPostsHelper.getId());
                readHistory.setReadTittl(mPostsHelper.getTitle());
                readHistory.setReadUrl("");
                ReadHistoryUtil.setReadForPosts(readHistory);
            }
            // Example: getPageCount() of 3 fills the list with "0", "1", "2", which the adapter
            // shows as pages 1 to 3 because it adds one to each position.
            mPages.clear();
            for (int i = 0; i < mPostsHelper.getPageCount(); i++) {
                mPages.add(String.valueOf(i));
            }
            if (mListViewAdapte != null) {
                mListViewAdapte.notifyDataSetChanged();
            }
        }

        @Override
        public void onFail() {
            // Only the spinner is hidden here; tapping the now visible exception image fetches
            // again through onClickListener.
            progressBar.setVisibility(View.GONE);
            exceptionView.setVisibility(View.VISIBLE);
            ToastUtils.showNetworkException(PostsActivity.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_posts_layout);

        // Order matters: initIntent creates mPostsHelper, which the listeners from initViews and
        // the fetch in initViewsData both use, and initViews assigns the views that
        // onRequestListener later writes to.
        initIntent();
        initViews();
        initViewsData();
        initViewsSize();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page is opened on every resume and closed in onPause; the view counter is
        // likewise bumped on each resume, not only the first.
        Mofang.onResume(this, "帖子终端页");
        CountUtils.incCounterAsyn(Config.POST_ARTICLE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shown again, e.g. after a reply or a sign-in: the page and its collect id are asked again.
        mPostsHelper.getContent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    private void initIntent() {
        Intent intent = getIntent();
        mPostsHelper = new Posts(this, onRequestListener);
        // The post id comes from the "push_id" extra and the bbs name from "bbsName"; a missing
        // extra leaves the value null.
        mPostsHelper.setId(intent.getStringExtra("push_id"));
        mPostsHelper.setBbsName(intent.getStringExtra("bbsName"));
        Log.d("yzh", "开启论坛终端页 - intent 信息 ："+intent);
        Log.d("yzh", "id      :"+intent.getStringExtra("push_id"));
        Log.d("yzh", "bbsName :"+intent.getStringExtra("bbsName"));
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        headLayout = (FrameLayout) findViewById(R.id.headLayout);
        backBtn = (FrameLayout) findViewById(R.id.backBtn);
        switchBtnContainer = (LinearLayout) findViewById(R.id.switchBtnContainer);
        // The switch is built in code rather than in the layout and added into its container.
        switchBtn = new SwitchView(this);
        // INVISIBLE keeps the switch's space in the header until the first page (and with it the
        // moderator id) has loaded.
        switchBtn.setVisibility(View.INVISIBLE);
        switchBtnContainer.addView(switchBtn);
        shareBtn = (TextView) findViewById(R.id.shareBtn);
        collectImageView = (ScaleAnimationImageView) findViewById(R.id.collection_imageview);
        postsButtomLayout = (LinearLayout) findViewById(R.id.postsButtomLayout);
        replyBtnLayout = (LinearLayout) findViewById(R.id.replyBtnLayout);
        currentPageLayout = (LinearLayout) findViewById(R.id.currentPageLayout);
        currentPageTxt = (TextView) findViewById(R.id.currentPageTxt);
        totalPageTxt = (TextView) findViewById(R.id.totalPageTxt);
        // 分页
        View pageNumRootView = getLayoutInflater().inflate(R.layout.bbs_posts_page_num_pop, null);
        pageNumPopTopLayout = (LinearLayout) pageNumRootView.findViewById(R.id.pageNumPopTopLayout);
        pageNumPopButtomLayout = (LinearLayout) pageNumRootView.findViewById(R.id.pageNumPopButtomLayout);
        // Both the top and bottom strips around the list dismiss the popup, via the id checks in
        // onClickListener.
        pageNumPopTopLayout.setOnClickListener(onClickListener);
        pageNumPopButtomLayout.setOnClickListener(onClickListener);
        // The popup fills the window, so its top and bottom strips cover the area around the list.
        pageNumPopWindow = new PopupWindow(pageNumRootView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        pageNumPopWindow.setOutsideTouchable(true);
        //点击空白处可使弹窗消失
        pageNumPopWindow.setFocusable(true);
        // A background drawable is set because a PopupWindow without one does not dismiss on
        // outside touches or back presses on older platforms.
        pageNumPopWindow.setBackgroundDrawable(new BitmapDrawable());

        pageNumListView = (ListView) pageNumRootView.findViewById(R.id.pageNumListView);
        mListViewAdapte = new MyPopMenuAdapter(mPages);
        pageNumListView.setAdapter(mListViewAdapte);
        pageNumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are zero-based and pages one-based: tapping the third row (position 2)
                // requests page 3; the spinner is shown until onRequestListener hides it.
                mPostsHelper.getContent4PageNum((position + 1));
                updateCurrentPageNum();
                pageNumPopWindow.dismiss();
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // initWebview must run before articleWebViewAddGesture, which attaches to webView;
        // gestureDetector is only read when a touch arrives, so creating it afterwards still
        // works.
        initWebview();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        exceptionView = (ImageView) findViewById(R.id.app_exception);
        articleWebViewAddGesture(webView);
        gestureDetector = new GestureDetector(myGestureListener);
        gesture = SettingSaveUtil.getGestureStatus(this);
        registerListener();
    }

    private void initViewsSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        String resolution = "Resolution: " + dm.widthPixels + "*" + dm.heightPixels;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void articleWebViewAddGesture(WebView webview) {
        // Every touch on the WebView is fed to the detector; the WebView's own handling is skipped
        // only when the detector reports the event consumed, which with myGestureListener happens
        // only for a fling the gesture service accepts.
        webview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        webView = (WebView) findViewById(R.id.webview);

        // 配置Webview
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 支持js脚本
        webSettings.setDatabaseEnabled(true);
        // Web database storage is kept in the app's private "database" directory.
        String path = this.getDir("database", MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(path);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; only the last
                // branch lets URIUtils decide whether the URL is intercepted.
                boolean isIntercept = true;
                if (url.contains("pcaction://reply")) {
                    // The floor id is the value of the second-to-last parameter and the floor
                    // number the value of the last: a URL ending in "a=12&b=3" gives floorId "12"
                    // and floorNum "3". The URL must contain an "&", since lastIndexOf returning
                    // -1 would make substring throw.
                    String temp = url.substring(0, url.lastIndexOf("&"));
                    String floorId = temp.substring(temp.lastIndexOf("=") + 1);
                    String floorNum = url.substring(url.lastIndexOf("=") + 1);
                    Bundle bundle = new Bundle();
                    bundle.putString("postsId", mPostsHelper.getId());
                    bundle.putString("postsTitle", mPostsHelper.getTitle());
                    // sendType is TYPE_REPLY_FLOOR here, and TYPE_REPLY_POSTS for the reply button
                    // on the whole post.
                    bundle.putInt("sendType", PostActivity.TYPE_REPLY_FLOOR);
                    bundle.putString("floorId", floorId);
                    bundle.putString("floorNum", floorNum);
                    // When not logged in, the sign-in screen is given PostActivity and the same
                    // bundle instead of starting the reply screen directly.
                    if (AccountUtils.isLogin(PostsActivity.this)) {
                        Intent intent = new Intent(PostsActivity.this, PostActivity.class);
                        intent.putExtras(bundle);
                        IntentUtils.startActivity(PostsActivity.this, intent);
                    } else {
                        LoginActivity.startLogingActivity(PostsActivity.this, PostActivity.class, bundle);
                    }
                } else if (url.contains("big-photo")) {
                    String urlStr = null;
                    try {
                        // The whole URL is decoded so the JSON in its data part becomes plain
                        // text; a decode error is only logged and the URL still counts as
                        // intercepted.
                        urlStr = URLDecoder.decode(url, "UTF-8");
                        gotoBigImage(urlStr);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    //拦截本地内容并做出相应处理
                    isIntercept = URIUtils.dispatchByUrl(PostsActivity.this, webView, url);
                }
                return isIntercept;
            }
        });
    }

    private void gotoBigImage(String url) {
        // url 格式: pcaction://big-photo?data={"currentIndex":..., "photos":[...]}
        String data = url.replace("pcaction://big-photo?data=", "");
        ArrayList<String> images = new ArrayList<String>();
        try {
            JSONObject obj;
            obj = new JSONObject(data);
            // Example: data {"currentIndex":1,"photos":["a","b"]} collects both URLs and opens the
            // viewer at the second image; optInt gives 0 when currentIndex is absent.
            int pos = obj.optInt("currentIndex");
            JSONArray array = obj.optJSONArray("photos");
            for (int i = 0; i < array.length(); i++) {
                String image = array.optString(i);
                images.add(image);
            }
            //判断是否有网络
            if (NetworkUtils.isNetworkAvailable(this)) {
                Bundle bundle = new Bundle();
                bundle.putString("mofang", "论坛-帖子文章插图大图模式");
                bundle.putInt("pos", pos);
                bundle.putStringArrayList("images", images);
                IntentUtils.startActivity(this, ImageShowActivity.class, bundle);
            } else {
                ToastUtils.show(this, R.drawable.app_toast_failure,
                    getResources().getString(R.string.hit_network_failure));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViewsData() {
        mPostsHelper.getContent();
    }

    /**
     * 更新收藏状态,如果数据库中存在则显示收藏,不存在则显示未收藏
     */
    private void updateCollectState() {
        // The post id is matched against the second collect column, USER_COLLECT_KEYS[1], which is
        // the column collect2Local writes the id into.
        if (DataBaseUtil.isExistInDB("user_collect_table", DataBaseUtil.USER_COLLECT_KEYS[1], mPostsHelper.getId())) {
            collectImageView.setFavorate(true);
            // lastCollectedState is aligned with the database here so the next toggle is compared
            // against the stored state.
            lastCollectedState = true;
        } else {
            lastCollectedState = false;
            collectImageView.setFavorate(false);
        }
        updateCollectId4Net();
    }

    /**
     * 已登录时向服务器查询本帖的收藏id, 未收藏为"-1"
     */
    private void updateCollectId4Net() {
        if (AccountUtils.isLogin(this)) {
            // The query is asynchronous; the id arrives later in getCollectedId and is kept on the
            // helper as a string for the add and cancel calls in syncroCollectState4Net.
            CollectService4Network.isCollected(this, mPostsHelper.getBbsId(), mPostsHelper.getId(), new CollectListener() {

                @Override
                public void getCollectedId(int id) {
                    mPostsHelper.setCollectId(String.valueOf(id));
                }
            });
        }
    }

    /**
     * State after the latest toggle; set only in collect2Local and compared with
     * lastCollectedState to tell whether the server needs updating.
     */
    private boolean isCollected = false;
    // 上次收藏状态（数据库中的）
    private boolean lastCollectedState = false;

    /**
     * 收藏到本地
     */
    private void collect2Local() {
        // Without a title the toggle is ignored entirely: no row is written, no toast shown and no
        // sync attempted.
        if (mPostsHelper.getTitle() == null || "".equals(mPostsHelper.getTitle())) {
            return;
        }
        if (DataBaseUtil.isExistInDB("user_collect_table", DataBaseUtil.USER_COLLECT_KEYS[1], mPostsHelper.getId())) {
            Log.d("yzh", "取消本地收藏");
            // Builds the WHERE clause column='id'; sqlEscapeString wraps the id in quotes and
            // doubles any single quote inside it.
            StringBuilder sb = new StringBuilder(20);
            sb.append(DataBaseUtil.USER_COLLECT_KEYS[1]);
            sb.append("=");
            sb.append(DatabaseUtils.sqlEscapeString(mPostsHelper.getId()));
            boolean isCommit = DataBaseUtil.deleteRow("user_collect_table", sb.toString());
            if (!isCommit) {
                Log.d("yzh", "取消收藏失败");
            } else {
                ToastUtils.showCollect(this, R.drawable.app_toast_uncollect, "取消收藏");
                // The icon and isCollected change only after the delete reports success; a failed
                // delete just logs.
                collectImageView.toggle();
                isCollected = false;
            }
        } else {
            // 收藏到本地
            try {
                Log.d("yzh", "本地收藏");
                // Values follow the table's column order: the fixed type 3, the post id, the title
                // and the post URL.
                DataBaseUtil
                    .insert("user_collect_table",
                            new Object[] { String.valueOf(3), mPostsHelper.getId(), mPostsHelper.getTitle(),
                                    mPostsHelper.getPostUrl() });
                ToastUtils.showCollect(this, R.drawable.app_toast_collect, "收藏成功");
                collectImageView.toggle();
                isCollected = true;
            } catch (SQLException e) {
                ToastUtils.show(this, R.drawable.app_toast_failure, "取消收藏失败");
            }
        }
        // The sync must run before lastCollectedState is overwritten, because it compares old and
        // new state. Example: a collected post (last true) is tapped, the delete succeeds and
        // isCollected becomes false; the states differ, so the server copy is cancelled, then last
        // becomes false.
        syncroCollectState4Net();
        lastCollectedState = isCollected;
    }

    /**
     * 同步收藏到网络,登入成功后向服务器添加收藏;退出成功后删除服务器中的收藏
     */
    private void syncroCollectState4Net() {
        // 如果收藏状态发生改变,则找网络
        // 已登录时: 收藏了则添加到服务器
        // 取消了则删除服务器中的收藏
        if (lastCollectedState != isCollected) {
            // A network state of 0 takes the failure toast branch and nothing is sent, while the
            // local change already made stays in place.
            if (NetworkUtils.getNetworkState(PostsActivity.this) == 0) {
                ToastUtils.show(this, R.drawable.app_toast_failure,
                    getResources().getString(R.string.hit_network_failure));
            } else if (isCollected && AccountUtils.isLogin(this)) {
                // The upload happens only while the helper holds "-1", meaning no server collect
                // id is known; with any other id the post is taken to be on the server already.
                if ("-1".equals(mPostsHelper.getCollectId())) {
                    CollectService4Network.collectPosts(this, mPostsHelper.getId(), new CollectListener() {

                        @Override
                        public void onSuccess(String msg) {
                            // After the server add, the helper refreshes its collect id and the
                            // post is queried again, so a later cancel has the id it needs.
                            mPostsHelper.updateCollectID(new Posts.OnRequestListener() {

                                @Override
                                public void onSuccess(String htmlContent) {
                                    Log.d("yzh", "帖子页同步上传到网络成功");
                                    updateCollectId4Net();
                                    Mofang.onEvent(PostsActivity.this, "帖子收藏功能", "收藏");
                                }

                                @Override
                                public void onFail() {
                                    Log.d("yzh", "帖子页同步上传到网络失败");
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            Log.d("yzh", "帖子页同步上传到网络失败");
                        }
                    });
                }
            } else if (AccountUtils.isLogin(this)) {
                // Cancels by the stored collect id; on success the id goes back to "-1" so a later
                // collect uploads again. When not logged in, neither branch sends anything.
                CollectService4Network.cancelPosts(this, mPostsHelper.getCollectId(), new CollectListener() {

                    @Override
                    public void onSuccess(String msg) {
                        mPostsHelper.setCollectId("-1");
                        Log.d("yzh", "帖子页同步上传到网络成功");
                        Mofang.onEvent(PostsActivity.this, "帖子收藏功能", "取消收藏");
                    }

                    @Override
                    public void onFailure() {
                        Log.d("yzh", "帖子页同步上传到网络失败");
                    }
                });
            }
        }
    }

    /**
     * 更新总页数
     */
    private void updateTotalPageNum() {
        // Concatenating with "" turns the count into text; TextView.setText(int) would instead
        // treat the number as a string resource id.
        totalPageTxt.setText("" + mPostsHelper.getPageCount());
    }

    /**
     * 更新当前页数
     */
    private void updateCurrentPageNum() {
        currentPageTxt.setText("" + mPostsHelper.getCurrentPage());
    }

    private void registerListener() {
        backBtn.setOnClickListener(onClickListener);
        switchBtn.setOnCheckedChangeListener(new ISwitchView.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Checked loads all floors, unchecked only the moderator's; the spinner stays
                // until onRequestListener hides it.
                if (isChecked) {
                    mPostsHelper.getContent4All();
                } else {
                    mPostsHelper.getContent4Moderator();
                }
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        collectImageView.setOnClickListener(onClickListener);

        shareBtn.setOnClickListener(onClickListener);

        replyBtnLayout.setOnClickListener(onClickListener);

        currentPageLayout.setOnClickListener(onClickListener);

        exceptionView.setOnClickListener(onClickListener);
    }

    private void loadData(String htmlContent) {
        Log.d("yzh", "PostUrl ===> "+mPostsHelper.getPostUrl());
        // The post URL is both the base URL, so relative links and images in the HTML resolve
        // against it, and the history URL.
        webView.loadDataWithBaseURL(mPostsHelper.getPostUrl(), htmlContent, "text/html", "UTF-8", mPostsHelper.getPostUrl());
    }

    @SuppressWarnings("deprecation")
    private void openPageNumPop() {
        // The popup opens only for more than one page. Above five pages the list gets a fixed
        // 224dp height so it scrolls; with five or fewer it keeps its layout height, unless a
        // longer post set the fixed height earlier, since the params are never reset.
        if (mPostsHelper.getPageCount() > 1) {
            if (mPostsHelper.getPageCount() > 5) {
                int height = DisplayUtils.convertDIP2PX(this, 224.0f);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
                pageNumListView.setLayoutParams(param);
            }
            // Shown over the WebView at the top with a horizontal offset of 100; notifying the
            // adapter redraws the rows so the current-page highlight matches.
            pageNumPopWindow.showAtLocation(webView, Gravity.TOP, 100, 0);

            if (mListViewAdapte != null) {
                mListViewAdapte.notifyDataSetChanged();
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // One listener serves all buttons and the popup strips, choosing the action by view
            // id.
            if (id == R.id.backBtn) {
                onBackPressed();
            } // end backBtn
            else if (id == R.id.shareBtn) {
                gotoShareActivity();
            } else if (id == R.id.collection_imageview) {
                collect2Local();
            } else if (id == R.id.currentPageLayout) {
                openPageNumPop();
            } else if (id == R.id.pageNumPopTopLayout) {
                pageNumPopWindow.dismiss();
            } else if (id == R.id.pageNumPopButtomLayout) {
                pageNumPopWindow.dismiss();
            } else if (id == R.id.app_exception) {
                // Retry after a failed load: the same fetch as the first one, with the spinner
                // shown until the callback answers.
                mPostsHelper.getContent();
                progressBar.setVisibility(View.VISIBLE);
            } else if (id == R.id.replyBtnLayout) {
                // Replying to the whole post needs a title; unlike a floor reply, the bundle
                // carries no floor id or number.
                if (mPostsHelper.getTitle() != null && !"".equals(mPostsHelper.getTitle())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("postsTitle", mPostsHelper.getTitle());
                    bundle.putInt("sendType", PostActivity.TYPE_REPLY_POSTS);
                    bundle.putString("postsId", mPostsHelper.getId());
                    if (AccountUtils.isLogin(PostsActivity.this)) {
                        Intent intent = new Intent(PostsActivity.this, PostActivity.class);
                        intent.putExtras(bundle);
                        IntentUtils.startActivity(PostsActivity.this, intent);
                    } else {
                        LoginActivity.startLogingActivity(PostsActivity.this, PostActivity.class, bundle);
                    }
                }
            }
        }
    };

    /**
     * Only onFling does any work; every other callback returns false or does nothing, so taps and
     * scrolls stay with the WebView.
     */
    private GestureDetector.OnGestureListener myGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean isConsumedTheEvent = false;
            if (gesture) {
                // The gesture service decides whether the fling is acted on and consumed.
                isConsumedTheEvent = ArticleGestureService.onFling(PostsActivity.this, e1, e2, velocityX,
                    velocityY);
            }
            return isConsumedTheEvent;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    };

    private void gotoShareActivity() {
        // Sharing needs both a title and a share URL; without either the tap does nothing.
        if (mPostsHelper.getTitle() != null && mPostsHelper.getShareUrl() != null) {

            MFSnsShareContent shareContent = new MFSnsShareContent();
            shareContent.setTitle(mPostsHelper.getTitle());
            shareContent.setUrl(mPostsHelper.getShareUrl());
            shareContent.setWapUrl(mPostsHelper.getShareUrl());
            // The visible text is the title in 《》 marks, and the hidden text is the share URL
            // followed by a string resource.
            shareContent.setContent("《" + mPostsHelper.getTitle() + "》"); //实际内容
            shareContent.setHideContent(mPostsHelper.getShareUrl() + " " + getString(R.string.pcgroup_topic));
            // Each platform-specific success logs an analytics event with the platform's name,
            // onSucceeded bumps the share counter, and onPause/onResume bracket the share page for
            // analytics; each callback casts its Context to Activity.
            MFSnsShareListener lisenter = new MFSnsShareListener() {

                @Override
                public void onWeiXinSucceeded(Context arg0) {
                    Mofang.onEvent((Activity) arg0, "share_event", "微信");
                }

                @Override
                public void onWeiXinFriendsSucceeded(Context arg0) {
                    Mofang.onEvent((Activity) arg0, "share_event", "微信朋友圈");

                }

                @Override
                public void onTencentWeiBoSucceeded(Context arg0) {
                    Mofang.onEvent((Activity) arg0, "share_event", "腾讯微博");

                }

                @Override
                public void onTencentQzoneSucceeded(Context arg0) {

                }

                @Override
                public void onTencentQQSucceeded(Context arg0) {
                    Mofang.onEvent((Activity) arg0, "share_event", "QQ");
                }

                @Override
                public void onSucceeded(Context arg0) {
                    CountUtils.incCounterAsyn(Config.SHARE);
                }

                @Override
                public void onSinaSucceeded(Context arg0) {
                    Mofang.onEvent((Activity) arg0, "share_event", "新浪微博");

                }

                @Override
                public void onRenrenSucceeded(Context arg0) {

                }

                @Override
                public void onFailed(Context arg0, String arg1) {
                    Log.d("fuckshare", arg1);
                }

                @Override
                public void onPause(Context arg0) {
                    Mofang.onPause((Activity) arg0);
                }

                @Override
                public void onResume(Context arg0) {
                    Mofang.onResume((Activity) arg0, "帖子分享页面");
                }
            };
            MFSnsService.share(this, shareContent, lisenter);
        }
    }

    /**
     * Rows are built from the activity's mPages list, which it shares by reference, and the
     * highlight reads the helper's current page.
     */
    private final class MyPopMenuAdapter extends BaseAdapter {

        private ArrayList<String> mPages;

        public MyPopMenuAdapter(ArrayList<String> mPages) {
            this.mPages = mPages;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, giving zero rows.
            return mPages != null ? mPages.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mPages != null ? mPages.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            // Labels are one-based: position 0 shows page 1.
            int pageNum = (position + 1);
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view to reuse.
                convertView = getLayoutInflater().inflate(R.layout.bbs_posts_page_num_pop_item, null);
            }
            textView = (TextView) convertView.findViewById(R.id.textView);
            textView.setText("第" + pageNum + "页 :");
            // Highlights the current page's row: getCurrentPage() of 2 highlights position 1. Both
            // branches set a colour because recycled rows may still carry the highlight.
            if (position == mPostsHelper.getCurrentPage() - 1) {
                textView.setBackgroundColor(Color.parseColor("#FFE9E9"));
            } else {
                textView.setBackgroundColor(Color.WHITE);
            }
            return convertView;
        }

    }
}
