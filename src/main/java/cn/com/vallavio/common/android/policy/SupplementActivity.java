/*
 * Shows a form for a unit's name, district, street address and phone, and posts it to the
 * "policy-certificate-address" URL. The header's right button checks the fields and sends users
 * who are not logged in to LoginActivity. Otherwise createUnitJson builds a one-element JSON
 * array, postData submits it, and commitSuccess reads the reply: it either shows the server's msg
 * or opens CompleteActivity with a built URL. Tapping the district row opens a window-filling
 * popup whose list shares popupWindowDate with the adapter. initAllList fills that list once in
 * the background from "areaids.config", and onItemClick stores the picked id that the next
 * submission sends.
 */
package cn.com.vallavio.common.android.policy;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.model.Location;
import cn.com.vallavio.common.android.common.model.Units;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.LocationUtil;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.vallavio.common.android.common.utils.ZipUtil;
import cn.com.vallavio.common.android.common.widget.LoadView;
import cn.com.vallavio.common.android.policy.service.PolicyService;
import cn.com.vallavio.common.android.setup.LocationAdapter;
import cn.com.vallavio.common.android.setup.LocationService;
import cn.com.vallavio.common.android.setup.LoginActivity;
import cn.com.pcgroup.android.bitmap.util.AsyncTask;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.RequestParams;
import cn.com.pcgroup.common.android.utils.DisplayUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * @description: 提交领奖信息
 * 
 */
public class SupplementActivity extends BaseMultiImgActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Holds the inflated top banner; head_left, head_right and the title are looked up inside it.
	 */
	private RelativeLayout head;
	private TextView title;
	private String titleText;
	private FrameLayout head_left;
	private FrameLayout head_right;
	private TextView right_text;
	
	private EditText supplement_unit_name;//单位名称
	private TextView supplement_province_city_district;//所在省市区
	private EditText detail_adress;//详细地址
	private EditText phone;//电话号码
	
	private LayoutInflater inflater;
	private Intent intent;
	private Bundle bundle;
	
	/**
	 * Overwritten in onItemClick with the province-plus-city prefix shown before the picked
	 * district name.
	 */
	private String address;//上一个页面传递过来的地址值:如“北京市北京”
	
	// PopupWindow
	private PopupWindow popWindow;// 位置信息选择菜单
	private ListView popupWindowList;
	private FrameLayout popLayout;
	private LoadView loadView;
	private ArrayList<Location> popupWindowDate;
	/**
	 * Set by showPopupWindow only when it is given a non-empty tag.
	 */
	private String click = "";// 点击了的标记
	private final String LOCATION = "location";
	private final String CENSUS = "census";
	private final String STREET = "street";
	private final String COMMITTEES = "committees";
	// ListView
	private boolean startAllList;
	private LocationAdapter adapter;
	private RelativeLayout.LayoutParams popParams;
	private RelativeLayout supplement_province_city_district_layout;
	
	// 区域ID
	public static String areaId = "";
	
	public static String accountId = "";
	/**
	 * Replaced on every createUnitJson call, so postData sends only the latest unit.
	 */
	private JSONArray array;
	
	private String selceAddrName; // 选择的地址
	/**
	 * Set by onItemClick; if still null or empty at submit time it is filled with
	 * Env.CENSUS_ID_CITY and keeps that value.
	 */
	private String selcetAddrId;// 选择的地区id
	private String censusCity;
	
	/**
	 * Assigned only inside delayedShowInput's runnable, so hideSoft does nothing until that has
	 * run once.
	 */
	private InputMethodManager im;
	/**
	 * Shows the validation toasts and the "submitting" dialog that the response handlers close.
	 */
	private PolicyService ps;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy_supplement_activity);
		inflater = getLayoutInflater();
		initView();
		CountUtils.incCounterAsyn(Config.POLICY_SUPPLY);
	}

	private void initView() {
		// Runs first so the adapter, list and popup exist before any click can reach
		// showPopupWindow.
		initPopupWindow();
		intent = getIntent();
		// setTopCenterText and setProvinceCityDistrictAction read this bundle directly, so the
		// starting intent must carry extras.
		bundle = intent.getExtras();
		head = (RelativeLayout) findViewById(R.id.policy_supplement_time_head);
		// The banner is added before the title and side buttons are looked up, because they live
		// inside it.
		head.addView(inflater.inflate(R.layout.app_top_banner, null));
		setTopCenterText();
		supplement_unit_name =  (EditText) findViewById(R.id.supplement_unit_name);
		setProvinceCityDistrictAction();
		detail_adress = (EditText) findViewById(R.id.detail_adress);
		phone = (EditText) findViewById(R.id.phone);
		setTopRightLayout();// 右侧
		setTopLeftLayout();// 左侧
		censusCity = LocationUtil.getCensusCity(SupplementActivity.this);
		ps = new PolicyService(this);
	}
	/**
	 * 延迟三百毫秒弹出输入键盘
	 */
	private void delayedShowInput() {
		// The Handler is created on the main thread and the runnable fires 300 ms later; onResume
		// calls this on every resume.
		new Handler().postDelayed(new Runnable() {  
		     public void run() {
		    	 supplement_unit_name.requestFocus();
		    	 im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	 im.showSoftInput(supplement_unit_name, InputMethodManager.SHOW_IMPLICIT);
		     }
		 }, 300);
	}

	/**
	 * 
	 * 描述：规范所在省市区的显示
	 * 
	 */
	private void setProvinceCityDistrictAction() {
		String censusAddr;//所在省份：如“北京市北京”
		
		address = bundle.getString("address");//如“北京市北京”则不需要再加上一次
		supplement_province_city_district = (TextView)findViewById(R.id.supplement_province_city_district);
		censusAddr = LocationUtil.getCensusAddr(SupplementActivity.this);
		// An empty or missing census address leaves the row blank until a district is picked.
		if(censusAddr != null && !censusAddr.equals("")){
			supplement_province_city_district.setText(censusAddr);
		}else{
			supplement_province_city_district.setText("");
		}
		supplement_province_city_district_layout = (RelativeLayout) findViewById(R.id.supplement_province_city_district_layout);
		supplement_province_city_district_layout.setOnClickListener(this);
				
	}
	
	/**
	 * 
	 * 描述：根据从上一页面传来的标题参数设置标题
	 * 
	 */
	private void setTopCenterText() {
		titleText = bundle.getString("title");
		title = (TextView) findViewById(R.id.app_top_banner_centre_text);
		if (titleText != null && title != null) {
			title.setText(titleText);
		}
	}
	
	/**
	 * 
	 * 描述：设置左侧布局
	 * 
	 */
	private void setTopLeftLayout() {
		head_left = (FrameLayout) head.findViewById(R.id.app_top_banner_left_layout);
		head_left.setOnClickListener(this);
	}

	/**
	 * 
	 * 描述：设置右侧布局
	 * 
	 */
	private void setTopRightLayout() {
		head_right = (FrameLayout) head.findViewById(R.id.app_top_banner_right_layout);
		// The right side becomes the submit button; its clicks reach onClick, which compares the
		// view with head_right.
		head_right.setBackgroundResource(R.drawable.app_top_click_focuse_bg);
		head_right.setOnClickListener(this);
		head_right.setClickable(true);
		right_text = (TextView) head_right.findViewById(R.id.app_top_banner_right_text);
		right_text.setText("提交领奖");
	}

	/**
	 * 
	 * <p>
	 * 描述：初始化PopupWindow
	 * </p>
	 * 
	 */
	private void initPopupWindow() {
		popupWindowDate = new ArrayList<Location>();
		// The adapter must exist before getPopupWindow, which binds it to the list; items added to
		// popupWindowDate later appear after notifyDataSetChanged.
		adapter = new LocationAdapter(this, popupWindowDate, false);
		popWindow = getPopupWindow(this, Env.screenWidth - DisplayUtils.convertDIP2PX(this, 20),Env.screenHeight);
	}

	@Override
	public void onClick(View v) {

		// location_layout is the popup's backdrop, so a tap outside the list closes it.
		if (v.getId() == R.id.location_layout) {
			if (popWindow != null && popWindow.isShowing()) {
				popWindow.dismiss();
			}
		}
		//返回
		if (v.equals(head_left)) {
			onBackPressed();
		}
		//提交领奖
		if (v.equals(head_right)) {
			// Checks run in order: unit name, address, phone, then phone length; the first failure
			// shows a 1000 ms toast and stops the submit.
			if(supplement_unit_name.getText().toString() == null ||supplement_unit_name.getText().toString().equals("")){
				ps.showToastDialog(R.drawable.app_toast_failure, "请输入单位名称", false, 1000, SupplementActivity.this);
				return;
			}
			if(detail_adress.getText().toString() == null ||detail_adress.getText().toString().equals("")){
				ps.showToastDialog(R.drawable.app_toast_failure, "请输入详细地址", false, 1000, SupplementActivity.this);
				return;
			}
			if(phone.getText().toString() == null ||phone.getText().toString().equals("")){
				ps.showToastDialog(R.drawable.app_toast_failure, "请输入电话", false, 1000, SupplementActivity.this);
				return;
			}
			
			// Only the character count is tested: "12345678" (8) passes and "1234567" (7) fails.
			int phoneNumLength = phone.getText().toString().length();
			if(phoneNumLength < 8 || phoneNumLength > 11){
				ps.showToastDialog(R.drawable.app_toast_failure, "亲，请输入8-11位数字!", false, 1000, SupplementActivity.this);
				return;
			}
			
			// 判断是否登录，如果未登录跳转到登录页面
			boolean isLogin = AccountUtils
					.isLogin(getApplicationContext());

			if (isLogin == true) {
				//进正在提交的对话框
				ps.showToastDialog(null, "正在提交", true, null, SupplementActivity.this);
			    //点击提交领奖，让手机的输入键盘收起
				hideSoft();

				String id = "";// 单位ID
				AccountUtils.getUserId(getApplicationContext());
				String areaId;// 区域ID

				// With no district picked, the census city id is sent as the area.
				if (selcetAddrId == null || selcetAddrId.equals("")) {
					selcetAddrId = Env.CENSUS_ID_CITY;
				}
				areaId = selcetAddrId;
				String name = supplement_unit_name.getText().toString();

				String address = detail_adress.getText().toString();

				String tel = phone.getText().toString();

				// The constructor takes id, areaId, address, tel, name in that order;
				// createUnitJson reads them back by getter.
				Units units = new Units(id, areaId, address, tel, name);
				createUnitJson(units);
				
			    //统计提交奖项点击量
				CountUtils.incCounterAsyn(Config.POLICY_AWARD);
				
			} else {
				// Nothing is sent; after logging in the user comes back to the same form and must
				// press submit again.
				hideSoft();
				// 跳转到登录页面
				IntentUtils.startActivity(this, LoginActivity.class,
						null);
			}
		}
		if(v.equals(supplement_province_city_district_layout)){
			Log.i("msg", "正在弹出popupWindow");
			//显示地址列表时，手机可能会显示输入框，所以应该收起
			hideSoft();
			
			showPopupWindow(v, CENSUS);
		}
	}
	
	/**
	 * 
	 * 描述：创建单位json，等待post给服务器
	 * @param units  用户输入的单位信息
	 */
	private void createUnitJson(Units units){
		// If units is null the previous array is posted again; if a put throws, the fresh array
		// stays empty and postData sends nothing.
		if (units != null) {
			try {
				array =new JSONArray();
				JSONObject obj = new JSONObject();
				obj.put("id", units.getId());
				obj.put("areaId", units.getAreaId());
				obj.put("address", units.getAddress());
				obj.put("name", units.getName());
				obj.put("tel", units.getTel());
				array.put(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		postData();
	}
	
	/**
	 * 
	 * @描述：提交个人信息
	 * 
	 */
	private void postData() {
		// An empty or missing array means no request is made.
		if (array!=null && array.length() > 0) {

			final AsyncHttpClient client = AsyncHttpClient
					.getHttpClientInstance();
			RequestParams params = new RequestParams();
			// The account id is read again here, and type is always "1".
			params.put("accountId",
					AccountUtils.getUserId(getApplicationContext()));
			params.put("type", "1");
			params.put("units", array.toString());
			String url = Config.getUrl("policy-certificate-address");
			Log.i("url", array.toString());

			client.post(url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int code, String data) {
							super.onSuccess(code, data);

							// The status code is not checked; the body alone decides success in
							// commitSuccess.
							commitSuccess(data);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}

						@Override
						public void onFailure(Throwable error) {
							// A transport failure closes the dialog before the toast, so the form
							// can be used again.
							ps.closeDialog();
							ToastUtils
									.show(getApplicationContext(),
											R.drawable.app_toast_failure,
											"亲!提交出错啦");
						}

					});

		}
	}

	/**
	 * 
	 * <p>
	 * 描述：popupwindow生成地址选择菜单
	 * </p>
	 * 
	 * @param context
	 * @param width
	 * @param height
	 * @return
	 */
	private PopupWindow getPopupWindow(Context context, int width, int height) {
		// A null context yields a null menu, which makes showPopupWindow do nothing.
		PopupWindow menu = null;
		if (context != null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v;
			v = inflater.inflate(R.layout.location_pop_layout, null);
			// MATCH_PARENT width and height make the popup cover the window.
			// Tapping location_layout outside the list dismisses it through onClick.
			menu = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

			v.findViewById(R.id.location_layout).setOnClickListener(this);

			popLayout = (FrameLayout) v.findViewById(R.id.location_pop_layout);

			// getPopupWindow is called once from initPopupWindow, so these lookups bind the list
			// and load view of that single popup.
			if (popupWindowList == null) {
				popupWindowList = (ListView) v.findViewById(R.id.location_pop_listview);
				popupWindowList.setOnItemClickListener(this);
				popupWindowList.setAdapter(adapter);
			}
			if (loadView == null) {
				loadView = (LoadView) v.findViewById(R.id.location_pop_loadview);
			}
			// The popup is given a background drawable, which older Android versions need before a
			// PopupWindow handles the Back key and outside touches.
			menu.setBackgroundDrawable(new BitmapDrawable());
			menu.setFocusable(true);
			menu.setTouchable(true);
			// Outside touches are off; because the popup fills the window, dismissal goes through
			// location_layout or onItemClick.
			menu.setOutsideTouchable(false);
		}
		return menu;
	}

	/**
	 * 
	 * @描述：post成功后返回的数据分析，并弹出dialog
	 * 
	 */
	private void commitSuccess(String data) {
		Log.i("msg", "成功返回的内容：" + data);
		
		// Only a body that starts with "{" is parsed. Any other body, like one that fails to parse,
		// ends the submitting dialog with the failure message.
		if(data.startsWith("{")){
			try {
				JSONObject json = new JSONObject(data);
				// optString returns "" for a missing key, so only an explicit "0" counts as
				// failure; {"result":"1"} or a reply with no result both take the success path.
				String  result = json.optString("result");
				String msg = json.optString("msg");
				//如果result 为0 ，表示提交失败
				if(result.equals("0")){
					if(ps != null){
						ps.showToastDialog(R.drawable.app_toast_failure, msg, false, 1000, SupplementActivity.this);
					}

				}else{
					//如果提交成功，跳转到完善个人信息页面
					if(ps != null)	ps.closeDialog();
					
					//取出返回的feedbackids，传给下一张页面
					String feedbackids = json.optString("feedbackids");
					
					String uid = AccountUtils.getUserId(getApplicationContext());
					// The base URL is followed directly by "accountId=", so it must already end in
					// "?" or "&"; uid "42" and feedbackids "7,8" append
					// "accountId=42&feedbackids=7,8", with values not URL-encoded.
					String completeUrl = Config.getUrl("policy-complete") + "accountId=" + uid +"&feedbackids="+ feedbackids;
					
					Bundle bundle = new Bundle();
					bundle.putString("url", completeUrl);
					
					bundle.putString("title", "完善个人信息");
					//这里必须把键盘清除掉
					if(im != null){
						hideSoft();
					}
					ps.closeDialog();
					IntentUtils.startActivity(this, CompleteActivity.class, bundle);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A parse error gets the same failure toast as a body that does not start with
				// "{".
				ps.showToastDialog(R.drawable.app_toast_failure, "亲!提交出错啦", false, 1000, SupplementActivity.this);
			}
		}else{
			ps.showToastDialog(R.drawable.app_toast_failure, "亲!提交出错啦", false, 1000, SupplementActivity.this);
		}
	}

	/**
	 * 显示或收起地址选择菜单
	 * 
	 * @param location 菜单依附的控件
	 * @param clickTemp 点击的标记
	 */
	private void showPopupWindow(View location, String clickTemp) {
		if (clickTemp != null && !"".equals(clickTemp)) {
			click = clickTemp;
		}
		if (location != null && popWindow != null) {
			// 已经弹出的popwindow，点击收起
			if (popWindow.isShowing()) {
				popWindow.dismiss();
			} else {
				// 调整显示popwindow的位置
				int[] locationInts = new int[2];
				location.getLocationOnScreen(locationInts);
				int y = locationInts[1];
				int h = location.getHeight();
				// Fits the list below the tapped row: on a 1920 px screen, a row at y=400 with
				// height 100 gives 1920-400-100-20 = 1400 px, starting at topMargin 500.
				int heightTemp = Env.screenHeight - y - h - 20;

				// 调整popwindow框
				if (popLayout != null) {
					popParams = new RelativeLayout.LayoutParams(
							Env.screenWidth - 20, heightTemp);
					popParams.topMargin = y + h;
					popParams.bottomMargin = 20;
					popParams.leftMargin = DisplayUtils.convertDIP2PX(
							getApplicationContext(), 10);
					popParams.rightMargin = popParams.leftMargin;
					popLayout.setLayoutParams(popParams);
					// The new layout params are applied before showing, so the panel opens at its
					// new size.
					popWindow.update();
				}

				// 修改popwindow显示的位置
				popWindow.showAtLocation(location, Gravity.CENTER, 0, 0);
				// 第一次弹出popwindow的时候加载数据
				if (isShow == false) {
					isShow = true;
					initAllList(LocationUtil
							.getCensusCity(getApplicationContext()));
				}
			}
		}
	}

	/**
	 * 覆盖返回事件
	 */
	@Override
	public void onBackPressed() {
		//如果退出这个页面，必须把键盘清除掉
		hideSoft();//把键盘消除掉
		
		// Also reached from the header's left button through onClick.
		super.onBackPressed();
		// 重置全国定位数据
		isShow = false;
		// Empties the list that the adapter shows, along with the isShow reset.
		popupWindowDate.clear();
	}
	/**
	 * 隐藏键盘
	 */
	private void hideSoft() {
		//这里必须把键盘清除掉
		if (im != null) {
			// Any view's window token reaches the keyboard; the unit-name field is the one focused
			// in delayedShowInput.
			im.hideSoftInputFromWindow(supplement_unit_name.getWindowToken(), 0);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Mofang pause and resume are paired; onResume labels the page "我来补充".
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard is raised again after every resume, such as on returning from
		// LoginActivity.
		delayedShowInput();
		Mofang.onResume(this, "我来补充");
		Log.i("dev_user", "我来补充");
	}

	/**
	 * 显示加载内容
	 */
	public void displayLocationData() {
		// A non-empty adapter hides the progress view and scrolls to the top; an empty one shows
		// the no-data state.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			if (adapter.getCount() > 0) {
				setLoadVew(false, false, true);
				// 刷新列表显示
				setListDisplayFirst();
			} else {
				setLoadVew(false, true, true);
			}
		}
	}

	/**
	 * 
	 * <p>
	 * 描述：设置列表显示位置
	 * </p>
	 * 
	 */
	private void setListDisplayFirst() {
		if (popupWindowList != null && popupWindowDate != null && !popupWindowDate.isEmpty()) {
			// Focus is taken from touch first so setSelection(0) scrolls the list to its first
			// row.
			popupWindowList.requestFocusFromTouch();
			popupWindowList.setSelection(0);
		}
	}

	// 是否已加载过地址列表
	private boolean isShow = false;

	/**
	 * item事件，选择位置
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (parent.equals(popupWindowList)) {
			// The item is looked up by the row id cast to int, not by position.
			Location location = (Location) adapter.getItem((int) id);
			selceAddrName = location.getName();
			selcetAddrId = location.getId();
			String cityOfCensusPro = LocationUtil.getCensusPro(SupplementActivity.this);//示例：上海市
			String cityOfCensus = LocationUtil.getCensusCity(SupplementActivity.this);//示例：上海
			
			// Equal province and city names, such as "北京" and "北京", give "北京"; different ones,
			// such as "广东省" and "广州", give "广东省广州", and the picked district name is then appended.
			if(cityOfCensusPro.equals(cityOfCensus)){
				address = cityOfCensus;
			}else{
				address = cityOfCensusPro+cityOfCensus;
			}
			
			supplement_province_city_district.setText(address + selceAddrName);
			popWindow.dismiss();
		}
	}

	/**
	 * 加载全部信息
	 */
	private void initAllList(final String cityName) {
		// The first call loads in the background; later calls show what is already loaded, or the
		// progress view while the load is still running.
		if (startAllList == false) {
			setLoadVew(true, false, true);
			startAllList = true;
			// 开启子线程，执行处理数据
			new AsyncTask<Void, Void, ArrayList<Location>>() {
				@Override
				protected ArrayList<Location> doInBackground(Void... params) {
					// A null read leaves the result null, so onPostExecute adds nothing.
					String locationJson = ZipUtil.readAreaIdsFile(
							SupplementActivity.this,
							"areaids.config");
					if (locationJson != null) {
						try {
							JSONObject json = new JSONObject(locationJson);
							LocationService locationService = new LocationService();
							ArrayList<Location> list = locationService
									.getChildrenLocationListByCityName(json,
											cityName);
							if (list != null) {
								return list;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(ArrayList<Location> result) {
					// A null result leaves the progress view up, and since startAllList stays true
					// no new load starts.
					if (result != null) {
						// Adds to the list the adapter already holds, then displayLocationData
						// notifies it.
						popupWindowDate.addAll(result);
						displayLocationData();
					}
				}
			}.execute();
		} else {
			if (!popupWindowDate.isEmpty()) {
				setLoadVew(false, false, true);
				displayLocationData();
			} else {
				setLoadVew(true, false, true);
			}
		}
	}

	/**
	 * 设置LoadView加载动画
	 */
	private void setLoadVew(boolean progress, boolean nodata, boolean listview) {
		if (loadView != null) {
			loadView.setVisible(progress, false, nodata);
		}
		if (popupWindowList != null) {
			// Every caller passes true, so the list is always made visible.
			if (listview == true) {
				popupWindowList.setVisibility(View.VISIBLE);
			} else {
				popupWindowList.setVisibility(View.GONE);
			}
		}
	}
	
}
