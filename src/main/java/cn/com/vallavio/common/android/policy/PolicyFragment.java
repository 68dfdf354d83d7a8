/*
 * Shows the policy query page. It first checks whether the user has a census location, then
 * fetches the policy state for a location id and swaps one of two child fragments into the
 * policy_main container: one for areas where the policy is in force and one for areas where it is
 * not. getQueryData drives the flow, PolicyService parses the JSON, and the LoadView and the
 * tv_policy_fream notice show loading and failure. onResume decides whether to query again, using
 * the toLocation flag set by toLocationPage and static Env flags shared with other screens.
 * isShowToast, cleared in onPause, keeps a late failure from touching the views while paused.
 */
package cn.com.vallavio.common.android.policy;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.model.PolicyQureyResult;
import cn.com.vallavio.common.android.common.utils.AsyncDownloadUtils;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.LocationUtil;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.vallavio.common.android.main.TopBannerFragment;
import cn.com.vallavio.common.android.policy.listener.MyMethod;
import cn.com.vallavio.common.android.policy.service.PolicyService;
import cn.com.vallavio.common.android.setup.LocationActivity;
import cn.com.pcgroup.android.framework.http.client.CacheParams;

import org.json.JSONObject;

public class PolicyFragment extends TopBannerFragment implements View.OnClickListener {
    public static String query_address_text;
    private FrameLayout left_layout;
    private FrameLayout right_layout;
    private ImageView app_top_banner_right_image;
    private TextView topRightText;
    private PolicyImpFragment impFragment;// 实施
    private PolicyNoImpFragment noImpFragment;// 没实施
    private LoadView loadView;
    private View view;
    private RelativeLayout policy_main_top;
    private RelativeLayout topLayout;
    private String title;
    private PolicyService ps;
    private int currentFragment = 0;// 1为实施政策，0为没实施
    private TextView tv_policy_fream;
    private String queryId;
    /**
     * Id of the location whose result was last loaded successfully. It starts empty, so the first
     * return from the location page with a stored census id always differs from it and triggers a
     * query.
     */
    private String currentId = "";
    private boolean isShowHead = true;
    /**
     * True between onResume and onPause. A request that fails outside that window leaves the views
     * unchanged.
     */
    private boolean isShowToast = true;
    private boolean isDeleteFragment = false;
    /**
     * Set when the location page is opened and consumed by the next onResume.
     */
    private boolean toLocation = false;// 是否转定位后查询

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so loadView is still null here on first creation, which is why
        // verdictLocation checks it before use.
        verdictLocation();
    }

    //创建view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.policy_fragment, null);
        initTopBannerLayout(view, "政策查询");
        initViews(view);
        return view;
    }

    //初始化
    private void initViews(View view) {
        topLayout = (RelativeLayout) view.findViewById(R.id.policy_main_top);
        ps = new PolicyService(getActivity());
        // The service gets a back reference to this fragment, and noImpFragment below gets the
        // same.
        ps.setPolicyFragment(this);
        setLeftAndRightVisible(true, true);
        noImpFragment = new PolicyNoImpFragment();
        noImpFragment.setPolicyFragment(this);
        impFragment = new PolicyImpFragment();
        
        Log.i("msg", "初始化政策页面");
        initLoadView(view);
        // The header is hidden only if setShowHead(false) was called before this view was built.
        setShowHeadView(view);
        setTopRightLayout(view);
        
    }

    private void setTopLeftLayout(View view) {
        left_layout = (FrameLayout) view.findViewById(R.id.app_top_banner_left_layout);
        PolicyService ps = new PolicyService(getActivity());
        int rightLayoutWidth = ps.getViewWidthOrHeight(right_layout, true);
        left_layout.setLayoutParams(new RelativeLayout.LayoutParams(rightLayoutWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
    }
    
    private void setTopRightLayout(View view) {
        right_layout = (FrameLayout) view.findViewById(R.id.app_top_banner_right_layout);
        app_top_banner_right_image = (ImageView) right_layout
                .findViewById(R.id.app_top_banner_right_image);
        app_top_banner_right_image.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.query_unit_location_white));
        topRightText = (TextView) right_layout.findViewById(R.id.app_top_banner_right_text);
        topRightText.setEms(4);
        right_layout.setOnClickListener(this);
    }

    private void setShowHeadView(View view) {
        policy_main_top = (RelativeLayout) view.findViewById(R.id.policy_main_top);
        if (isShowHead != true) {
            policy_main_top.setVisibility(View.GONE);
        }
    }

    private void initLoadView(View view) {
        loadView = (LoadView) view.findViewById(R.id.policy_loadView);
        tv_policy_fream = (TextView) view.findViewById(R.id.tv_policy_fream);
        tv_policy_fream.setVisibility(View.GONE);
        // Tapping reload in the error state repeats the whole query, including the choice of id.
        loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {
            @Override
            public void reLoad() {
                Log.i("msg", "政策查询页面重载");
                getQueryData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowToast = true;
        // Back from the location page: query again only when the stored census id no longer
        // matches the id of the last successful load. For example, currentId "12" and
        // Env.CENSUS_ID_LAST "34" after picking a new city gives a new query, while equal ids give
        // none.
        if (toLocation == true) {// 返回定位
            toLocation = false;
            if (Env.CENSUS_ID_LAST != null && currentId != null) {
                if (Env.CENSUS_ID_LAST.equals(currentId) == false) {
                    Log.i("msg", "ID不一致重新查询");
                    getQueryData();
                }
            }
        } else if (Env.isClickPolicy == true) {
            Env.isClickPolicy = false;
            Log.i("msg", "重新点击政策栏目重新查询");
            getQueryData();
        } else if (isShowHead == false) {
            Log.i("msg", "推送页面重新查询");
            getQueryData();
        }
        Log.i("msg", "政策栏目按钮被点击:" + Env.isClickPolicy);
        // Once a census city is known, the location icon gives way to the city name shown as
        // repeating marquee text.
        if (TextUtils.isEmpty(LocationUtil.getCensusCity(getActivity())) == false) {
            app_top_banner_right_image.setVisibility(View.GONE);
            setMarqueeRepeat(4);
            seRightText(Env.CENSUS_CITY);
            ps = null;
        }
        // Counted on every resume, whichever branch above ran.
        CountUtils.incCounterAsyn(Config.LEFT_POLICY);
    }

    /** 判断是否定位 */
    private void verdictLocation() {
        String censusAddr = LocationUtil.getCensusAddr(getActivity());
        if (Env.isPushPolicy == false && censusAddr == null || "".equals(censusAddr)) {
            if (loadView != null) {
                loadView.setVisible(false, false, true);
            }
            PolicyService ps = new PolicyService();
            // The dialog's confirm callback opens the location page, and cancel does nothing.
            ps.simpleDialog("您还没有定位!是否前往定位", new MyMethod() {
                @Override
                public void startMethod() {
                    // 在弹窗－是前往定位时
                    toLocationPage();
                }

                @Override
                public void cancleMethod() {
                }
            }, getActivity());
        }
    }

    /** 查询获取数据 */
    public void getQueryData() {
        // Shows the loading state first; a later success or failure replaces it.
        loadView.setVisible(true, false, false);
        Bundle bundle = getArguments();
        // A non-empty push_id argument wins over the stored census id. Without arguments, queryId
        // keeps whatever value it held before.
        if (bundle != null) {
            String id = bundle.getString("push_id");
            if (id != null && id.equals("") == false) {
                queryId = id;
            } else {
                queryId = Env.CENSUS_ID_LAST;
            }
        }
        // The id is appended directly to the policy-imp base URL.
        String url = Config.getUrl("policy-imp") + queryId;
        Log.i("msg", "查询政策实施情况url:" + url);
        AsyncDownloadUtils.getJson(getActivity(), url, new CacheParams(
                1, 3600, false), new AsyncDownloadUtils.JsonHttpHandler() {

            private String detailText;

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                // Records which location this result belongs to, for the comparison in onResume.
                currentId = Env.CENSUS_ID_LAST;
                ps = new PolicyService();
                PolicyQureyResult pqr = ps.getPolicyQureyResult(jsonObject);
                // A response PolicyService cannot turn into a result shows the same LoadView state
                // that verdictLocation uses.
                if (pqr == null) {
                    loadView.setVisible(false, false, true);
                } else {
                    tv_policy_fream.setVisibility(View.GONE);
                    title = pqr.gettext();
                    if (title != null) {
                        Env.isImpPolicy = title;
                    }
                    detailText = pqr.getDetailText();
                    int result = pqr.getResult();
                    // Result 0 with detail text selects the not-in-force page, and result 1
                    // selects the in-force page with its article list. Any other combination
                    // leaves the current views as they are.
                    if ((result == 0) && (detailText != null)) {
                        switchNoimpPage(detailText);
                    } else if (result == 1) {
                        // The articles are handed over before switchImpPage starts the child's
                        // loading.
                        impFragment.setArticles(pqr.getArticleList());
                        switchImpPage(detailText);
                    }
                }
            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                // Failures arriving after onPause are dropped with no message and no view change.
                if (isShowToast) {
                    super.onFailure(getActivity(), error, "PolicyFragment" + content);
                    loadView.setVisible(false, true, false);
                    tv_policy_fream.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void replaceFragment(Fragment fragment) {
        // commitAllowingStateLoss lets a response that arrives after the activity saved its state
        // swap the child without throwing; such a swap can be lost if the activity is later
        // restored.
        getChildFragmentManager().beginTransaction().replace(R.id.policy_main, fragment)
                .commitAllowingStateLoss();
    }

    /** 切换到实施页面 */
    private void switchImpPage(String detailText) {
        currentFragment = 1;
        replaceFragment(impFragment);
        if (detailText != null) {
            impFragment.setTitleText(detailText);
        }
        impFragment.startLoadData();
        hideProgress();
    }

    /** 切换到没实施页面 */
    private void switchNoimpPage(String detailText) {
        currentFragment = 0;
        if (detailText != null) {
            noImpFragment.setNoImpTitle(detailText);
        }
        replaceFragment(noImpFragment);
        noImpFragment.startLoadData();
    }

    @Override
    public void onClick(View v) {
        // The top right layout is the only view whose click opens the location page.
        if (v.equals(right_layout) == true) {
            toLocationPage();
        }
    }

    // 打开定位页面
    private void toLocationPage() {
        Bundle bundle = new Bundle();
        IntentUtils.startActivity(getActivity(), LocationActivity.class, bundle);
        CountUtils.incCounterAsyn(Config.POLICY_LOCATION);
        // Set after starting the activity, so the next onResume treats the resume as a return from
        // locating.
        toLocation = true;
    }

    public boolean isShowHead() {
        return isShowHead;
    }

    public void setShowHead(boolean isShowHead) {
        // Takes effect only if called before onCreateView, where setShowHeadView applies it.
        this.isShowHead = isShowHead;
    }

    @Override
    public void onPause() {
        Log.i("msg", "PolicyFragment--onPause");
        super.onPause();
        isShowToast = false;
    }

    public void showProgress() {
        loadView.setVisible(true, false, false);
    }

    public void hideProgress() {
        loadView.setVisible(false, false, false);
    }
}
