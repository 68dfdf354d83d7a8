/*
 * Shows the units for the user's census area in three tabs (city, district and street), each a
 * QueryUnitFragment filled from one JSON response. The area comes from LocationUtil at start, or
 * from the returned Intent once an activity result carries data. getLoactionAddress builds the
 * address text and picks currentId. getData then fetches the configured URL plus that id on a
 * background thread and hands the city, district, street and community arrays to the fragments on
 * the UI thread. queryId holds the last id that loaded, so asking again with the same id only
 * hides the load view.
 */
package cn.com.vallavio.common.android.policy;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.model.LocationMsg;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.FragmentEventUtil;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.LocationUtil;
import cn.com.vallavio.common.android.common.utils.PolicyUtils;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.vallavio.common.android.common.widget.pageindicator.TabPageIndicator;
import cn.com.vallavio.common.android.policy.adapter.UnitPagerAdapter;
import cn.com.vallavio.common.android.policy.service.PolicyService;
import cn.com.vallavio.common.android.setup.LocationActivity;

import com.velrelin.android.basic.Mofang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the fragments' LoadDataListener, so a fragment can ask this activity to reload one tab
 * by the name that getData gave it.
 */
public class QueryUnitActivity extends BaseMultiImgActivity implements View.OnClickListener,
        QueryUnitFragment.LoadDataListener {
    private RelativeLayout head;
    private TabPageIndicator tabPage;
    private FrameLayout head_left, head_right;
    private TextView right_text;
    private LayoutInflater inflater;
    private Bundle bundle;
    private String titleText;
    private int width;
    private ViewPager viewPager;
    private UnitPagerAdapter pageAdapter;
    private QueryUnitFragment cityFragment;
    private QueryUnitFragment streetFragment;
    private QueryUnitFragment districtFragment;
    private FragmentEventUtil.FragmentEventServiceBean eventServiceBean;
    private List<QueryUnitFragment> fragments = null;
    private List<String> tabTexts;
    private LinearLayout unit_location_text;
    private Intent intent, dataIntent;
    private LoadView loadView;
    /**
     * currentId is the area id for the next request and queryId is the id of the last load that
     * succeeded. When they are equal, getData sends no request.
     */
    private String currentId, queryId, currentAddress;
    private TextView query_address_text;
    private boolean isInit = true;
    /**
     * Becomes true only in onActivityResult, and only when the result carries data. From then on,
     * locationMsg is read from that Intent and its last area id is kept instead of
     * Env.CENSUS_ID_LAST.
     */
    private boolean isResult = false;
    private LocationMsg locationMsg;
    /**
     * These hold the arrays from the latest parsed response. They stay as they are when a request
     * fails.
     */
    private JSONArray cityArray, districtArray, streetArray, communityArray;
    public static String QUERY_DATA = "queryData";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        // The layout is inflated through a themed clone of the inflater, so the TabPageIndicator
        // in it picks up the page-indicator style attributes.
        Context contextThemeWrapper = new ContextThemeWrapper(getApplicationContext(), R.style.Theme_PageIndicatorDefaults);
        LayoutInflater themedInflater = inflater.cloneInContext(contextThemeWrapper);
        View view = themedInflater.inflate(R.layout.policy_query_unit, null);
        setContentView(view);
        initViews(view);
    }

    /**
     * The order of these calls matters. The address TextView and the load view must exist before
     * onLoactionResault writes to them. setnTopCenterText creates head before the side layouts
     * look inside it. The right layout's width is measured before the left layout uses it. The
     * fragments exist before any fetch result reaches them.
     */
    private void initViews(View v) {
        intent = getIntent();
        bundle = intent.getExtras();
        setCurrentAreaText();
        setLoadView(v);
        setnTopCenterText();
        setTopRightLayout();
        setTopLeftLayout();
        setTabPageIndicator(v);
        onLoactionResault();
        unit_location_text = (LinearLayout) findViewById(R.id.unit_location_text);
        unit_location_text.setOnClickListener(this);
    }

    /**
     * Fragments and tab labels are matched by index: 0 is city, 1 is district and 2 is street.
     * getData fills the fragments by field, not by position.
     */
    private void setTabPageIndicator(View v) {
        fragments = new ArrayList<QueryUnitFragment>();
        cityFragment = new QueryUnitFragment();
        districtFragment = new QueryUnitFragment();
        streetFragment = new QueryUnitFragment();
        fragments.add(cityFragment);
        fragments.add(districtFragment);
        fragments.add(streetFragment);
        tabTexts = new ArrayList<String>();
        tabTexts.add("市");
        tabTexts.add("区");
        tabTexts.add("街道");
        tabPage = (TabPageIndicator) v.findViewById(R.id.unit_tab_page);
        viewPager = (ViewPager) v.findViewById(R.id.unit_view_pager);
        pageAdapter = new UnitPagerAdapter(
                getSupportFragmentManager(), fragments, tabTexts, QueryUnitActivity.this,
                eventServiceBean);
        viewPager.setAdapter(pageAdapter);
        tabPage.setViewPager(viewPager);
        tabPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                // The street tab is found by its label text. Choosing it while locationMsg has no
                // street, null or empty, only shows a toast. The tab still opens.
                if (tabTexts.get(index).equals("街道")) {
                    String censusStreet = locationMsg.getCensusStreet();
                    if (censusStreet == null || censusStreet.equals("")) {
                        ToastUtils.show(getApplicationContext(),
                                R.drawable.app_toast_failure, "请选择街道后查询完整数据");
                    }
                }
            }
        });
    }

    private void setTopRightLayout() {
        PolicyService ps = new PolicyService(QueryUnitActivity.this);
        head_right = (FrameLayout) head.findViewById(R.id.app_top_banner_right_layout);
        head_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_top_click_focuse_bg));
        right_text = (TextView) head_right.findViewById(R.id.app_top_banner_right_text);
        right_text.setText("补充");
        // The width returned for the right layout is stored so that setTopLeftLayout can give the
        // left layout the same width.
        width = ps.getViewWidthOrHeight(head_right, true);
        head_right.setClickable(true);
        head_right.setOnClickListener(this);
    }

    private void setTopLeftLayout() {
        head_left = (FrameLayout) head.findViewById(R.id.app_top_banner_left_layout);
        // The left layout is given the right layout's measured width and content height, which
        // keeps the two sides of the banner equal.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        head_left.setLayoutParams(layoutParams);
        head_left.setClickable(true);
        head_left.setOnClickListener(this);
    }

    // 设置标题
    private void setnTopCenterText() {
        titleText = bundle.getString("title");
        head = (RelativeLayout) findViewById(R.id.policy_query_head);
        head.addView(inflater.inflate(R.layout.app_top_banner, null));
        TextView title = (TextView) head.findViewById(R.id.app_top_banner_centre_text);
        if (titleText != null) {
            title.setText(titleText);
        }
    }

    // 设置相应当前地址提示
    private void setCurrentAreaText() {
        query_address_text = (TextView) findViewById(R.id.query_address_text);
    }

    // 加载状态设置
    private void setLoadView(View v) {
        loadView = (LoadView) v.findViewById(R.id.query_unit_loadView);
        loadView.setVisible(false, false, false);
        loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {
            @Override
            public void reLoad() {
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // These are three separate checks, but each compares against a different view, so at most
        // one branch runs per click.
        if (v.equals(head_left)) {
            onBackPressed();
        }
        if (head_right.equals(v)) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "我来补充");
            // The supplement screen receives the address exactly as it is currently shown in
            // query_address_text.
            bundle.putString("address", query_address_text.getText().toString());
            IntentUtils.startActivity(QueryUnitActivity.this,
                    SupplementActivity.class, bundle);
        }
        if (v.equals(unit_location_text)) {
            toQueryAddrActivity();
        }
    }

    // 跳转到地址选择界面
    private void toQueryAddrActivity() {
        Bundle bundle = new Bundle();
        // Before any result arrives, locationMsg is normally already set by onLoactionResault. The
        // reload here covers the case where it is still null.
        if (locationMsg == null) {
            locationMsg = LocationUtil.getLocationMsg(getApplicationContext());
        }
        // Until a result has come back, the picker is sent the default Env.CENSUS_ID_LAST. After a
        // result, the id chosen earlier is sent back unchanged.
        if (!isResult) {
            locationMsg.setCensusLastAreaId(Env.CENSUS_ID_LAST);
        }
        bundle.putSerializable("locationMsg", locationMsg);
        bundle.putString("where", "QueryUnitActivity");
        Log.i("msg", "传过去最下级ID+" + locationMsg.getCensusLastAreaId());
        CountUtils.incCounterAsyn(Config.POLICY_LOCATION);
        // Request code 120. onActivityResult does not check it and reacts to any result that has
        // data.
        IntentUtils.startActivityForResult(this, LocationActivity.class,
                bundle, 120);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with null data leaves every field as it was, and nothing is fetched again.
        if (data != null) {
            dataIntent = data;
            isResult = true;
            onLoactionResault();
        }
    }
    
	@Override
	public void onBackPressed() {
		// Result code 2 is set on every back press, whether it comes from the key or from the left
		// button, before the base back handling finishes the activity.
		setResult(PolicyUtils.RESULT_QUERY_UNIT);
		super.onBackPressed();
	}

    // 更新数据
    public void getLoactionAddress(LocationMsg locationMsg) {
        if (locationMsg != null) {
            String censusAddr = locationMsg.getCensusAddr();
            String censusStreet = locationMsg.getCensusStreet();
            String censusCommittees = locationMsg.getCensusCommittees();
            String censusLastAreaId = locationMsg.getCensusLastAreaId();
            StringBuffer sb = new StringBuffer("");
            if (censusAddr != null) {
                sb.append(censusAddr);
                if (censusStreet != null) {
                    sb.append(censusStreet);
                    if (censusCommittees != null) {
                        sb.append(censusCommittees);
                    }
                }
            }
            // The chosen last area id is used only after a result and only when it is non-null. In
            // every other case the query uses Env.CENSUS_ID_LAST.
            if (isResult) {
                if (censusLastAreaId != null) {
                    currentId = censusLastAreaId;
                } else {
                    currentId = Env.CENSUS_ID_LAST;
                }
            } else {
                currentId = Env.CENSUS_ID_LAST;
            }
            currentAddress = sb.toString();
            query_address_text.setText(currentAddress);
        }
    }

    // 从本地还是网络获取数据
    private void onLoactionResault() {
        // dataIntent and isResult are set together in onActivityResult, so the Intent branch runs
        // only after a result with data.
        if (dataIntent != null && isResult) {
            locationMsg = (LocationMsg) dataIntent.getSerializableExtra("locationMsg");
        } else {
            locationMsg = LocationUtil.getLocationMsg(QueryUnitActivity.this);
        }
        getLoactionAddress(locationMsg);
        // The load view is shown before getData runs. getData hides it again at once when the id
        // has not changed.
        loadView.setVisible(true, false, false);
        getData();

    }

    /**
     * Forwards the no-data state to all three fragments.
     */
    public void isNoData() {
        cityFragment.isNoData();
        streetFragment.isNoData();
        districtFragment.isNoData();
    }

    // 数据处理
    private void getData() {
        // Example: after a load for id "X" succeeds, queryId is "X". Picking "X" again skips the
        // request, while picking "Y" fetches again.
        if (queryId != null && queryId.equals(currentId)) {
            Log.i("msg", "ID一致不查询");
            loadView.setVisible(false, false, false);
        } else {
            new Thread() {
                // The stream and reader are fields of the thread object so that the finally block
                // can close them whatever path the request took.
                private InputStream is;
                private BufferedReader br;
                public void run() {
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        // The area id is appended directly to the configured base URL, with no
                        // separator added here.
                        String url = Config.getUrl("policy-query-unit") + currentId;
                        HttpGet request = new HttpGet(url);
                        HttpResponse response;
                        response = httpclient.execute(request);
                        // Any status other than 200 shows the reload view, and the fragments keep
                        // their previous arrays.
                        if (response.getStatusLine().getStatusCode() == 200) {
                            is = response.getEntity().getContent();
                            br = new BufferedReader(new InputStreamReader(is));
                            String line = null;
                            final StringBuffer sb = new StringBuffer();
                            // Lines are joined without line breaks, which keeps the JSON text
                            // whole for parsing.
                            while ((line = br.readLine()) != null) {
                                sb.append(line);
                            }
                            // Parsing and all fragment and view updates run on the UI thread. Only
                            // the network call and the reading happen on the worker thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(
                                                sb.toString());
                                        // opt returns null for a missing key, so that fragment
                                        // gets a null array. A key whose value is not an array
                                        // makes the cast throw, and the catch below shows the
                                        // reload state.
                                        cityArray = (JSONArray) jsonObject.opt("city");
                                        districtArray = (JSONArray) jsonObject.opt("district");
                                        streetArray = (JSONArray) jsonObject.opt("street");
                                        communityArray = (JSONArray) jsonObject.opt("community");
                                        cityFragment.setJsonArray(cityArray);
                                        cityFragment.setName("city");
                                        districtFragment.setJsonArray(districtArray);
                                        districtFragment.setName("district");
                                        streetFragment.setJsonArray(streetArray);
                                        streetFragment.setName("street");
                                        // Community data has no tab of its own. It is passed to
                                        // the street fragment together with the street array.
                                        streetFragment.setCommunityArray(communityArray);
                                        // Setting the adapter again and rebinding the indicator
                                        // rebuilds the pages and tabs for the new arrays.
                                        viewPager.setAdapter(pageAdapter);
                                        tabPage.setViewPager(viewPager);
                                        loadView.setVisible(false, false, false);
                                        startLoadData();
                                        // Only a query that got its units counts as loaded.
                                        queryId = currentId;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Bad JSON leaves queryId unchanged, so the reload
                                        // listener or the next location result will request the
                                        // same id again.
                                        loadView.setVisible(false, true, false);
                                    }
                                }

                                private void startLoadData() {
                                    cityFragment.startLoadData();
                                    districtFragment.startLoadData();
                                    streetFragment.startLoadData();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadView.setVisible(false, true, false);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadView.setVisible(false, true, false);
                            }
                        });
                    }finally{
                    	// The reader and the stream are closed in separate try blocks, so a
                    	// failure closing one does not skip closing the other.
                    	try {
                    		if(br != null){
                    			br.close();
                    		}
                    	} catch (Exception e) {
                    		e.printStackTrace();
                    	}
                    	try {
                    		if(is != null){
                    			is.close();
                    		}
                    	} catch (IOException e) {
                    		e.printStackTrace();
                    	}
                    }
                };

            }.start();
        }
    }

    protected void onResume() {
        super.onResume();
        // Each time the activity resumes, including on return from the location picker, the first
        // (city) tab is selected.
        tabPage.setCurrentItem(0);
        Mofang.onResume(QueryUnitActivity.this, "查询办证单位");
        // Counts one query view each time the activity resumes, while toQueryAddrActivity counts
        // opening the location picker.
        CountUtils.incCounterAsyn(Config.POLICY_QUERY);
        Log.i("devtag", "查询办证单位");
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(QueryUnitActivity.this);
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean isInit) {
        this.isInit = isInit;
    }

    /**
     * The names checked here are the ones getData passes to setName. A null name does nothing. An
     * unknown name starts no fragment but still refreshes the indicator and the adapter.
     */
    @Override
    public void startLoadData(String name) {
        if (name != null) {
            if (name.equals("city")) {
                cityFragment.startLoadData();
            }
            if (name.equals("district")) {
                districtFragment.startLoadData();
            }
            if (name.equals("street")) {
                streetFragment.startLoadData();
            }
            // Both the indicator and the adapter are told that the data changed, so the tab titles
            // and the pages redraw after the fragment reloads.
            tabPage.notifyDataSetChanged();
            pageAdapter.notifyDataSetChanged();
        }
    }
}
