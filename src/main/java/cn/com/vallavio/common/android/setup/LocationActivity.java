/*
 * Lets the user pick a location at four levels (the current-location row, census address, street
 * and community), each shown in one shared popup list. Tapping a row stores its view tag (1 to 4)
 * in `tag`, which then decides the popup anchor, the loader, the adapter indentation and which
 * TextView a picked item fills. The first two levels load through LocationService.onClickPro into
 * allList. Streets and communities come from one request keyed by region id and are cached in
 * censusStrList and censuscommList for reuse while the ids are unchanged. On leaving, the choice
 * is either saved through setBack or, when opened from QueryUnitActivity, returned to the caller
 * with result code 110.
 */
package cn.com.vallavio.common.android.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.jpush.JPushService;
import cn.com.vallavio.common.android.common.model.Location;
import cn.com.vallavio.common.android.common.model.LocationMsg;
import cn.com.vallavio.common.android.common.utils.AsyncDownloadUtils;
import cn.com.vallavio.common.android.common.utils.IPLocationUtil;
import cn.com.vallavio.common.android.common.utils.InitUtil;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.LocationUtil;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.vallavio.common.android.main.MainActivity;
import cn.com.pcgroup.android.framework.http.client.CacheParams;
import cn.com.pcgroup.common.android.utils.NetworkUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

import org.json.JSONObject;

public class LocationActivity extends BaseMultiImgActivity {
	/**
	 * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
	 * exits the process.
	 */
	private long exitTime = 0;
	private PopupWindow popWindow;
	/**
	 * Read from the intent extras; together with Env.isFirstIn it selects the first-launch path in
	 * setOver and onBackPressed.
	 */
	private boolean firstStart;
	/**
	 * Only read, and passed unchanged to onClickPro.
	 */
	private boolean startAllList;
	/**
	 * Level 1 to 4 of the row last tapped; item clicks and network responses are handled for this
	 * level until another row is tapped.
	 */
	private int tag;
	private String where;
	private String inAreaId;

	/**
	 * Grows through ClickProListener.noData; haveData shows it when it is not empty.
	 */
	private ArrayList<Location> allList;
	private ArrayList<Location> list;
	private ArrayList<Location> censusStrList, censuscommList;

	private LoadView loadView;
	private ListView listView;

	/**
	 * Last shown address and street text, compared with a new pick to decide whether child levels
	 * must be cleared.
	 */
	private String lastCensusAddr;
	private String laseCensusStr;
	/**
	 * Region and street ids used by the previous street or community load, compared to decide
	 * whether the cached lists can be reused.
	 */
	private String lastCensusRegId;
	private String lastCensusStrId;
	/**
	 * Refreshed from locationMsg before each street or community load; it is also the key in the
	 * request URL.
	 */
	private String censusRegId;
	private String censusStrId;
	
	private CacheParams cacheParams;

	private LocationAdapter adapter;
	private LocationMsg locationMsg;
	private LocationService service;

	private TextView location, censuAddr, censuStr, censuComm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mofang.onEvent(this, "location", "我的位置");
		setContentView(R.layout.app_location_activity);
		// Overwritten in init when a LocationMsg is found; passed to notificationPolicy when
		// leaving from InformationFragment.
		inAreaId = LocationUtil
				.getCensusCityAreaId(getApplicationContext());
		// Must run before init, so init falls back to the saved LocationMsg only when the intent
		// carried none.
		getTransferData();
		init();
	}

	private void getTransferData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// 是否第一次 启动 true是 ，false否
				firstStart = bundle.getBoolean("firstStart");
				// 从哪里点击进来的
				where = bundle.getString("where");
				// 定位信息
				locationMsg = (LocationMsg) bundle.getSerializable("locationMsg");
			}
		}
	}

	private void init() {
		service = new LocationService(getApplicationContext(),
				findViewById(R.id.location_activity_layout));

		if (locationMsg == null) {
			locationMsg = LocationUtil
					.getLocationMsg(getApplicationContext());
		}
		if (locationMsg != null) {
			inAreaId = locationMsg.getCensusCityAreaId();
			lastCensusAddr = locationMsg.getCensusAddr();
			laseCensusStr = locationMsg.getCensusStreet();
			censusRegId = locationMsg.getCensusRegionAreaId();
			censusStrId = locationMsg.getCensusStreetAreaId();
		} else {
			// An empty LocationMsg lets later steps write the picked ids into it without null
			// checks.
			locationMsg = new LocationMsg();
		}

		allList = new ArrayList<Location>();
		list = new ArrayList<Location>();
		censusStrList = new ArrayList<Location>();
		censuscommList = new ArrayList<Location>();

		// The adapter holds `list` itself, so every screen update edits `list` in place and then
		// calls notifyAdapter.
		adapter = new LocationAdapter(getApplicationContext(), list, true);

		findViewById(R.id.app_top_banner_left_layout).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.app_top_banner_centre_text))
				.setText("位置选择");
		findViewById(R.id.app_top_banner_right_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.app_top_banner_right_text)).setText("完成");

		location = (TextView) findViewById(R.id.app_location_local_text);
		censuAddr = (TextView) findViewById(R.id.app_location_census_addr_text);
		censuStr = (TextView) findViewById(R.id.app_location_census_street_text);
		censuComm = (TextView) findViewById(R.id.app_location_census_comm_text);

		initTextViewContent();

		// The popup's list and load views reach this activity only through this callback; until it
		// runs, setLoadVew and setListDisplayFirst skip them as null.
		popWindow = service.getPopupWindow(getApplicationContext(),
				new LocationService.GetPopWindowListener() {
					@Override
					public void setView(ListView listView, LoadView loadView) {
						LocationActivity.this.listView = listView;
						LocationActivity.this.loadView = loadView;

						if (loadView != null) {
							loadView.setClickReLoadListener(loadViewReloadListener);
						}
						if (listView != null) {
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(onItemClickListener);
						}

					};
				});
		onClick();

		// When opened from QueryUnitActivity, the current-location row is hidden and no IP lookup
		// is started.
		if (!TextUtils.isEmpty(where)
				&& "QueryUnitActivity".equals(where)) {
			findViewById(R.id.app_location_local_layout).setVisibility(View.GONE);
			findViewById(R.id.textView_describe).setVisibility(View.GONE);
		} else {
			startLocation();
		}
	}

	private void onClick() {
		findViewById(R.id.app_top_banner_right_layout)
				.setOnClickListener(onClickListener);
		findViewById(R.id.app_location_local_layout).setOnClickListener(
				onClickListener);
		findViewById(R.id.app_location_census_addr_layout).setOnClickListener(
				onClickListener);
		findViewById(R.id.app_location_census_street_layout).setOnClickListener(
				onClickListener);
		findViewById(R.id.app_location_census_comm_layout).setOnClickListener(
				onClickListener);

		// These tags are copied into `tag` on click; setText and getLastToData branch on them.
		findViewById(R.id.app_location_local_layout).setTag(1);
		findViewById(R.id.app_location_census_addr_layout).setTag(2);
		findViewById(R.id.app_location_census_street_layout).setTag(3);
		findViewById(R.id.app_location_census_comm_layout).setTag(4);

	}

	private void initTextViewContent() {
		if (locationMsg != null && service != null) {
			// A placeholder that stays until the IP lookup result is passed to
			// service.locationSuccess.
			service.setTextViewContent(location, "定位中...");
			service.setTextViewContent(censuAddr, locationMsg.getCensusAddr());
			service.setTextViewContent(censuStr,
					locationMsg.getCensusStreet());
			service.setTextViewContent(censuComm,
					locationMsg.getCensusCommittees());
		}
	}

	private void startLocation() {
		// Both outcomes go to locationSuccess, and a failure passes null, so LocationService
		// handles the no-result case.
		IPLocationUtil.getIpLocation(LocationActivity.this,
				IPLocationUtil.LOCATION_REGION,
				new IPLocationUtil.IPLocationListener() {

					@Override
					public void successed(LocationMsg msg) {
						locationSuccess(msg);
					}

					@Override
					public void failured() {
						locationSuccess(null);
					}
				});
	}

	private void locationSuccess(LocationMsg msg) {
		if (service != null) {
			service.locationSuccess(msg, locationMsg, location);
		}
	}

	/**
	 * notifyAdapter first sets the load view to its idle state, then the call after it turns the
	 * spinner on with the list visible, so a new level opens in its loading state.
	 */
	private void clearList() {
		if (list != null) {
			list.clear();
			notifyAdapter();
			setLoadVew(true, false, false, true);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(android.view.View v) {
			int viewId = v.getId();
			// Views with no tag, such as the Done button, leave `tag` at the last opened level.
			if (null != v.getTag()) {
				tag = (Integer) v.getTag();
			}

			if (viewId == R.id.app_top_banner_right_layout) {
				onClickOver();
			} else if (viewId == R.id.app_location_local_layout) {
				Log.i("xjzhao", "定位位置");
				onClickLocation();
			} else if (viewId == R.id.app_location_census_addr_layout) {
				onclickCensusAddr();
			} else if (viewId == R.id.app_location_census_street_layout) {
				onClickCensusStr();
			} else if (viewId == R.id.app_location_census_comm_layout) {
				onClickCensusComm();
			} else if (viewId == R.id.location_layout) {
				if (null != popWindow && popWindow.isShowing()) {
					popWindow.dismiss();
				}
			}
		}
	};

	private void onClickOver() {
		setOver();
	}

	private void onClickLocation() {
		clearList();
		if (service != null) {
			service.showPopupWindow(tag,
					findViewById(R.id.app_location_local_layout), popWindow);
			// The current-location and census-address rows share this onClickPro path over
			// allList; only the popup anchor differs.
			service.onClickPro(tag, startAllList, allList, clickProListener);
		}
	}

	private void onclickCensusAddr() {
		clearList();
		if (service != null) {
			service.showPopupWindow(tag,
					findViewById(R.id.app_location_census_addr_layout), popWindow);
			service.onClickPro(tag, startAllList, allList, clickProListener);
		}
	}

	private void onClickCensusStr() {
		clearList();
		// The street level opens only after an address has been filled in; otherwise a toast asks
		// for the upper level first.
		if (service != null
				&& !TextUtils.isEmpty(service
				.getTextViewText(censuAddr))) {
			service.showPopupWindow(tag,
					findViewById(R.id.app_location_census_street_layout),
					popWindow);
			getLastToData();
		} else {
			onClickFailure();
		}
	}

	private void onClickCensusComm() {
		clearList();
		Log.i("xjzhao",
				"service.getTextViewText(censuStr) = " + service.getTextViewText(censuStr));
		Log.i("xjzhao", "service = " + service);
		// The community level needs a filled-in street in the same way.
		if (service != null
				&& !TextUtils.isEmpty(service
				.getTextViewText(censuStr))) {
			service.showPopupWindow(tag,
					findViewById(R.id.app_location_census_comm_layout),
					popWindow);
			getLastToData();
		} else {
			onClickFailure();
		}
	}

	private void onClickFailure() {
		ToastUtils.show(this, R.drawable.app_toast_failure, "请先选择上一级数据");
	}

	private void onClickItem(int position) {
		if (list != null && (list.size() > position)) {
			Location l = list.get(position);
			if (l != null && service != null) {
				// onClickItemList returns true only for a final pick; only then does the popup
				// close and the chosen text get written for the current level.
				boolean up = service.onClickItemList(position, list, tag);
				if (up && popWindow != null) {
					popWindow.dismiss();
					String content = service.getSelectMsg(tag, l, locationMsg,
							allList);
					setText(content);
				}
				notifyAdapter();
			}
		}
	}

	private void setText(String content) {
		if (1 == tag) {
			setTextTagOne(content);
		} else if (2 == tag) {
			setTextTagTwo(content);
		} else if (3 == tag) {
			setTextTagThree(content);
		} else if (4 == tag) {
			setTextTagForu(content);
		}
	}

	private void setTextTagOne(String str) {
		if (service != null) {
			service.setTextViewContent(location, str);
		}
	}

	private void setTextTagTwo(String str) {
		if (service != null) {
			service.setTextViewContent(censuAddr, str);
		}
		// Only a non-empty pick that differs from the previous address clears the street and
		// community texts. Example: lastCensusAddr "A" and a pick of "B" blank both child rows,
		// store "B" and call changeReg; picking "A" again keeps them.
		if (!TextUtils.isEmpty(str) && !str.equals(lastCensusAddr)) {
			censuStr.setText("");
			censuComm.setText("");
			lastCensusAddr = str;
			if (service != null) {
				service.changeReg(locationMsg);
			}
		}
	}

	private void setTextTagThree(String str) {
		if (service != null) {
			service.setTextViewContent(censuStr, str);
		}
		// In the same way, a changed street blanks only the community text and calls changeStr.
		if (!TextUtils.isEmpty(str) && !str.equals(laseCensusStr)) {
			censuComm.setText("");
			laseCensusStr = str;
			if (service != null) {
				service.changeStr(locationMsg);
			}
		}
	}

	private void setTextTagForu(String str) {
		if (service != null) {
			service.setTextViewContent(censuComm, str);
		}
	}

	/**
	 * Callbacks from onClickPro: onIn shows the spinner with the list hidden, noData appends the
	 * delivered rows to allList and shows them, and haveData shows allList or keeps the spinner
	 * when it is empty.
	 */
	private LocationService.ClickProListener clickProListener = new LocationService.ClickProListener() {

		@Override
		public void onIn() {
			setLoadVew(true, false, false, false);
		}

		@Override
		public void noData(ArrayList<Location> data) {
			if (allList != null && data != null) {
				allList.addAll(data);
			}
			displayData(allList);
		}

		@Override
		public void haveData() {
			if (!allList.isEmpty()) {
				setLoadVew(false, false, false, true);
				displayData(allList);
			} else {
				setLoadVew(true, false, false, true);
			}
		}
	};

	/**
	 * `list` is cleared first, so when the argument is `list` itself (as in getLastToData) the
	 * data is empty and the empty state shows.
	 */
	private void displayData(ArrayList<Location> data) {
		if (list != null) {
			list.clear();
		}

		if (data == null || data.isEmpty() || list == null) {
			notifyAdapter();
			setLoadVew(false, true, false, true);
		} else {
			list.addAll(data);
			setLoadVew(false, false, false, true);
			notifyAdapter();
		}

		setListDisplayFirst();
	}

	/**
	 * Also resets the load view and shows the list, so callers that want another state call
	 * setLoadVew after it; the adapter gets the current tag so its indentation matches the level.
	 */
	private void notifyAdapter() {
		if (adapter != null) {
			setLoadVew(false, false, false, true);
			adapter.setTag(tag).notifyDataSetChanged();
		}
	}

	private void setListDisplayFirst() {
		if (listView != null && list != null && !list.isEmpty()) {
			listView.setSelection(0);
		}
	}

	/**
	 * The argument order (loading, empty, exception, list) differs from LoadView.setVisible's
	 * order (loading, exception, empty).
	 */
	private void setLoadVew(boolean loading, boolean empty, boolean exception,
							boolean list) {
		if (loadView != null) {
			loadView.setVisible(loading, exception, empty);
		}
		if (listView != null) {
			if (list) {
				listView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.GONE);
			}
		}
	}

	private void getLastToData() {
		// Streets are reused only when the region id is set and equals the one from the last
		// street load. Example: last "r1" and now "r1" with cached rows show them without a
		// request; now "r2" triggers loadData. With an empty cache, offline shows the error state
		// and online reloads.
		if (3 == tag) {
			if (locationMsg != null) {
				censusRegId = locationMsg.getCensusRegionAreaId();
			}
			Log.e("csmf", "censusRegId = " + censusRegId + "   lastCensusRegId = " + lastCensusRegId);
			if (!TextUtils.isEmpty(censusRegId) && censusRegId.equals(lastCensusRegId)) {
				Log.d("csmf", "街道 沿用上一个");
				if (censusStrList != null && !censusStrList.isEmpty()) {
					displayData(censusStrList);
				} else if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
					setLoadVew(false, false, true, true);
				}else{
					loadData();
				}
			} else {
				Log.d("csmf", "街道 重新加载");
				loadData();
			}
			// Updated after the decision, so the next opening compares against this region.
			lastCensusRegId = censusRegId;
		} else if (4 == tag) {
			Log.e("xjzhao", "censusStrId = " + censusStrId);
			if (locationMsg != null) {
				censusStrId = locationMsg.getCensusStreetAreaId();
			}
			Log.d("xjzhao", "censusStrId = " + censusStrId);
			if (TextUtils.isEmpty(censusStrId)) {
				// With no street id, the list already cleared by clearList is shown as empty and
				// then hidden.
				displayData(list);
				setLoadVew(false, true, false, false);
			} else {
				getCensusCommData();
			}
		}
	}

	/**
	 * There are three cases. The same street as last time reuses censuscommList or reloads. A new
	 * street in the same region takes that street's children from the cached street list. A new
	 * region reloads streets, and successed then extracts the community list.
	 */
	private void getCensusCommData() {
		if (!TextUtils.isEmpty(censusStrId) && censusStrList != null) {
			Log.e("csmf", "censusStrId = " + censusStrId + "   lastCensusStrId = " + lastCensusStrId);
			if (!TextUtils.isEmpty(censusStrId) && censusStrId.equals(lastCensusStrId)) {
				Log.d("csmf", "社区  没变 用上次的");
				if (censuscommList != null && !censuscommList.isEmpty()) {
					displayData(censuscommList);
				} else if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
					setLoadVew(false, false, true, true);
				}else{
					loadData();
				}
			} else if (!TextUtils.isEmpty(censusRegId) && censusRegId.equals(lastCensusRegId)) {
				Log.d("csmf", "社区  重新获取");
				getCensusCommDataFromLast();
			} else {
				Log.d("csmf", "社区  新加载");
				loadData();
			}
		}
		// Recorded even when nothing was loaded, so the next opening compares against this street.
		lastCensusStrId = censusStrId;
	}

	/**
	 * Takes the children of the first cached street whose id equals censusStrId and has a non-null
	 * child list; when there is none, the empty state shows.
	 */
	private void getCensusCommDataFromLast() {
		if (censusStrList != null && censusStrList.size() > 0) {
			int len = censusStrList.size();
			for (int i = 0; i < len; i++) {
				Location l = censusStrList.get(i);
				if (l != null && censusStrId.equals(l.getId())) {
					censuscommList = l.getChildrenList();
					if (censuscommList != null) {
						displayData(censuscommList);
						return;
					}
				}
			}
		}
		setLoadVew(false, true, false, true);
	}

	private void loadData() {
		Log.d("csmf", "请求" + tag + "数据 = " + Interface.ADDRESS_LAST + censusRegId);
		// Both levels come from the same region-keyed request, Interface.ADDRESS_LAST +
		// censusRegId; without a region id no request is sent and the empty state shows.
		if (!TextUtils.isEmpty(censusRegId)) {
			// Created on the first request and reused for every later one.
			if (cacheParams == null) {
				cacheParams = new CacheParams(1, false);
			}
			AsyncDownloadUtils.getJson(getApplicationContext(),
					Interface.ADDRESS_LAST + censusRegId, cacheParams, jsonHttoHandler);
		} else {
			setLoadVew(false, true, false, true);
		}
	}

	private AsyncDownloadUtils.JsonHttpHandler jsonHttoHandler = new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			successed(response);
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			super.onFailure(context, error, content);
			failured();
		}
	};

	private void successed(JSONObject response) {
		if (service != null) {
			// The parsed response replaces the cached street list, even for a community request at
			// level 4.
			censusStrList = service.getCensusStreeData(response);
		}
		if (censusStrList != null) {
			if (3 == tag) {
				displayData(censusStrList);
			} else if (4 == tag) {
				getCensusCommDataFromLast();
			}
		} else {
			if (list != null) {
				list.clear();
			}
			notifyAdapter();
			setLoadVew(false, true, false, true);
		}
	}

	private void failured() {
		// The error state hides the list; its reload action clears the list and calls loadData
		// again.
		setLoadVew(false, false, true, false);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if (list != null && (list.size() > position)) {
				onClickItem(position);
			}
		};
	};

	private LoadView.LoadViewReloadListener loadViewReloadListener = new LoadView.LoadViewReloadListener() {
		@Override
		public void reLoad() {
			// The retry always repeats the region-keyed street request, whichever level is open.
			clearList();
			loadData();
		}
	};

	private void setOver() {
		// With the popup open, Done only closes it. On first launch it opens MainActivity, applies
		// the notification policy and saves the choice before finishing; otherwise it hands over
		// to onBackPressed and then finishes.
		if (Env.isFirstIn && firstStart) {
			if (null != popWindow && popWindow.isShowing()) {
				popWindow.dismiss();
				return;
			} else {
				firstStart = false;
				IntentUtils.startActivity(LocationActivity.this,
						MainActivity.class, null);
				InitUtil.notificationPolicy(getApplicationContext());
				setBack();
			}
		} else {
			if (null != popWindow && popWindow.isShowing()) {
				popWindow.dismiss();
				return;
			} else {
				onBackPressed();
			}
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		if (Env.isFirstIn && firstStart) {
			if (null != popWindow && popWindow.isShowing()) {
				popWindow.dismiss();
				return;
			} else if (System.currentTimeMillis() - exitTime > 2000) {
				ToastUtils.show(getApplicationContext(),
						getString(R.string.app_exit));
				exitTime = System.currentTimeMillis();
				return;
			} else {
				setBack();
				finish();
				System.exit(0);
			}
		} else {
			// From QueryUnitActivity the choice is returned to the caller with code 110, and this
			// branch does not check the popup.
			if ("QueryUnitActivity".equals(where)) {
				if (service != null) {
					service.getLastAreaId(locationMsg);
				}
				Intent intent = new Intent();
				intent.putExtra("locationMsg", locationMsg);
				setResult(110, intent);
				allList = null;
				list = null;
				super.onBackPressed();
			} else if (null != popWindow && popWindow.isShowing()) {
				popWindow.dismiss();
			} else {
				setBack();
				// notificationPolicy receives the city area id held since init, not an id chosen
				// on this screen.
				if (service != null && "InformationFragment".equals(where)) {
					service.notificationPolicy(getApplicationContext(), inAreaId);
				}
				super.onBackPressed();
			}
		}
		Log.d("xjzhao", "走的时候：" + locationMsg);
	}

	private void setBack() {
		if (service != null) {
			// The final ids are written into locationMsg before it is stored and the push alias
			// and tags are updated; the lists are then nulled, and the null checks in later
			// callbacks skip them.
			service.getLastAreaId(locationMsg);
		}
		LocationUtil.setLocationMsg(getApplicationContext(),
				locationMsg);
		JPushService.setAliasAndTags(LocationActivity.this);
		allList = null;
		list = null;
	}
}
