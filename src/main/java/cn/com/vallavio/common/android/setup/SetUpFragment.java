/*
 * Drives a settings screen that shows the signed-in account or a sign-in prompt, a
 * push-notification switch, two platform authorization badges and the cache size, and routes each
 * row tap to another screen or an action. onResume refreshes sign-in, push and badge state every
 * time the fragment returns, while the cache size is computed once per view creation by a
 * background task. Clearing the cache shows a progress toast and hands ccHandler to CacheUtil,
 * whose message replaces that toast and resets the size label. The bind screen is started for a
 * result, and its codes 4 to 7 trigger a badge refresh.
 */
package cn.com.vallavio.common.android.setup;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.com.vallavio.common.android.common.model.Account;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.vallavio.common.android.common.utils.CacheUtil;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.SettingSaveUtil;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.vallavio.common.android.common.widget.cropphoto.CircularImage;
import cn.com.vallavio.common.android.main.TopBannerFragment;
import cn.com.vallavio.common.android.policy.listener.MyMethod;
import cn.com.vallavio.common.android.policy.service.PolicyService;
import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.ImageFetcherUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsUtil;

/**
 * 设置界面
 */
public class SetUpFragment extends TopBannerFragment {
	private RelativeLayout relativeLayout_login, relativeLayout_bind,
			relativeLayout_feedback, relativeLayout_cache,
			relativeLayout_about, relativeLayout_recommend;
	private TextView textView_quit;// 当前是为了退出
	// 推送通知
	private FrameLayout frameLayout_notify;
	/**
	 * 推送的开关
	 */
	private TextView textView_notify_close, textView_notify_open,
			textView_cache_num;
	/**
	 * 用户名称
	 */
	private TextView textView_name, textView_describe;
	/**
	 * 头像
	 */
	private CircularImage imageView_head;
	/**
	 * 跳转标示
	 */
	private ImageView imageView_exit_tag;
	private Dialog dialog;
	private PolicyService service;
	/**
	 * Mirror of the stored push setting: loaded in initPushStates, flipped by push(), which writes
	 * the new value back through SettingSaveUtil.
	 */
	private boolean isPushStatus;
	/**
	 * Created in onCreate, which runs before onCreateView, so it is already set when
	 * updateLoginState loads the avatar.
	 */
	private ImageFetcher fetcher;
	private ImageView sinaAuthed, tencentAuthed, sinaDefault, tencentDefault;
	/**
	 * onActivityResult treats the contiguous range 4 to 7 as any bind change, so a new code must
	 * fall inside that range or the check must widen.
	 */
	public static final int RESULT_BIND_SINA = 4;// 绑定新浪
	public static final int RESULT_UNBIND_SINA = 5;// 解除绑定新浪
	public static final int RESULT_BIND_TENCENT = 6;// 绑定腾讯
	public static final int RESULT_UNBIND_TENCENT = 7;// 解除绑定腾讯

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fetcher = ImageFetcherUtils.instanceImageFecher(getActivity(),
				this.getChildFragmentManager(), null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initTopBannerLayout and before CaculeCache posts its result
		// into textView_cache_num.
		View view = inflater.inflate(R.layout.setup_fragment, null);
		initView(view);
		// The size is computed only when the view is created, not on each resume; after a clear,
		// ccHandler writes the label instead.
		new CaculeCache().execute("");
		initTopBannerLayout(view, "设置");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Mofang.onResume(getActivity(), "设置");
		// Rebuilt on every resume, so a sign-in or sign-out done on another screen shows up when
		// the user returns here.
		initViewStates();
		/* 左侧设置标签统计 */
		CountUtils.incCounterAsyn(Config.LEFT_SETUP);
	}

	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(getActivity());
	}

	/**
	 * initView:初始化.
	 * 
	 */
	private void initView(View view) {
		relativeLayout_login = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_login);
		relativeLayout_bind = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_bind);
		relativeLayout_feedback = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_feedback);
		relativeLayout_cache = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_cache);
		relativeLayout_about = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_about);
		relativeLayout_recommend = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_recommend);
		frameLayout_notify = (FrameLayout) view
				.findViewById(R.id.frameLayout_notify);
		textView_notify_close = (TextView) view
				.findViewById(R.id.app_setting_notify_close);
		textView_notify_open = (TextView) view
				.findViewById(R.id.app_setting_notify_open);
		textView_cache_num = (TextView) view
				.findViewById(R.id.textView_cache_num);
		// 用户名称
		textView_name = (TextView) view.findViewById(R.id.textView_name);
		textView_describe = (TextView) view
				.findViewById(R.id.textView_describe);
		textView_quit = (TextView) view.findViewById(R.id.textView_quit);
		// 用户头像
		imageView_head = (CircularImage) view
				.findViewById(R.id.app_user_avatar);
		imageView_exit_tag = (ImageView) view
				.findViewById(R.id.imageView_exit_tag);
		// 设置点击监听器
		relativeLayout_login.setOnClickListener(clickListener);
		relativeLayout_bind.setOnClickListener(clickListener);
		relativeLayout_feedback.setOnClickListener(clickListener);
		relativeLayout_cache.setOnClickListener(clickListener);
		relativeLayout_about.setOnClickListener(clickListener);
		relativeLayout_recommend.setOnClickListener(clickListener);
		textView_quit.setOnClickListener(clickListener);
		frameLayout_notify.setOnClickListener(clickListener);

		sinaAuthed = (ImageView) view.findViewById(R.id.app_setting_sina_authed);
		sinaDefault = (ImageView) view
				.findViewById(R.id.app_setting_sina_default);
		tencentAuthed = (ImageView) view
				.findViewById(R.id.app_setting_tencent_authed);
		tencentDefault = (ImageView) view
				.findViewById(R.id.app_setting_tencent_default);
	}

	/**
	 * Title:isBind
	 * Description:三方绑定状态
	 * 返回类型：void 
	 */
	private void isBind() {
		// SSO类型 1 -- 新浪，3 -- 腾讯
		Boolean isWeiBoBind = MFSnsUtil.isAuthorized(getActivity(),1);
		Boolean isQQBind = MFSnsUtil.isAuthorized(getActivity(),3);
		
		Log.i("msg", "新浪绑定:"+ isWeiBoBind + "==QQ绑定" + isQQBind);
		
		if (isWeiBoBind) {
			sinaAuthed.setVisibility(View.VISIBLE);
			sinaDefault.setVisibility(View.GONE);
		} else {
			sinaAuthed.setVisibility(View.GONE);
			sinaDefault.setVisibility(View.VISIBLE);
		}
		
		if (isQQBind) {
			tencentAuthed.setVisibility(View.VISIBLE);
			tencentDefault.setVisibility(View.GONE);
		} else {
			tencentAuthed.setVisibility(View.GONE);
			tencentDefault.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 跳转登录界面
	 */
	private void login() {
		// Does nothing when already signed in, so tapping the account row then has no effect.
		if (!AccountUtils.isLogin(getActivity())) {
			IntentUtils.startActivity(getActivity(), LoginActivity.class, null);
		}
	}

	/**
	 * Title:recommend Description:推荐给朋友 返回类型：void
	 */
	private void recommend() {
		IntentUtils.startActivity(getActivity(), AppRecommendActivity.class,
				null);
	}

	/**
	 * Title:bind Description:点击绑定到帐号 返回类型：void
	 */

	private void bind() {
		// Started for a result with request code 0 and this fragment as receiver, so the outcome
		// reaches onActivityResult below.
		IntentUtils.startActivityForResult(getActivity(), BindFragmentActivity.class,
				null, 0, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 绑定页返回绑定或解绑的结果时刷新绑定图标
		if (resultCode >= RESULT_BIND_SINA && resultCode <= RESULT_UNBIND_TENCENT) {
			// For example, resultCode 6 (RESULT_BIND_TENCENT) passes 4 <= 6 <= 7 and refreshes; -1
			// or 0 fall outside and do not.
			isBind();
		}
	}

	/**
	 * Title:feedBack Description:点击意见反馈 返回类型：void
	 */

	private void feedBack() {
		IntentUtils
				.startActivity(getActivity(), FeedBackActivity.class, null);
	}

	/**
	 * cache:清除缓存对话框.
	 */
	private void cache() {
		if (this == null) {
			return;
		}
		// Asks for confirmation first; cleanCache runs from startMethod, and cancleMethod does
		// nothing.
		PolicyService ps = new PolicyService();
		ps.simpleDialog("清理缓存", new MyMethod() {

			@Override
			public void startMethod() {
				cleanCache();
			}

			@Override
			public void cancleMethod() {

			}
		}, getActivity());

	}

	private void cleanCache() {
		// service is created lazily and shared with ccHandler, so the progress toast and the
		// success toast go through the same PolicyService.
		if (service == null) {
			service = new PolicyService(getActivity());
		}
		service.showToastDialog(null, "正在清除缓存...", true, null, getActivity());
		// handleMessage ignores what the message holds, so any message CacheUtil sends to
		// ccHandler is shown as success.
		CacheUtil.clearAllCache(getActivity(), getActivity()
				.getSupportFragmentManager(), ccHandler);

	}

	/**
	 * about:跳转关于我们.
	 */
	private void about() {
		IntentUtils.startActivity(getActivity(), AboutUsActivity.class, null);
	}

	/**
	 * quit:退出.
	 */
	private void quit() {
		// Returns early when the host activity is finishing, so no dialog is shown on a closing
		// screen.
		if (this  == null || getActivity().isFinishing()) {
			return;
		}
		
		PolicyService ps = new PolicyService();
		ps.simpleDialog("请选择操作", new MyMethod() {
			@Override
			public void startMethod() {
				// After sign-out the account row and badges are refreshed at once instead of
				// waiting for the next onResume.
				AccountUtils.loginOut(getActivity());
				ToastUtils.show(getActivity(), "注销成功!");
				updateLoginState();
				isBind();
			}

			@Override
			public void cancleMethod() {

			}
		}, getActivity(), "注销", "取消");
	}

	/**
	 * notify:是否接受通知
	 */
	private void push() {
		// Each tap writes the opposite of isPushStatus and swaps the labels; for example true goes
		// through pushClose and becomes false.
		if (isPushStatus) {
			pushClose();
			isPushStatus = false;
		} else {
			pushOpen();
			isPushStatus = true;
		}
	}

	/**
	 * 关闭推送
	 */
	private void pushClose() {
		// Exactly one of the close and open labels is visible at a time; the stored flag is
		// updated along with them.
		textView_notify_close.setVisibility(View.VISIBLE);
		textView_notify_open.setVisibility(View.GONE);
		SettingSaveUtil.setPushStatus(getActivity(), false);
	}

	/**
	 * 开启推送
	 */
	private void pushOpen() {
		textView_notify_close.setVisibility(View.GONE);
		textView_notify_open.setVisibility(View.VISIBLE);
		SettingSaveUtil.setPushStatus(getActivity(), true);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches by view id; an id matching no row is ignored.
			int vid = v.getId();
			if (vid == R.id.relativeLayout_login) {
				login();

			} else if (vid == R.id.relativeLayout_bind) {
				bind();

			} else if (vid == R.id.relativeLayout_feedback) {
				feedBack();

			} else if (vid == R.id.relativeLayout_cache) {
				cache();

			} else if (vid == R.id.relativeLayout_about) {
				about();

			} else if (vid == R.id.textView_quit) {
				quit();

			} else if (vid == R.id.frameLayout_notify) {
				push();

			} else if (vid == R.id.relativeLayout_recommend) {
				recommend();

			} else if (vid == R.id.frameLayout_notify) {
				push();

			}

		}
	};

	/**
	 * initViewStates:初始化状态
	 */
	private void initViewStates() {
		// Each step reads current storage or account state, so the screen matches whatever changed
		// while it was hidden.
		updateLoginState();
		initPushStates();
		isBind();
	}

	/**
	 * 初始化推送状态.
	 */
	private void initPushStates() {
		// push() toggles from this loaded value, so it must run before the switch can be tapped
		// after a resume.
		isPushStatus = SettingSaveUtil.getPushStatus(getActivity());
		if (isPushStatus) {
			isPushStatus = true;
			textView_notify_close.setVisibility(View.GONE);
			textView_notify_open.setVisibility(View.VISIBLE);
		} else {
			isPushStatus = false;
			textView_notify_close.setVisibility(View.VISIBLE);
			textView_notify_open.setVisibility(View.GONE);
		}
	}

	/**
	 * updateLoginState:更新登录状态.
	 */
	private void updateLoginState() {
		// A signed-in state with no account object falls back to the signed-out layout, the same
		// as not being signed in.
		if (AccountUtils.isLogin(getActivity())) {
			Account account = AccountUtils.getLoginAccount(getActivity());
			if (account != null) {
				Log.d("setup_debug", "DisplayName = "+account.getDisplayName()+"\t = "+ account.getUsername());
					
				textView_name.setText(account.getDisplayName());
				
				setViewVisible(textView_describe, false);
				setViewVisible(imageView_exit_tag, false);
				setViewVisible(textView_quit, true);
				if (imageView_head != null && fetcher != null) {
					setViewVisible(imageView_head, true);
					setHeadImage(imageView_head, fetcher);
				} else {
					imageView_head.setVisibility(View.INVISIBLE);
				}
			} else {
				unLoginState();
			}
		} else {
			unLoginState();
		}
	}

	private void setHeadImage(CircularImage imageView_head,
			ImageFetcher fetcher) {
		// Re-reads the account instead of taking it from the caller; a null or empty URL leaves
		// whatever image the view already had.
		Account account = AccountUtils.getLoginAccount(getActivity());
		if (account != null) {
			if (account.getPhotoUrl() != null) {
				String url = account.getPhotoUrl();
				Log.d("setup_debug", "url = "+url);
				if (url != null && !"".equals(url)) {
					imageView_head.setTag(url);
					setViewVisible(imageView_head, true);
					fetcher.loadImage(url, imageView_head);
				}
			}
		}
	}

	/**
	 * Name row shows the sign-in label, the description and arrow appear, and quit text and avatar
	 * are set to GONE.
	 */
	private void unLoginState() {
		textView_name.setText(getActivity().getResources().getString(
				R.string.app_login));
		setViewVisible(textView_describe, true);
		setViewVisible(imageView_exit_tag, true);
		setViewVisible(textView_quit, false);
		setViewVisible(imageView_head, false);
	}

	/**
	 * Null views are skipped; false means GONE, so a hidden view takes no layout space.
	 */
	private void setViewVisible(View v, boolean showFlag) {
		if (v == null) {
			return;
		}
		if (showFlag) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * 后台计算缓存大小
	 */
	class CaculeCache extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return CacheUtil.getAllCacheSize(getActivity());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			textView_cache_num.setText(result + "M");

		}

	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs this fragment.
	 */
	private Handler ccHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (service == null) {
				service = new PolicyService(getActivity());
			}
			service.showToastDialog(R.drawable.app_toast_sucess, "清除缓存成功", false,
					1000, getActivity());
			// Writes "0.0M" in the same number-plus-M format that CaculeCache produces.
			textView_cache_num.setText("0.0M");
		}

	};
}
