/*
 * Lets a logged-in user pick a date on a three-wheel picker and post it, with the user id and the
 * city id from Env, to a policy endpoint; a reply that passes the checks opens CompleteActivity
 * with a follow-up URL. onCreate inflates the layout and builds the PolicyService before initView
 * reads the intent extras, fills the banner and prompt text, and wires up the picker. All clicks
 * go through one onClick: the popup row toggles the picker, ok and cancel hide it, and back closes
 * a showing picker before leaving. While the picker is shown, the grey mask is darkened and the
 * submit button is disabled; hiding the picker undoes both once its fade-out ends.
 */
package cn.com.vallavio.common.android.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.PolicyUtils;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.vallavio.common.android.policy.service.PolicyService;
import cn.com.vallavio.common.android.policy.wheel.AbWheelUtil;
import cn.com.vallavio.common.android.policy.wheel.WheelView;
import cn.com.vallavio.common.android.setup.LoginActivity;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.RequestParams;

import com.velrelin.android.basic.Mofang;

import java.util.Calendar;

import org.json.JSONObject;

public class ProvideTimeActivity extends BaseMultiImgActivity implements
		View.OnClickListener {
	private LayoutInflater inflater;
	private FrameLayout head_left;
	private TextView app_top_banner_centre_text;
	private Intent intent;
	private Bundle bundle;
	private String titleText;
	private TextView right_text;
	private Button extract_award;
	private String noImpTitle;
	private TextView provide_time_text;
	/**
	 * Holds the inflated wheel layout; its visibility is what showWheelView and onBackPressed test
	 * to decide between showing and hiding.
	 */
	private LinearLayout mDateView;
	// 灰色遮罩的LinearLayout
	private LinearLayout lv_wheel_fream;
	private TextView disclose_time;
	/**
	 * Clickable row that toggles the date picker open or closed.
	 */
	private LinearLayout lv_popup_wheel;
	private PolicyService ps;
	// 身体的部分
	private LinearLayout body_main;
	private RelativeLayout rl_policy_time;
	private View mainView;
	private LinearLayout head;
	private Button okBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		mainView = inflater.inflate(R.layout.policy_disclose_time_activity,
				null);
		setContentView(mainView);
		// onClick and the network callbacks show and close their progress and result dialogs
		// through this service.
		ps = new PolicyService(this);
		initView();
	}

	private void initView() {
		intent = this.getIntent();
		bundle = intent.getExtras();
		if (bundle != null) {
			titleText = bundle.getString("title");
		}
		// Must run after the extras are read just above, because it reads noImpTitle from the same
		// bundle.
		setProvideTimeText();
		disclose_time = (TextView) findViewById(R.id.disclose_time);
		disclose_time.setInputType(InputType.TYPE_CLASS_PHONE);
		lv_popup_wheel = (LinearLayout) findViewById(R.id.lv_popup_wheel);
		lv_popup_wheel.setOnClickListener(this);
		extract_award = (Button) findViewById(R.id.extract_award);
		extract_award.setOnClickListener(this);

		// 顶部的标题
		head = (LinearLayout) findViewById(R.id.head);
		// 灰色地区的
		lv_wheel_fream = (LinearLayout) findViewById(R.id.lv_fream_wheel);
		// The mask starts fully transparent; showWheel raises it to 200 once the fade-in ends, and
		// hideWheel sets it back to 0.
		lv_wheel_fream.getBackground().setAlpha(0);// 0~255透明度值
		//身体的部分
		body_main = (LinearLayout) findViewById(R.id.disclose_time_body_main);
		// Uses titleText read above and the head view found just before.
		setTopBannerLayout();
		// Needs disclose_time to be found first, since the picker writes the chosen date into it.
		initWeelView();
	}

	private void setProvideTimeText() {
		if (bundle != null) {
			noImpTitle = bundle.getString("noImpTitle");
		}
		if (noImpTitle != null) {
			// Keeps the text before the last "尚" as the area name, so "X尚未实施" gives "X". The title
			// must contain "尚": otherwise lastIndexOf returns -1 and substring(0, -1) throws.
			String areaName = noImpTitle.substring(0, noImpTitle
					.lastIndexOf("尚"));
			provide_time_text = (TextView) findViewById(R.id.provide_time_text);
			provide_time_text.setText(areaName + "暂未实施单独二胎政策，尚无实施时间。"
					+ "爆料政策实施时间，赢取丰厚奖品");
		}
	}

	/**
	 * 初始化滚动时间
	 */
	private void initWeelView() {
		// With TYPE_NULL the field is not editable text, so the date can only come from the
		// wheels.
		disclose_time.setInputType(InputType.TYPE_NULL);
		mDateView = (LinearLayout) findViewById(R.id.disclose_wheel);
		// Nearly opaque, at 245 of 255.
		mDateView.getBackground().setAlpha(245);// 透明度
		// 加载滚轮布局
		mDateView.addView(getLayoutInflater()
				.inflate(R.layout.policy_wheel, null));
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		final WheelView mWheelViewY = (WheelView) mDateView
				.findViewById(R.id.wheelView1);
		final WheelView mWheelViewM = (WheelView) mDateView
				.findViewById(R.id.wheelView2);
		final WheelView mWheelViewD = (WheelView) mDateView
				.findViewById(R.id.wheelView3);
		// 初始化取消确定按钮
		okBtn = (Button) mDateView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) mDateView.findViewById(R.id.cancelBtn);

		mWheelViewY.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_center_bg));
		mWheelViewY.setDrawCenterRect(true);

		mWheelViewM.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_center_bg));
		mWheelViewM.setDrawCenterRect(true);

		mWheelViewD.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_center_bg));
		mWheelViewD.setDrawCenterRect(true);

		// 初始化滚轮时间
		AbWheelUtil.initWheelDatePicker(ProvideTimeActivity.this,
				disclose_time, mWheelViewY, mWheelViewM, mWheelViewD, okBtn,
				cancelBtn, 2014, 1, 1, 2013, 5, false);

		// 初始化按钮
		okBtn.setOnClickListener(this);
		// cancelBtn is kept only in this local, so onClick recognises it by its view id rather
		// than by reference.
		cancelBtn.setOnClickListener(this);
		im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(disclose_time.getWindowToken(), 0);
		// Puts the year wheel on its first item.
		mWheelViewY.setCurrentItem(0);
	}

	private void setTopBannerLayout() {
		head.addView(inflater.inflate(R.layout.app_top_banner, null));
		app_top_banner_centre_text = (TextView) head
				.findViewById(R.id.app_top_banner_centre_text);
		head_left = (FrameLayout) head
				.findViewById(R.id.app_top_banner_left_layout);
		// Makes the banner's left area produce clicks, which onClick treats as back.
		head_left.setClickable(true);
		head_left.setOnClickListener(this);

		if (titleText != null) {
			app_top_banner_centre_text.setText(titleText);
		}
	}

	public void onClick(View view) {
		// Each branch matches the clicked view by reference against views stored in fields, except
		// cancel, which is matched by id.
		if (view.equals(head_left)) {
			this.onBackPressed();
		} else if (view.equals(extract_award)) {
			// The progress dialog is shown before the login check, so each branch below has to
			// close or replace it.
			ps.showToastDialog(null, "正在提交....", true, null, this);
			// Counted on every submit tap, whether or not the user is logged in.
			CountUtils.incCounterAsyn(Config.POLICY_AWARD);
			boolean isLogin = AccountUtils.isLogin(this);
			if (isLogin) {
				// Posts whatever text the picker last wrote into the field, unchanged.
				String date = disclose_time.getText().toString();
				postData(date);
			} else {
				// After 1000 ms the dialog closes, a failure toast appears and the login screen
				// opens; this activity stays on the stack.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ps.closeDialog();
						ToastUtils.show(getApplicationContext(),
								R.drawable.app_toast_failure, "您还没有登录");
						LoginActivity.startLogingActivity(
								ProvideTimeActivity.this, LoginActivity.class,
								null);

					}
				}, 1000);
			}
		} else if (view.equals(lv_popup_wheel)) {
			showWheelView();
		} else if (view.equals(okBtn) || view.getId() == R.id.cancelBtn) {
			hideWheel();
		}
	}

	private void showWheelView() {
		// isShown also needs every ancestor to be visible, not just mDateView itself.
		if (mDateView.isShown()) {
			hideWheel();
		} else {
			showWheel();
		}
	}

	// 显示滚轮
	private void showWheel() {
		// 淡入动画，结束后加深遮罩并禁用提交按钮
		Animation fadeIn = AnimationUtils.loadAnimation(ProvideTimeActivity.this,
				R.anim.centre_fade_in);
		mDateView.startAnimation(fadeIn);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Darkens the mask and blocks submitting only after the fade-in finishes, so a
				// date cannot be sent while it is being picked.
				lv_wheel_fream.getBackground().setAlpha(200);// 0~255透明度值
				disabledButton();
			}
		});
		// 显示滚轮
		mDateView.setVisibility(View.VISIBLE);

		Animation scaleAnim = AnimationUtils.loadAnimation(
				ProvideTimeActivity.this, R.anim.bg_scale_shrink);
		// fillAfter keeps the body at its shrunken size until hideWheel starts the magnify
		// animation.
		scaleAnim.setFillAfter(true);
		this.body_main.startAnimation(scaleAnim);

	}

	// 隐藏滚动
	private void hideWheel() {
		// The picker is hidden at once; resetting the mask and enabling submit wait for the
		// fade-out to end.
		mDateView.setVisibility(View.GONE);// 隐藏滚动

		Animation fadeOut = AnimationUtils.loadAnimation(
				ProvideTimeActivity.this, R.anim.centre_fade_out);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				lv_wheel_fream.getBackground().setAlpha(0);// 0~255透明度值
				validButton();
			}
		});
		mDateView.startAnimation(fadeOut);

		Animation scaleAnim = AnimationUtils.loadAnimation(
				ProvideTimeActivity.this, R.anim.bg_scale_magnify);
		scaleAnim.setFillAfter(true);
		this.body_main.startAnimation(scaleAnim);

	}

	private InputMethodManager im;

	@Override
	public void onBackPressed() {
		// The result code is set before either branch, so it is already in place when the activity
		// finishes, even if this press only closed the picker.
		setResult(PolicyUtils.RESULT_PROVIDE_TIME);
		if (mDateView.isShown()) {
			hideWheel();
		} else
			super.onBackPressed();
	}

	private void disabledButton() {
		extract_award.setEnabled(false);
	}

	private void validButton() {
		extract_award.setEnabled(true);
	}

	// 用户提交信息
	private void postData(String date) {
		// The client comes from getHttpClientInstance rather than being built for each request.
		AsyncHttpClient client = AsyncHttpClient.getHttpClientInstance();
		RequestParams params = new RequestParams();
		String accountId = AccountUtils.getUserId(getApplicationContext());
		params.put("accountId", accountId); // 用户ID
		params.put("areaId", Env.CENSUS_ID_CITY); // 市的ID
		params.put("date", date); // 日期
		String url = Config.getUrl("policy-alone-seconde-pregnancy");

		// onSuccess passes the raw body to commitSuccess; onFailure logs the error and replaces
		// the progress dialog with a network-error toast shown for 2000 ms.
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				commitSuccess(content);

			}

			// Only calls the superclass, with no handling of its own.
			public void onFinish() {
				super.onFinish();

			}

			public void onFailure(Throwable error) {
				super.onFailure(error);
				Log.i("msg", "获取失败" + error);
				ps.showToastDialog(R.drawable.app_toast_cancle, "网络出错", false,
						2000, ProvideTimeActivity.this);
			}
		});
	}

	/**
	 * Only delegates to the superclass.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	protected void onResume() {
		super.onResume();
		// Reports the page to Mofang and bumps the counter on every resume, so coming back from
		// the login or completion screen counts again.
		Mofang.onResume(this, "发现实施时间");// 魔方统计
		CountUtils.incCounterAsyn(Config.POLICY_TIME);
	}

	private void commitSuccess(String content) {
		Log.i("msg", "获取成功" + content);
		// Replies that do not start with "{", and parse errors below, end the submitting dialog
		// with the failure message.
		if (content.startsWith("{")) {
			try {
				JSONObject mJSONObject = new JSONObject(content);
				// optString returns an empty string when the key is missing, so a reply without
				// "result" is not equal to "0" and takes the success branch.
				String result = mJSONObject.optString("result");
				String msg = mJSONObject.optString("msg");
				if (result.equals("0")) {
					if (this.ps != null) {
						ps.showToastDialog(R.drawable.app_toast_cancle,
								"提交失败了", false, 1000, ProvideTimeActivity.this);
					}
				} else {
					// The follow-up URL is the policy-complete base with accountId and feedbackids
					// concatenated directly: base B, account 7 and feedbackids 12 give B +
					// "accountId=7&feedbackids=12".
					String feedbackids = mJSONObject.optString("feedbackids");
					String accountId = AccountUtils
							.getUserId(getApplicationContext());
					String url = Config.getUrl("policy-complete")
							+ "accountId=" + accountId + "&feedbackids="
							+ feedbackids;
					// This local Bundle hides the field of the same name; it is final so the
					// delayed Runnable can use it.
					final Bundle bundle = new Bundle();
					bundle.putString("url", url);
					bundle.putString("title", "完善个人信息");
					// After 1000 ms the progress dialog closes and CompleteActivity opens with the
					// URL and title; this activity is not finished.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							ps.closeDialog();
							IntentUtils.startActivity(ProvideTimeActivity.this,
									CompleteActivity.class, bundle);
						}
					}, 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Invalid JSON and other exceptions from the block above end with the same failure
				// toast as a "0" result.
				ps.showToastDialog(R.drawable.app_toast_cancle, "提交失败了", false, 1000, ProvideTimeActivity.this);
			}
		} else {
			ps.showToastDialog(R.drawable.app_toast_cancle, "提交失败了", false, 1000, ProvideTimeActivity.this);
		}
	}
	
	@Override
   	protected void onPause() {
   		super.onPause();
   		// Pairs with the Mofang.onResume call so the page's visit is closed when it leaves the
   		// foreground.
   		Mofang.onPause(this);//魔方统计
   	}

}
