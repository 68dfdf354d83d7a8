/*
 * Shows a sign-in screen that takes either a typed account and password or a sign-in through one
 * of two social platforms, and after success opens the activity it was asked to reach. Callers
 * start it through startLogingActivity, which packs a target class and a bundle into the intent
 * that initIntent unpacks. The password path and both platform paths all report through the one
 * loginResult callback. The shared click and isLoging fields decide which dialog that callback
 * dismisses and whether a repeated platform tap is ignored. Platform authorization screens return
 * through onActivityResult, which forwards to the current ssoLogin.
 */
package cn.com.vallavio.common.android.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseFragmentActivity;
import cn.com.vallavio.common.android.common.model.Account;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.vallavio.common.android.common.utils.SoftInputUtils;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.vallavio.common.android.policy.service.PolicyService;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

/**
 * 功能：登录
 */
public class LoginActivity extends BaseFragmentActivity {
	private FrameLayout frameLayout_left;
	private ImageView imageView_dialog;
	private TextView textView_title, textView_dialog;
	private EditText editText_account, editText_password;
	private RelativeLayout head, sina_layout, tencent_layout;
	private Button button_login;
	private String username, password;
	private View dialogView;
	private Dialog dialog;
	private LayoutInflater inflater;
	private ProgressBar progressBar_dialog;
	// 基类公共权限
	private PolicyService ps;
	/**
	 * Activity to open after a successful sign-in; stays null when the intent had no extras, and
	 * then success only closes this screen.
	 */
	private Class targetClass;
	/**
	 * Extras forwarded unchanged to targetClass on success; null means the started activity gets
	 * none.
	 */
	private Bundle bundle;
	/**
	 * Assigned only by the two authorization listeners; the already-authorized branches use a
	 * local variable of the same name instead.
	 */
	private MFSnsUser user = null;
	/**
	 * Only the Sina and Tencent buttons check this flag. It is set in login() and when a platform
	 * user goes to checkBind, and cleared in both loginResult callbacks.
	 */
	private boolean isLoging = false;
	/** 点击的类型 passport:账号登录 plate:第三方登录 */
	private String click = "";
	/**
	 * Compared with click through equals; click starts as an empty string, which matches neither
	 * type until a button sets it.
	 */
	private final String TYPE_PASSPORT = "passport";
	private final String TYPE_PLATE = "plate";

	/**
	 * Replaced by a new instance on every platform tap that needs authorization, so
	 * onActivityResult forwards only to the most recent one.
	 */
	private MFSnsSSOLogin ssoLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_login);
		ps = new PolicyService(this);
		initIntent();
		initView();

	}

	/**
	 * Reads the extras written by startLogingActivity, so the keys "class" and "bundle" must match
	 * there; with no extras both fields stay null.
	 */
	private void initIntent() {
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			targetClass = (Class) intent.getExtras().getSerializable("class");
			bundle = intent.getBundleExtra("bundle");
		}

	}

	/**
	 * Title:initView Description:初始化页面 返回类型：void
	 */
	private void initView() {
		inflater = LayoutInflater.from(this);
		// 头和按钮
		head = (RelativeLayout) this.findViewById(R.id.app_login_head);
		// The banner is inflated without a parent and added to head, so its left frame and title
		// are looked up inside head rather than from the activity root.
		head.addView(inflater
				.inflate(R.layout.app_top_banner, null));
		frameLayout_left = (FrameLayout) head
				.findViewById(R.id.app_top_banner_left_layout);
		frameLayout_left.setClickable(true);
		textView_title = (TextView) head
				.findViewById(R.id.app_top_banner_centre_text);
		textView_title.setText(this.getResources().getString(
				R.string.app_login_title));
		editText_account = (EditText) this.findViewById(R.id.editText_account);
		editText_password = (EditText) this
				.findViewById(R.id.editText_password);
		button_login = (Button) this.findViewById(R.id.button_login);
		sina_layout = (RelativeLayout) this
				.findViewById(R.id.app_login_sina_layout);
		tencent_layout = (RelativeLayout) this
				.findViewById(R.id.app_login_tencent_layout);
		// 设置监听器
		frameLayout_left.setOnClickListener(onClickListener);
		button_login.setOnClickListener(onClickListener);
		sina_layout.setOnClickListener(onClickListener);
		tencent_layout.setOnClickListener(onClickListener);

	}

	// 按钮点击事件监听
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The login button sets click before calling login() so that loginResult later knows a
			// progress dialog exists to dismiss; the platform buttons change click only when no
			// sign-in is pending.
			int v_id = v.getId();
			if (v_id == R.id.app_top_banner_left_layout) {
				// 返回
				back();
			} else if (v_id == R.id.button_login) {
				click = TYPE_PASSPORT;
				// 用户名 密码 登录
				login();
			} else if (v_id == R.id.app_login_sina_layout) { 
				// While isLoging is true this tap is ignored, so click keeps its earlier value and
				// no second checkBind starts.
				if (!isLoging) {
					click = TYPE_PLATE;
					sinaLogin();
				}
			} else if (v_id == R.id.app_login_tencent_layout) { 
				Log.i("login_debug", "isLoging = " + isLoging);				
				Log.i("login_debug", "click = " + click);
				if (!isLoging) {
					click = TYPE_PLATE;
					tencentLogin();
				}
			}
		}
	};

	/**
	 * Title:back Description: 返回 返回类型：void
	 */
	private void back() {
		// Hides the keyboard of whichever view has focus, then runs onBackPressed 300 ms later on
		// a Handler bound to the calling thread.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				onBackPressed();

			}
		}, 300L);

	}

	/**
	 * Title:login Description: 登录 返回类型：void
	 */
	private void login() {
		// Both values are trimmed, so input of spaces only counts as empty and stops here with a
		// toast before any dialog or request.
		username = editText_account.getText().toString().trim();
		password = editText_password.getText().toString().trim();
		if ("".equals(username) || "".equals(password)) {
			// 账号或密码不能为空，登录不能继续进行！
			SoftInputUtils.closedSoftInput(this);
			ToastUtils.show(this, R.drawable.app_toast_failure, "用户名或密码不能为空");
			return;
		}

		// A new dialog view and Dialog are built on every attempt and overwrite the fields;
		// loginResult acts on whichever was assigned last.
		dialogView = inflater.inflate(R.layout.app_login_dialog, null);
		progressBar_dialog = (ProgressBar) dialogView
				.findViewById(R.id.app_progressbar);
		imageView_dialog = (ImageView) dialogView
				.findViewById(R.id.login_toast_img);
		textView_dialog = (TextView) dialogView
				.findViewById(R.id.login_toast_text);

		dialog = new Dialog(this);
		// Android requires requestWindowFeature before setContentView, so this order must stay.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(dialogView);
		dialog.show();
		SoftInputUtils.closedSoftInput(this);
		// The outcome arrives later in loginResult.onSuccess or onFailure, which clear isLoging
		// again.
		AccountUtils.login(LoginActivity.this, username, password, loginResult);
		isLoging = true;
	}

	/**
	 * 功能：账号登录回调方法
	 */
	private AccountUtils.LoginResult loginResult = new AccountUtils.LoginResult() {

		// Clears isLoging, shows the success toast through ps, then starts targetClass when it is
		// set, passing bundle along.
		public void onSuccess(Account account) {
			isLoging = false;
			loginSuccess();
			InputMethodManager imm = (InputMethodManager) LoginActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// Skipping LoginActivity.class keeps a caller that names this class as its target from
			// opening a second sign-in screen.
			if (targetClass != null && targetClass != LoginActivity.class) {
				Intent intent = new Intent(LoginActivity.this, targetClass);
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				startActivity(intent);
			}
			// 账号登录
			if (click.equals(TYPE_PASSPORT)) {
				imageView_dialog.setVisibility(View.VISIBLE);
				textView_dialog.setText(getResources().getString(
						R.string.app_login_success));
				dialog.dismiss();
			}
			// After 500 ms the dialog held by ps is closed and the activity finishes with a
			// fade-out exit animation.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					ps.closeDialog();
					LoginActivity.this.finish();
					overridePendingTransition(0, R.anim.right_fade_out);
				}
			}, 500L);

		}

		// Clears isLoging so the platform buttons work again, dismisses the progress dialog only
		// on the password path, and shows errorMsg; code is not used.
		public void onFailure(int code, String errorMsg) {
			isLoging = false;
			if (click.equals(TYPE_PASSPORT)) {
				dialog.dismiss();
			}
			loginFailure(errorMsg);
			InputMethodManager imm = (InputMethodManager) LoginActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
	};

	/**
	 * Title:sinaLogin Description:新浪微博登录 返回类型：void
	 */
	private void sinaLogin() {
		/*
		 * 调用魔方用户授权操作接口，参数有Context、SSO类型 1 -- 新浪
		 * 3 -- 腾讯
		 */
		Log.i("msg", "新浪登录");
		// With a stored authorization, checkBind runs at once; if getOpenUser returns null nothing
		// happens and isLoging stays false, so the button can be tapped again.
		if (MFSnsUtil.isAuthorized(LoginActivity.this, 1)) {
			MFSnsUser user = MFSnsUtil.getOpenUser(LoginActivity.this, 1);
			if (user != null) {// 是否获取到授权的用户信息
				isLoging = true;
				// 账号类型 2 -- 新浪
				AccountUtils.checkBind(LoginActivity.this, user,
						2, loginResult);
			}
		} else {
			/**
			 * 使用接口回调的方式实现授权结果的监听
			 */
			MFSnsAuthListener authListener = new MFSnsAuthListener() {
				public void onSucceeded(Context context, MFSnsUser user) {
					LoginActivity.this.user = user;
					isLoging = true;
					AccountUtils.checkBind(LoginActivity.this, user,
							2, loginResult);
				}
			};

			// Without an authorization an SSO flow starts; its screen reports back through
			// onActivityResult, and the listener then sets isLoging and calls checkBind.
			ssoLogin = new MFSnsSSOLogin();
			ssoLogin.SSOLogin(LoginActivity.this, 1,
					authListener);
		}

	}

	/**
	 * Title:tencentLogin Description:腾讯登陆 返回类型：void
	 */
	private void tencentLogin() {
		/*
		 * 调用魔方用户授权操作接口，参数有Context、SSO类型 1 -- 新浪
		 * 3 -- 腾讯
		 */
		if (MFSnsUtil.isAuthorized(LoginActivity.this, 3)) {
			MFSnsUser user = MFSnsUtil.getOpenUser(LoginActivity.this, 3);
			if (user != null) {
				isLoging = true;
				// 账号类型 3 -- 腾讯
				AccountUtils.checkBind(LoginActivity.this, user,
						3, loginResult);
			}
		} else {
			/**
			 * 使用接口回调的方式实现授权结果的监听
			 */
			MFSnsAuthListener authListener = new MFSnsAuthListener() {
				public void onSucceeded(Context context, MFSnsUser user) {
					LoginActivity.this.user = user;
					isLoging = true;
					AccountUtils.checkBind(LoginActivity.this, user,
							3, loginResult);
				}
			};
			ssoLogin = new MFSnsSSOLogin();
			ssoLogin.SSOLogin(LoginActivity.this, 3,
					authListener);
		}
	}

	/**
	 * Title:loginSuccess Description:登录成功 返回类型：void
	 */
	private void loginSuccess() {
		// The toast dialog shown here is held by ps, and onSuccess closes it through
		// ps.closeDialog 500 ms later.
		ps.showToastDialog(R.drawable.app_toast_sucess, "登录成功", false, 1000,
				LoginActivity.this);

	}

	/**
	 * Title:loginFailure Description:登陆失败 返回类型：void
	 */
	private void loginFailure(String errorMsg) {
		ps.showToastDialog(R.drawable.app_toast_cancle, errorMsg, false, 1000,
				LoginActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results reach ssoLogin only when a platform authorization was started in this instance;
		// otherwise they are dropped.
		if (ssoLogin != null) {// 此方法为SNS第三方登录提供回调
			ssoLogin.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Title:startLogingActivity
	 * Description:启动登录
	 * 返回类型：void 
	 * @param targetclass 传对象
	 * @param bundle 传bundle
	 */
	public static void startLogingActivity(Activity activity,
			Class targetclass, Bundle bundle) {
		// The target class goes in as a Serializable extra under "class" and the bundle under
		// "bundle", the keys initIntent reads; overridePendingTransition follows startActivity so
		// the enter animation applies to this launch.
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("class", targetclass);
		intent.putExtra("bundle", bundle);
		activity.startActivity(intent);
		// push 进入效果
		activity.overridePendingTransition(R.anim.right_fade_in,
				R.anim.sham_translate);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// SNS
		Mofang.onResume(this, "登录");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// SNS
		Mofang.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
