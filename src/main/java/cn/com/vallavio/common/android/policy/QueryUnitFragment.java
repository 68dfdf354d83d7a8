/*
 * Shows a list of units built from JSON arrays that callers hand in through setters, and tracks
 * which row is selected. onCreateView inflates the layout and initViews wires up the adapter, the
 * paging bean and the listeners. startLoadData turns jsonArray into PolicyUnit rows, adding the
 * communityArray rows when name is "street". isNoData then passes the rows to the adapter and
 * switches the load view. Callers should set jsonArray, communityArray and name before
 * startLoadData. Row clicks rewrite each unit's click flag and state, and onResume repeats the
 * refresh once a load has finished.
 */
package cn.com.vallavio.common.android.policy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgFragment;
import cn.com.vallavio.common.android.common.model.PolicyUnit;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.vallavio.common.android.common.widget.PageListView;
import cn.com.vallavio.common.android.common.widget.PageListViewService;
import cn.com.vallavio.common.android.common.widget.pageindicator.TabPageIndicator;
import cn.com.vallavio.common.android.policy.adapter.UnitInfoAdapter;
import cn.com.vallavio.common.android.policy.adapter.UnitPagerAdapter;
import cn.com.vallavio.common.android.policy.service.PolicyService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询单位页面Fragment
 */
@SuppressLint("ValidFragment")
public class QueryUnitFragment extends BaseMultiImgFragment implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private PolicyService ps;
	private PageListView policy_lv;
	private UnitInfoAdapter adapter;
	private PageListViewService.PageListViewServiceBean serviceBean;
	private List<PolicyUnit> policyUnits;
	private QueryUnitActivity unitActivity;
	private JSONArray jsonArray; // 单位的json数组数据
	private TabPageIndicator tabPage;
	private ViewPager viewPager;
	private UnitPagerAdapter pageAdapter;
	private List<String> tabTexts;
	private List<Fragment> fragments = null;
	private JSONArray communityArray; // 社区的json数组数据
	private String name; //Fragment名字
	private LoadView loadView;
	/**
	 * Set to false while upDataUnit rebuilds the list and to true at the end of isNoData, so
	 * onResume refreshes only after at least one load has completed.
	 */
	private boolean isOresumeRefresh = false;
	/**
	 * Assigned in onAttach only when the host activity implements LoadDataListener, and stays null
	 * otherwise.
	 */
	private LoadDataListener loadDataListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ps = new PolicyService(this.getActivity());
		View view = inflater.inflate(R.layout.policy_list_unit_fragment, null);
		policy_lv = (PageListView) view.findViewById(R.id.policy_unit_lv);
		loadView = (LoadView) view.findViewById(R.id.query_fragment_loadView);
		initViews();
		return view;
	}

	public void initViews() {
		// The adapter starts with whatever policyUnits holds now, which is null before the first
		// load; isNoData later passes in the rebuilt list through resetDatas.
		adapter = new UnitInfoAdapter(policyUnits,
				(QueryUnitActivity) this.getActivity(),
				R.layout.policy_query_unit_item, QueryUnitFragment.this);

		policy_lv.setAdapter(adapter);
		policy_lv.setDividerHeight(0);

		// A new paging bean is made on every view creation and is bound to this list view.
		serviceBean = new PageListViewService.PageListViewServiceBean();
		serviceBean.setPageSize(10); // 默认10个元素为1页
		serviceBean.setListView(policy_lv);

		policy_lv.setOnItemClickListener(this);
		policy_lv.setOnScrollListener(this);
		// All three flags false hides every state of the load view until isNoData decides whether
		// to show the empty state.
		loadView.setVisible(false, false, false);
	}

	//根据是否有数据切换加载视图，并刷新列表
	public void isNoData() {
		// The empty state (third flag) appears only when jsonArray is null, so a non-null but
		// empty array still hides it. Both branches are skipped while loadView is null, which is
		// the case before onCreateView.
		if (jsonArray == null && loadView != null) {
			loadView.setVisible(false, false, true);
		} else if (jsonArray != null && loadView != null) {
			loadView.setVisible(false, false, false);
		}

		// Before the view exists the adapter is null, so the rows are only stored; onResume later
		// redoes this step because the flag below is set.
		if (adapter != null) {
			adapter.resetDatas(policyUnits);
			adapter.notifyDataSetChanged();
			Log.i("msg", "notifyDataSetChanged");
		}
		// Marks that a load has finished, so later resumes repeat this refresh.
		isOresumeRefresh = true;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof LoadDataListener) {
			loadDataListener = (LoadDataListener) activity;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id is used as the list index. For example, with 3 units and id 1 not yet
		// clicked, unit 1 gets click true and state 1, and units 0 and 2 get click false and state
		// 0. Clicking id 1 again sets its click to false and its state to 2.
		if (parent.equals(policy_lv) && policyUnits != null) {
			int j = policyUnits.size();
			for (int i = 0; i < j; i++) {
				if (i == id) {
					boolean click = policyUnits.get((int) id).isClick();
					if (click) {
						policyUnits.get(i).setClick(false);
						policyUnits.get(i).setState(2);
					} else {
						policyUnits.get(i).setClick(true);
						policyUnits.get(i).setState(1);
					}
				} else {
					policyUnits.get(i).setClick(false);
					policyUnits.get(i).setState(0);
				}
			}
			adapter.sendPosition((int) id);

			// If the row the adapter reports as its last position was reset to 0 above and is not
			// the current position, it gets state 2 instead.
			int lastPosition = adapter.getLastPosition();
			PolicyUnit lastUnit = (PolicyUnit) adapter.getItem(lastPosition);
			if (lastUnit.getState() == 0
					&& adapter.getCurrentPosition() != lastPosition)
				lastUnit.setState(2);

			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The refresh runs only after a load has completed; a resume before any load leaves the
		// list as it is.
		if (isOresumeRefresh) {
			isNoData();
		}
		Log.i("msg", "isOresumeRefresh+onResume+" + isOresumeRefresh);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public PageListView getPolicy_lv() {
		return policy_lv;
	}

	public void setPolicy_lv(PageListView policy_lv) {
		this.policy_lv = policy_lv;
	}

	public PolicyService getPs() {
		return ps;
	}

	public void setPs(PolicyService ps) {
		this.ps = ps;
	}

	public UnitInfoAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(UnitInfoAdapter adapter) {
		this.adapter = adapter;
	}

	public PageListViewService.PageListViewServiceBean getServiceBean() {
		return serviceBean;
	}

	public void setServiceBean(PageListViewService.PageListViewServiceBean serviceBean) {
		this.serviceBean = serviceBean;
	}

	public List<PolicyUnit> getPolicyUnits() {
		return policyUnits;
	}

	public void setPolicyUnits(List<PolicyUnit> policyUnits) {
		this.policyUnits = policyUnits;
	}

	public void update() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public QueryUnitActivity getUnitActivity() {
		return unitActivity;
	}

	public void setUnitActivity(QueryUnitActivity unitActivity) {
		this.unitActivity = unitActivity;
	}

	public JSONArray getJsonArray() {
		return jsonArray;
	}

	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	public TabPageIndicator getTabPage() {
		return tabPage;
	}

	public void setTabPage(TabPageIndicator tabPage) {
		this.tabPage = tabPage;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public UnitPagerAdapter getPageAdapter() {
		return pageAdapter;
	}

	public void setPageAdapter(UnitPagerAdapter pageAdapter) {
		this.pageAdapter = pageAdapter;
	}

	public List<String> getTabTexts() {
		return tabTexts;
	}

	public void setTabTexts(List<String> tabTexts) {
		this.tabTexts = tabTexts;
	}

	public List<Fragment> getFragments() {
		return fragments;
	}

	public void setFragments(List<Fragment> fragments) {
		this.fragments = fragments;
	}

	public JSONArray getCommunityArray() {
		return communityArray;
	}

	public void setCommunityArray(JSONArray communityArray) {
		this.communityArray = communityArray;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void startLoadData() {
		upDataUnit();
	}

	/**
	 * The list is rebuilt from scratch on every call, so rows from an earlier load never carry
	 * over.
	 */
	private void upDataUnit() {
		isOresumeRefresh = false;
		policyUnits = new ArrayList<PolicyUnit>();
		
		if (policyUnits.size() > 0) {
			policyUnits.clear();
		}
		if (jsonArray != null) {
			int j = jsonArray.length();
			for (int i = 0; i < j; i++) {
				// Missing keys become 0 or an empty string through optInt and optString. Every new
				// row starts with its click flag false.
				JSONObject unit = (JSONObject) jsonArray.opt(i);
				PolicyUnit policyUnit = new PolicyUnit(unit.optInt("id"),
						unit.optString("name"), unit.optString("address"),
						unit.optString("tel"), unit.optString("phone"),
						unit.optInt("type"), false);
				policyUnits.add(policyUnit);
			}

			// Community rows are added after the unit rows, and only when name is "street" and
			// jsonArray is non-null. For example, 3 units and 2 communities give 5 rows with the
			// units first. When jsonArray is null, communityArray is ignored.
			if (name != null && !name.equals("")) {
				if (name.equals("street")) {
					if (communityArray != null) {
						int l = communityArray.length();
						for (int k = 0; k < l; k++) {
							JSONObject community = (JSONObject) communityArray
									.opt(k);
							PolicyUnit policyUnit = new PolicyUnit(
									community.optInt("id"), community
											.optString("name"), community
											.optString("address"), community
											.optString("tel"), community
											.optString("phone"), community
											.optInt("type"), false);
							policyUnits.add(policyUnit);
						}
					}
				}
			}
		} else {
			Log.i("msg", "没有数据+:"+name);
		}
		// Runs on both branches. With jsonArray null the list stays empty and the empty state is
		// shown.
		isNoData();
	}

	/**
	 * A host activity that implements this interface is picked up in onAttach.
	 */
	public static interface LoadDataListener {
		public void startLoadData(String name);
	}
}
