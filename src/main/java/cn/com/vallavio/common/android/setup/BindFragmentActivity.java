/*
 * Lets the user bind or unbind two sharing platforms, known to the MFSns library as platform 1
 * (labelled Sina) and platform 3 (labelled Tencent). Each button's label and background come from
 * MFSnsUtil.isAuthorized, at start and again after every successful bind or unbind. A tap checks
 * authorization again and either starts an SSO login, whose result returns through
 * onActivityResult to the stored login object, or opens a confirm dialog that logs out. Each
 * successful operation sets one of the RESULT_ codes for the calling activity, and a later
 * operation overwrites the earlier code.
 */
package cn.com.vallavio.common.android.setup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseFragmentActivity;
import cn.com.vallavio.common.android.common.utils.AsynToPlatformUtil;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.vallavio.common.android.policy.listener.MyMethod;
import cn.com.vallavio.common.android.policy.service.PolicyService;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

/**
 * 绑定平台Activity
 * 
 */
public class BindFragmentActivity extends BaseFragmentActivity {
	//绑定新浪微博
	public static final int RESULT_BIND_SINA = 4;
	//解绑新浪微博
	public static final int RESULT_UNBIND_SINA = 5;
	//绑定腾讯微博
	public static final int RESULT_BIND_TENCENT = 6;
	//解绑腾讯微博
	public static final int RESULT_UNBIND_TENCENT = 7;

	private RelativeLayout head;
	private LayoutInflater inflater;
	private FrameLayout frameLayout_left;
	private TextView textView_title;
	private TextView textView_sina;
	private TextView textView_tencent;

	/**
	 * The login started by bindSina or bindTencent is kept here so onActivityResult can pass the
	 * returned intent to it. tencentSsoLogin is also used on unbind to call its own loginout.
	 */
	private MFSnsSSOLogin sinaSsoLogin;
	private MFSnsSSOLogin tencentSsoLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting_bind);

		// init view
		initView();
		initSinaState();
		initTencentState();
	}

	/**
	 * 判断腾讯微博是否已绑定
	 */
	private void initTencentState() {
		// A bound account shows the unbind label on the pressed background, so the label names the
		// action a tap will take. The click handler decides again from isAuthorized, not from this
		// label.
		Boolean isBind = MFSnsUtil.isAuthorized(this, 3);
		Log.i("BindState", "isBind = "+isBind);
		if (isBind) {
			textView_tencent.setText(R.string.app_setting_account_unbind);
			textView_tencent.setBackgroundResource(R.drawable.app_small_btn_press);
		} else {
			textView_tencent.setText(R.string.app_setting_account_bind);
			textView_tencent.setBackgroundResource(R.drawable.app_small_btn_default);
		}
	}

	/** 判断新浪微博是否已绑定 */
	private void initSinaState() {
		// Same mapping as initTencentState, for platform 1.
		Boolean isBind = MFSnsUtil.isAuthorized(this, 1);
		if (isBind) {
			textView_sina.setText(R.string.app_setting_account_unbind);
			textView_sina.setBackgroundResource(R.drawable.app_small_btn_press);
		} else {
			textView_sina.setText(R.string.app_setting_account_bind);
			textView_sina.setBackgroundResource(R.drawable.app_small_btn_default);
		}
	}

	private void initView() {
		inflater = LayoutInflater.from(this);
		head = (RelativeLayout) findViewById(R.id.app_bind_head);
		// The shared top banner is inflated with no parent and added to the head container, so its
		// left area and title are looked up under head rather than under the whole activity.
		head.addView(inflater.inflate(R.layout.app_top_banner, null));
		frameLayout_left = (FrameLayout) head
				.findViewById(R.id.app_top_banner_left_layout);
		frameLayout_left.setClickable(true);
		textView_title = (TextView) head
				.findViewById(R.id.app_top_banner_centre_text);
		textView_title
				.setText(getResources().getString(R.string.app_setting_bind));
		textView_sina = (TextView) findViewById(R.id.textView_sina_bind);
		textView_tencent = (TextView) findViewById(R.id.textView_tencent_bind);
		frameLayout_left.setOnClickListener(clickListener);
		textView_sina.setOnClickListener(clickListener);
		textView_tencent.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.app_top_banner_left_layout) {
				back();
			} else if (id == R.id.textView_sina_bind) {
				// Authorization is read again at tap time, so a state that changed since the label
				// was drawn still picks the right branch.
				Boolean isBind = MFSnsUtil.isAuthorized(BindFragmentActivity.this, 1);
				if (isBind)
					logout(R.id.textView_sina_bind);
				else
					bindSina();
			} else if (id == R.id.textView_tencent_bind) {
				Boolean isBind1 = MFSnsUtil.isAuthorized(BindFragmentActivity.this, 3);
				if (isBind1)
					logout(R.id.textView_tencent_bind);
				else
					bindTencent();
			}
		}
	};

	private void back() {
		onBackPressed();
	}

	private void bindSina() {
		MFSnsAuthListener sinaAuthListener = new MFSnsAuthListener() {
			@Override
			public void onSucceeded(Context context, MFSnsUser user) {
				// Platform 1 is marked as selected for syncing, then the result code is set and
				// the button redrawn. Only onSucceeded is overridden, so nothing here reacts to a
				// failed or cancelled login.
				AsynToPlatformUtil.savePlatformSelected(BindFragmentActivity.this, 1, true);
				ToastUtils
						.show(BindFragmentActivity.this, "登录成功，已绑定分享到新浪微博");
				Intent data = new Intent();
				setResult(BindFragmentActivity.RESULT_BIND_SINA, data);
				initSinaState();
			}
		};

		sinaSsoLogin = new MFSnsSSOLogin();
		// 第一个参数是当前的Activity, 第二个参数是对应的平台, 第三个参数是授权回调
		sinaSsoLogin.SSOLogin(this, 1, sinaAuthListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 在这里APP再次需要判断一下对应的ssoLogin的变量， 这里需要根据平台不同来区分MFSnsSSOLogin实例
		if (sinaSsoLogin != null) {
			// bindTencent clears the Sina field, so the result goes to the login started last.
			sinaSsoLogin.onActivityResult(requestCode, resultCode, data);
		} else if (tencentSsoLogin != null) {
			// Reached only when no Sina login is held. If neither login was started, the result is
			// handled only by the superclass.
			tencentSsoLogin.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void bindTencent() {
		MFSnsAuthListener authListener = new MFSnsAuthListener() {

			@Override
			public void onSucceeded(Context context, MFSnsUser user) {
				// The switch is written in two places: the "to_tencent" preferences and the comment
				// sync selection under platform 3.
				savePlatformSelected("on");
				AsynToPlatformUtil.savePlatformSelected(BindFragmentActivity.this, 3, true);
				ToastUtils.show(BindFragmentActivity.this, "登录成功，已绑定分享到腾讯微博");
				setResult(BindFragmentActivity.RESULT_BIND_TENCENT, new Intent());
				initTencentState();
			}
		};
		// 初始化sso login
		sinaSsoLogin = null;
		tencentSsoLogin = new MFSnsSSOLogin();
		// 登录
		tencentSsoLogin.SSOLogin(this, 3, authListener);
	}
	
	/**
	 * Writes the switch into the private "to_tencent" preferences. commit writes synchronously on
	 * the calling thread, and bindTencent passes "on".
	 */
	private void savePlatformSelected(String onOrOff){
		SharedPreferences sharedPreferences = getSharedPreferences(
				"to_tencent", Context.MODE_PRIVATE);
		SharedPreferences.Editor edtor = sharedPreferences.edit();
		// 保存腾讯微博的分享开关状态
		edtor.putString("to_tencent_state", onOrOff);
		edtor.commit();
	}
	
		
	/**
	 * viewId must be one of the two button ids and selects which platform is logged out on
	 * confirm. Any other id makes confirm do nothing. The dialog is only shown while the activity
	 * is not finishing.
	 */
	private void logout(final int viewId){
		if(this!=null && !this.isFinishing()){
			// Confirming runs startMethod. Cancelling runs the empty cancleMethod, so the binding
			// stays unchanged.
			PolicyService ps = new PolicyService();
			ps.simpleDialog("请选择操作", new MyMethod() {

				@Override
				public void startMethod() {
					if(viewId == R.id.textView_sina_bind){
						if (MFSnsUtil.loginOut(BindFragmentActivity.this, 1)) {
							ToastUtils.show(BindFragmentActivity.this, "注销成功");
							Intent data = new Intent();
							setResult(BindFragmentActivity.RESULT_UNBIND_SINA, data);
							initSinaState();
						} else
							ToastUtils.show(BindFragmentActivity.this, "抱歉,注销失败!");
					}else if (viewId == R.id.textView_tencent_bind) {
						// Unbinding Tencent needs loginOut to succeed for platform 3 and then
						// platform 2. && skips platform 2 if platform 3 fails, and either failure
						// shows the failure toast without changing the result code or the label.
						if (MFSnsUtil.loginOut(BindFragmentActivity.this, 3)
								&& MFSnsUtil.loginOut(BindFragmentActivity.this, 2)) {
							// tencentSsoLogin is null unless a Tencent bind was started in this
							// activity instance, so the SSO object's own loginout runs only after
							// such a bind.
							if (tencentSsoLogin != null) {
								tencentSsoLogin.loginout(BindFragmentActivity.this);
							}
							ToastUtils.show(BindFragmentActivity.this, "注销成功");
							Intent data = new Intent();
							setResult(BindFragmentActivity.RESULT_UNBIND_TENCENT, data);
							initTencentState();
						}
						else
							ToastUtils.show(BindFragmentActivity.this, "抱歉,注销失败!");
					}
				}

				@Override
				public void cancleMethod() {
				}
				
			}, this, "注销", "取消");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "绑定分享平台");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the Mofang.onResume call, so page tracking is opened and closed once per
		// visit.
		Mofang.onPause(this);
	}
	
}
