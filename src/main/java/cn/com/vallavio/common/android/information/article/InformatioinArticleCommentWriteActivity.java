/*
 * Lets the user write a comment on an article, or a reply to a numbered floor, and post it to the
 * comment service, optionally sending it on to third-party platforms. The text field can hold
 * emoticon images picked from a grid. On submit, sendComment turns the field into HTML,
 * filterCommentConent swaps each emoticon image for a {code} token, and the plain text is posted
 * with the article fields and either the account name or a city-based nickname. A ResizeLayout
 * callback tracks whether the soft keyboard or the emoticon panel is showing, and the panel is
 * sized to the last measured keyboard height. onResume refreshes the login switch and platform
 * sync icons from stored preferences, and a reply with resultCode 1 sets result 1, closes the
 * screen and calls commentToTencent.
 */
package cn.com.vallavio.common.android.information.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseFragmentActivity;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.Account;
import cn.com.vallavio.common.android.common.model.ArticleModel;
import cn.com.vallavio.common.android.common.model.CommentInfor;
import cn.com.vallavio.common.android.common.ui.ResizeLayout;
import cn.com.vallavio.common.android.common.utils.AccountUtils;
import cn.com.vallavio.common.android.common.utils.AsynToPlatformUtil;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.vallavio.common.android.information.InformationHelper;
import cn.com.vallavio.common.android.setup.LoginActivity;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.RequestParams;
import cn.com.pcgroup.common.android.utils.NetworkUtils;
import cn.com.pcgroup.common.android.utils.PreferencesUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息详情写评论
 */
@SuppressLint("HandlerLeak")
public class InformatioinArticleCommentWriteActivity extends BaseFragmentActivity {

	/**
	 * inputState holds one of these two values; OnResize sets it from the size change and
	 * resizeHandler applies it to the emoticon panel and the toggle icon.
	 */
	private final static int STATE_INPUT = 0; // 输入法状态
	private final static int STATE_EXPRE = 1;// 表情状态

	/**
	 * LoginState holds one of these three; initLoginState picks it, and sendComment sends the
	 * account name and session only for LOGIN_STATE_LOGIN.
	 */
	private final static int LOGIN_STATE_UNLOGIN = 0; // 没登录的状态
	private final static int LOGIN_STATE_LOGIN = 1; // 已登录并使用登录名的状态
	private final static int LOGIN_STATE_LOGIN_DEFALT = 2; // 已登录但匿名的状态

	/**
	 * Floor being replied to, from the intent extra of the same name; when null the page is a
	 * plain comment.
	 */
	private String replyFloor2;
	private CommentInfor commentInfor; // 评论的数据
	private ArticleModel articleModel;

	private InputMethodManager inputMethodManager; // 输入法
	private GridView gridView = null;
	private LayoutInflater mInflater;
	/**
	 * Row i holds in column 0 the drawable id shown in the grid and inserted into the text, and in
	 * column 1 the code sent as {code} in its place. Being static, the table is shared by every
	 * instance; initExpressions refills it in each onCreate.
	 */
	private static int[][] expressions = new int[10][2]; // 存储表情图片)

	private ResizeLayout rootLayout = null;
	/**
	 * Pixel height the keyboard took the last time OnResize saw it open; it stays 0 until then and
	 * sets the emoticon panel's height so the layout keeps its size when the panel replaces the
	 * keyboard.
	 */
	private int InputMethodHeight = 0;
	private LinearLayout faceViewLayout = null;
	private int inputState = STATE_INPUT;
	private TextView tittle = null;
	private FrameLayout backLayout = null;
	private TextView submit = null;
	private EditText inputEdit = null;
	private ProgressBar progressBar;

	// /////顶部的布局
	FrameLayout loginLayout;
	TextView leftLoginText = null;
	TextView rightLoginText = null;
	TextView userNameText = null;
	ImageView keyOrExprImg = null;
	private ImageView inputMethodChangedView = null;

	// 三个图标View
	private FrameLayout asynQQWeiboLayout = null;
	private ImageView asynQqWeiboImg = null;
	private ImageView asynQqWeibotagImg = null;
	private FrameLayout asynSinaLayout = null;
	private ImageView asynSinaImg = null;
	private ImageView asynSinatagImg = null;
	private FrameLayout asynQzoneLayout = null;
	private ImageView asynQZoneImg = null;
	private ImageView asynQZonetagImg = null;

	private String commentsContentStr = ""; // 评论的内容
	private boolean isSending = false; // 标志是否正在发送，用于解决用户再次点击评论按钮的情况
	/**
	 * Set only by initLoginState, which onResume runs; read by changeLoginState and sendComment.
	 * Defaults to 0, LOGIN_STATE_UNLOGIN.
	 */
	private int LoginState; // 登陆的状态
	private int start;
	/**
	 * Shown and sent as username for anonymous posts; initView replaces it with the located city
	 * plus 网友 when Env.LOCATION_CITY is set.
	 */
	private String nickName = "太平洋网友"; // 默认的名字
	/**
	 * Kept in a field so onActivityResult can hand the SSO result back to it; each bind call that
	 * starts a login replaces it.
	 */
	private MFSnsSSOLogin ssoLogin; // 用来登录授权第三方平台

	/**
	 * Applies inputState to the views; OnResize posts an empty message here instead of changing
	 * the layout inside the resize callback.
	 */
	private Handler resizeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (inputState == STATE_INPUT) {
				faceViewLayout.setVisibility(View.GONE);
				inputMethodChangedView
						.setImageResource(R.drawable.information_article_comment_write_biaoqing_img);
			} else if (inputState == STATE_EXPRE) {
				// The panel takes the keyboard's measured height, so after a shrink from 1200 to
				// 700 the panel is 500 pixels tall.
				faceViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, InputMethodHeight));
				faceViewLayout.setVisibility(View.VISIBLE);
				inputMethodChangedView
						.setImageResource(R.drawable.information_article_comment_write_jianpan_img);
			}
		}
	};

	/**
	 * A height change above 200 pixels is read as the keyboard moving: shrinking means it opened,
	 * growing means it closed and the emoticon panel takes its place. Smaller changes leave
	 * inputState as it was but still post the refresh message.
	 */
	private ResizeLayout.OnResizeListener onResizeListener = new ResizeLayout.OnResizeListener() {
		@Override
		public void OnResize(int w, int h, int oldw, int oldh) {
			// Example: oldh 1200 and h 700 give 500 > 200, so InputMethodHeight becomes 500 and
			// the state is STATE_INPUT; the reverse change from 700 to 1200 gives STATE_EXPRE.
			if (oldh - h > 200) {
				InputMethodHeight = oldh - h;
				inputState = STATE_INPUT;
			} else if (h - oldh > 200) {
				inputState = STATE_EXPRE;
			}
			resizeHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * 点击事件的处理
	 * */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatch by view id; initView wires each of these views to this listener.
			int viewId = v.getId();
			if (viewId == R.id.app_back_layout) {
				back();
			} else if (viewId == R.id.sequence_layout) {
				changeLoginState();
			} else if (viewId == R.id.comment_change_input_method) { // 实现输入法和表情区域切换
				// Hiding the keyboard is all this branch does: the resulting layout growth reaches
				// OnResize, which sets STATE_EXPRE and shows the panel.
				if (inputState == STATE_INPUT) { // 输入法状态点击时
					inputMethodManager.hideSoftInputFromWindow(
							inputEdit.getWindowToken(), 0);
				} else { // 表情状态的时候
					// Going back to the keyboard hides the panel here directly, and the later
					// shrink seen by OnResize sets STATE_INPUT again.
					inputMethodManager.showSoftInput(inputEdit, 0);
					faceViewLayout.setVisibility(View.GONE);
					inputMethodChangedView
							.setImageResource(R.drawable.information_article_comment_write_biaoqing_img);
				}
			} else if (viewId == R.id.comment_synchro_to_qq_weibo_layout) {
				bindQQWeibo();
			} else if (viewId == R.id.comment_synchro_to_sina_layout) {
				bindSina();
			} else if (viewId == R.id.comment_synchro_to_tencent_qzone_layout) {
				bindQzone();
			} else if (viewId == R.id.information_article_comment_submit) {
				sendComment();
			}
		}
	};

	/**
	 * 结果的返回
	 * */
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		// Both callbacks clear isSending and hide the progress bar, so submitting works again
		// whether the post fails or gets a reply.
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			ToastUtils.showNetworkException(InformatioinArticleCommentWriteActivity.this);
			isSending = false;
			progressBar.setVisibility(View.GONE);
			Log.v("wb-test", "网络不给力，发表评论失败" + error);
		}

		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
			isSending = false;
			progressBar.setVisibility(View.GONE);
			try {
				Log.v("wb-test", "success:" + content);
				// The reply is parsed as a JSON object. resultMsg is shown in every case, only
				// resultCode 1 counts as a posted comment, and a body that is not JSON shows the
				// load-failure toast instead.
				JSONObject jsonObj = new JSONObject(content);
				if (jsonObj != null) {
					int result = jsonObj.optInt("resultCode");
					ToastUtils.show(InformatioinArticleCommentWriteActivity.this,
							jsonObj.optString("resultMsg"));
					Log.v("wb-test", "服务器端给出的：" + jsonObj.optString("resultMsg"));
					if (result == 1) {
						// Result code 1 tells the launching screen that a comment was posted.
						setResult(1);
						InformatioinArticleCommentWriteActivity.this.finish();
						Mofang.onEvent(InformatioinArticleCommentWriteActivity.this,
								"active", "评论");
						Log.d("xjzhao", "评论成功");
						// commentToTencent reads commentsContentStr, which sendComment set before
						// this request went out.
						commentToTencent();
						InformatioinArticleCommentWriteActivity.this.onBackPressed();
						CountUtils.incCounterAsyn(Config.COMMENT_SUCCESS);
					}
				}
			} catch (JSONException e) {
				ToastUtils.showLoadFailure(InformatioinArticleCommentWriteActivity.this);
				e.printStackTrace();
			}
		}
	};

	/**
	 * getBundleData runs before initView because the title depends on replyFloor2, and the input
	 * manager is fetched before any click can reach the handlers that use it. commentInfor comes
	 * from the shared InformationHelper field; when it is null the length check in sendComment is
	 * skipped.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_article_comment_write_activity);
		getBundleData();
		initExpressions();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 初始化view
		initView();
		commentInfor = InformationHelper.commentInfor;
	}

	/**
	 * 得到intent得到的数据
	 * */
	private void getBundleData() {
		// Reads the extras replyFloor2 and articleModel; with no extras both stay null.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			replyFloor2 = bundle.getString("replyFloor2");
			articleModel = (ArticleModel) bundle.getSerializable("articleModel");
		}
	}

	/**
	 * 初始化view
	 * */
	private void initView() {
		mInflater = this.getLayoutInflater();
		rootLayout = (ResizeLayout) this.findViewById(R.id.comment_write_root_layout);
		backLayout = (FrameLayout) this.findViewById(R.id.app_back_layout);
		tittle = (TextView) this.findViewById(R.id.app_page_tittle);
		// A non-null replyFloor2 makes this a reply. The same value is added to the request in
		// sendComment.
		if(replyFloor2!=null){
			tittle.setText("回复"+replyFloor2+"楼");
		}else{
			tittle.setText("评论");
		}
		submit = (TextView) this.findViewById(R.id.information_article_comment_submit);
		progressBar = (ProgressBar) this.findViewById(R.id.loadprogress);
		// 顶部的登陆状态的布局
		loginLayout = (FrameLayout) this.findViewById(R.id.sequence_layout);
		leftLoginText = (TextView) this.findViewById(R.id.swith_view_left);
		rightLoginText = (TextView) this.findViewById(R.id.switch_view_right);
		inputMethodChangedView = (ImageView) this.findViewById(R.id.comment_change_input_method);
		userNameText = (TextView) this.findViewById(R.id.comment_user_name_text);
		inputEdit = (EditText) this.findViewById(R.id.information_write_comment_eidt);

		asynQQWeiboLayout = (FrameLayout) this
				.findViewById(R.id.comment_synchro_to_qq_weibo_layout);
		asynQqWeiboImg = (ImageView) this.findViewById(R.id.comment_synchro_to_qq_weibo_img);
		asynQqWeibotagImg = (ImageView) this.findViewById(R.id.comment_synchro_to_qq_weibo_tag);
		asynSinaLayout = (FrameLayout) this.findViewById(R.id.comment_synchro_to_sina_layout);
		asynSinaImg = (ImageView) this.findViewById(R.id.comment_synchro_to_sina_img);
		asynSinatagImg = (ImageView) this.findViewById(R.id.comment_synchro_to_sina_tag);
		asynQzoneLayout = (FrameLayout) this
				.findViewById(R.id.comment_synchro_to_tencent_qzone_layout);
		asynQZoneImg = (ImageView) this.findViewById(R.id.comment_synchro_to_tencent_qzone_img);
		asynQZonetagImg = (ImageView) this.findViewById(R.id.comment_synchro_to_tencent_qzone_tag);

		faceViewLayout = (LinearLayout) this
				.findViewById(R.id.information_comment_face_view_layout);
		gridView = (GridView) this.findViewById(R.id.expression_gridview);
		// The grid shows the images from column 0 of expressions; a tap inserts the tapped image
		// at the cursor.
		gridView.setAdapter(new ImageAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Html.ImageGetter imgGetter = new Html.ImageGetter() {
					@SuppressWarnings("deprecation")
					@Override
					public Drawable getDrawable(String source) {
						Drawable drawable = null;
						// source is always the resource id string built below.
						int resId = Integer.parseInt(source);
						drawable = getResources().getDrawable(resId);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
						return drawable;
					}
				};

				// The same id comes back later in the src attribute written by Html.toHtml, where
				// filterCommentConent maps it to a {code} token.
				CharSequence cs = Html.fromHtml("<img src='" + expressions[position][0] + "'/>",
						imgGetter, null);
				// Each inserted emoticon is one placeholder character carrying an image span, so
				// it counts as one character in the length check in sendComment.
				inputEdit.getText().insert(getEditTextCursorIndex(inputEdit), cs);
			}
		});

		// All clickable views share clickListener, which tells them apart by id.
		rootLayout.setOnResizeListener(onResizeListener);
		backLayout.setOnClickListener(clickListener);
		loginLayout.setOnClickListener(clickListener);
		inputMethodChangedView.setOnClickListener(clickListener);
		asynQQWeiboLayout.setOnClickListener(clickListener);
		asynSinaLayout.setOnClickListener(clickListener);
		asynQzoneLayout.setOnClickListener(clickListener);
		submit.setOnClickListener(clickListener);

		// The default nickname is 太平洋网友; with a located city it becomes the city name plus 网友.
		if (Env.LOCATION_CITY != null) {
			nickName = Env.LOCATION_CITY + "网友";
		}
		userNameText.setText(nickName);
	}

	/**
	 * 获得焦点位置
	 * */
	private int getEditTextCursorIndex(EditText mEditText) {
		// Insert position for emoticons; with text selected it is the start of the selection.
		return mEditText.getSelectionStart();
	}

	/**
	 * 初始化表情
	 * */
	private void initExpressions() {
		// Column 0: drawable ids, in grid order.
		expressions[0][0] = R.drawable.face201;
		expressions[1][0] = R.drawable.face202;
		expressions[2][0] = R.drawable.face203;
		expressions[3][0] = R.drawable.face204;
		expressions[4][0] = R.drawable.face205;
		expressions[5][0] = R.drawable.face206;
		expressions[6][0] = R.drawable.face207;
		expressions[7][0] = R.drawable.face208;
		expressions[8][0] = R.drawable.face209;
		expressions[9][0] = R.drawable.face210;

		// Column 1: the codes sent as tokens; row 0 pairs face201 with {201} and row 9 pairs
		// face210 with {210}.
		expressions[0][1] = 201;
		expressions[1][1] = 202;
		expressions[2][1] = 203;
		expressions[3][1] = 204;
		expressions[4][1] = 205;
		expressions[5][1] = 206;
		expressions[6][1] = 207;
		expressions[7][1] = 208;
		expressions[8][1] = 209;
		expressions[9][1] = 210;
	}

	/**
	 * 改变登陆的状态
	 * */
	private void changeLoginState() {
		// A user who is not logged in is sent to the login screen, and coming back runs onResume,
		// which rereads the account. A logged-in user flips the stored use_login_name choice and
		// the switch is redrawn.
		if (LoginState == LOGIN_STATE_UNLOGIN) {
			IntentUtils.startActivity(this, LoginActivity.class, null);
		} else if (LoginState == LOGIN_STATE_LOGIN) {
			PreferencesUtils.setPreferences(this, "comment_asyn", "use_login_name", false);
			initLoginState();
		} else if (LoginState == LOGIN_STATE_LOGIN_DEFALT) {
			PreferencesUtils.setPreferences(this, "comment_asyn", "use_login_name", true);
			initLoginState();
		}
	}

	/**
	 * 初始化左右登陆的状态
	 * */
	private void initLoginState() {
		// Counts as logged in only with a non-null, non-empty session id.
		Account account = AccountUtils.getLoginAccount(this);
		if (account != null && account.getSessionId() != null && !account.getSessionId().equals("")) {
			// 左右登陆状态的初始化
			leftLoginText.setBackgroundResource(R.drawable.app_switch_lift_bg);
			// use_login_name defaults to true, so a newly logged-in user posts under the account
			// name until the switch is tapped.
			if (PreferencesUtils.getPreference(this, "comment_asyn", "use_login_name", true)) {
				Log.d("xjzhao", "登录匿名");
				leftLoginText.setBackgroundResource(R.drawable.app_switch_lift_bg_any);
				LoginState = LOGIN_STATE_LOGIN;
				userNameText.setText(AccountUtils.getUserName(this));
				leftLoginText.setVisibility(View.GONE);
				rightLoginText.setVisibility(View.VISIBLE);
			} else {
				// The background depends on the switch text currently shown, compared with the
				// literal 匿名.
				if ("匿名".equals(leftLoginText.getText())) {
					leftLoginText.setBackgroundResource(R.drawable.app_switch_lift_bg_any);
				} else {
					leftLoginText.setBackgroundResource(R.drawable.app_switch_lift_bg);
				}
				Log.d("xjzhao", "登录名");
				LoginState = LOGIN_STATE_LOGIN_DEFALT;
				leftLoginText.setVisibility(View.VISIBLE);
				rightLoginText.setVisibility(View.GONE);
				userNameText.setText(nickName);
			}
		} else { // 未登录
			Log.d("xjzhao", "匿名");
			LoginState = LOGIN_STATE_UNLOGIN;
			leftLoginText.setVisibility(View.VISIBLE);
			rightLoginText.setVisibility(View.GONE);
			userNameText.setText(nickName);
			leftLoginText.setBackgroundResource(R.drawable.app_switch_lift_bg_any);
		}
	}

	/**
	 * 初始化绑定的状态。
	 * */
	private void initQQweiboState() {
		// The icon shows as active only when the platform is authorized and its stored sync choice
		// is on. This uses platform number 2, initSinaState uses 1 and initQzoneState uses 3, the
		// same numbers as the matching bind methods.
		if (MFSnsUtil.isAuthorized(this, 2)
				&& AsynToPlatformUtil.getPlatSelectState(this, 2)) {
			asynQqWeiboImg.setImageResource(R.drawable.app_synchro_to_tencent_weibo_login);
		} else {
			asynQqWeiboImg.setImageResource(R.drawable.app_synchro_to_tencent_weibo_unlogin);
		}
	}

	private void initSinaState() {
		if (MFSnsUtil.isAuthorized(this, 1)
				&& AsynToPlatformUtil.getPlatSelectState(this, 1)) {
			asynSinaImg.setImageResource(R.drawable.app_synchro_to_sina_login);
		} else {
			asynSinaImg.setImageResource(R.drawable.app_synchro_to_sina_unlogin);
		}
	}

	private void initQzoneState() {
		if (MFSnsUtil.isAuthorized(this, 3)
				&& AsynToPlatformUtil.getPlatSelectState(this, 3)) {
			asynQZoneImg.setImageResource(R.drawable.app_synchro_to_tencent_qzone_login);
		} else {
			asynQZoneImg.setImageResource(R.drawable.app_synchro_to_tencent_qzone_unlogin);
		}
	}

	/**
	 * 绑定腾讯分享
	 * */
	private void bindQQWeibo() {
		// An authorized platform just flips its stored sync choice. Otherwise an SSO login starts
		// and its success turns the choice on; only onSucceeded is overridden, so nothing else
		// changes the choice.
		if (MFSnsUtil.isAuthorized(this, 2)) {
			if (AsynToPlatformUtil.getPlatSelectState(this, 2)) { // 取消绑定
				AsynToPlatformUtil.savePlatformSelected(this, 2, false);
			} else { // 绑定状态
				AsynToPlatformUtil.savePlatformSelected(this, 2, true);
			}
			initQQweiboState();
		} else { // 登录、授权
			MFSnsAuthListener listener = new MFSnsAuthListener() {
				@Override
				public void onSucceeded(Context context, MFSnsUser user) {
					AsynToPlatformUtil.savePlatformSelected(InformatioinArticleCommentWriteActivity.this,
							2, true);
					ToastUtils.show(InformatioinArticleCommentWriteActivity.this, "登录成功，已绑定分享到腾讯微博");
					initQQweiboState();
				}
			};

			ssoLogin = new MFSnsSSOLogin();
			ssoLogin.SSOLogin(this, 2, listener);
		}
	}

	/**
	 * 绑定新浪分享
	 * */
	private void bindSina() {
		// Same flow as bindQQWeibo, for platform 1.
		if (MFSnsUtil.isAuthorized(this, 1)) {
			if (AsynToPlatformUtil.getPlatSelectState(this, 1)) { // 取消绑定
				AsynToPlatformUtil.savePlatformSelected(this, 1, false);
			} else { // 绑定状态
				AsynToPlatformUtil.savePlatformSelected(this, 1, true);
			}
			initSinaState();
		} else { // 登录、授权
			MFSnsAuthListener listener = new MFSnsAuthListener() {
				@Override
				public void onSucceeded(Context context, MFSnsUser user) {
					AsynToPlatformUtil.savePlatformSelected(InformatioinArticleCommentWriteActivity.this,
							1, true);
					ToastUtils.show(InformatioinArticleCommentWriteActivity.this, "登录成功，已绑定分享到新浪微博");
					initSinaState();
				}
			};

			ssoLogin = new MFSnsSSOLogin();
			ssoLogin.SSOLogin(this, 1, listener);
		}
	}

	/**
	 * qzone绑定分享
	 * */
	private void bindQzone() {
		// Same flow as bindQQWeibo, for platform 3.
		if (MFSnsUtil.isAuthorized(this, 3)) {
			if (AsynToPlatformUtil.getPlatSelectState(this, 3)) { // 取消绑定
				AsynToPlatformUtil.savePlatformSelected(this, 3, false);
			} else { // 绑定状态
				AsynToPlatformUtil.savePlatformSelected(this, 3, true);
			}
			initQzoneState();
		} else { // 登录、授权
			MFSnsAuthListener listener = new MFSnsAuthListener() {
				@Override
				public void onSucceeded(Context context, MFSnsUser user) {
					AsynToPlatformUtil.savePlatformSelected(InformatioinArticleCommentWriteActivity.this,
							3, true);
					ToastUtils.show(InformatioinArticleCommentWriteActivity.this, "登录成功，已绑定分享到QQ空间");
					initQzoneState();
				}
			};
			ssoLogin = new MFSnsSSOLogin();
			ssoLogin.SSOLogin(this, 3, listener);
		}
	}

	/**
	 * 服务器端提交评论
	 * */
	public void sendComment() {
		// Checks run in this order: one request at a time, network up, non-blank text, length
		// within the server limit. Each failing check shows a toast and returns before any request
		// is built.
		if (isSending) {
			ToastUtils.show(this, "正在发送...");
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.show(this, R.drawable.app_toast_failure,
					getString(R.string.hit_network_failure));
			return;
		}

		if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
			ToastUtils.show(this, "亲，评论内容不能为空哦");
            return;
		}

		// The limit comes from commentInfor as a string and must parse as a decimal int, since
		// parseInt throws NumberFormatException otherwise; with commentInfor null no limit
		// applies.
		if (commentInfor != null
				&& inputEdit.getText() != null
				&& inputEdit.getText().length() > Integer.parseInt(commentInfor.getContentLimit())) {

			ToastUtils.show(this, R.drawable.app_toast_failure, "评论内容长度不能超过"
					+ commentInfor.getContentLimit() + "！");
			return;
		}

		// Html.toHtml wraps the text in paragraph tags and writes each emoticon as an img tag.
		// filterCommentConent keeps only br and img and turns images into {code} tokens, and
		// Html.fromHtml then turns br back into line breaks and decodes entities, leaving plain
		// text such as hi{201}.
		commentsContentStr = filterCommentConent(Html.toHtml(inputEdit.getText()));
		commentsContentStr = Html.fromHtml(commentsContentStr).toString();
        
		String username = "";
		String sessionId = "";
		String anonymous = "";
		// replaceFirst drops the first bracketed segment, so [tag]Title becomes Title; a null
		// title is sent as an empty string.
		String title = articleModel.getTitle();
		if (title != null) {
			title = title.replaceFirst("\\[[^\\[]+\\]", "");// 去掉标题中的第一个[...]
		} else {
			title = "";
		}
		
		// Only a logged-in user who chose the account name posts with anonymous 0 and a session
		// id. Both other states post as nickName with anonymous 1 and an empty session id.
		if (LoginState == LOGIN_STATE_LOGIN) {
			username = AccountUtils.getUserName(this);
			anonymous = "0";
			sessionId = AccountUtils.getLoginAccount(this).getSessionId();
		} else {
			username = nickName;
			anonymous = "1";
		}

		// Sent fields: article id and topic url, name, anonymous flag, cleaned title and content,
		// client source, and replyFloor2 only for replies.
		String commentUrl = Interface.INFO_ARTICLE_COMMIT;

		RequestParams params = new RequestParams();
		params.put("id", articleModel.getId());
		params.put("url", articleModel.getTopicUrl());

		params.put("username", username);
		params.put("anonymous", anonymous);
		params.put("title", title);
		params.put("content", commentsContentStr);
		params.put("client", Env.POST_SOURCE);
		if(replyFloor2!=null){
			params.put("replyFloor2",replyFloor2);
		}
		// isSending is set just before the request and cleared in both responseHandler callbacks,
		// which blocks a second tap while the request is pending.
		isSending = true;
		progressBar.setVisibility(View.VISIBLE);
		AsyncHttpClient httpClicent = AsyncHttpClient.getHttpClientInstance();
		Map<String, String> map = new HashMap<String, String>();
		// The session travels as the common_session_id cookie; for anonymous posts the value is
		// empty.
		map.put("Cookie", "common_session_id=" + sessionId);
		httpClicent.post(commentUrl, map, params, null, responseHandler);
	}

	/**
	 * 表情网格的适配器
	 */
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Adapter over the static expressions table; items and ids are their positions.
		 */
		public ImageAdapter() {
		}

		@Override
		public int getCount() {
			// The count follows the table, so the grid shows ten cells.
			return expressions.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and reused; the ViewHolder tag saves the findViewById lookup
			// on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.information_expression_item, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.image.setImageResource(expressions[position][0]);
			return convertView;
		}

		class ViewHolder {
			ImageView image;
		};
	};

	/**
	 * 同步评论到已绑定的第三方平台
	 * */
	private void commentToTencent() {
		// Prefers the article carried by commentInfor and falls back to the one from the intent.
		ArticleModel article = commentInfor != null && commentInfor.getArticleModel() != null ? commentInfor.getArticleModel() : articleModel;
		String schema = getResources().getString(R.string.pcgroup_app_schema);
		// The suffix holds the title in 《》, a rewrite link built from the article's original url
		// and an app-schema link to this article, then the topic string.
		String lastStr = "《" + article.getTitle() + "》http://mrobot.example/v3/cms/rewrite?u="
				+ article.getOrgUrl() + "&w="
				+ schema + "://information-article/" + article.getId() + " "+getString(R.string.pcgroup_topic);
		String tag = "...";

		// The budget is 140 weighted units minus the suffix and the ellipsis. Example: if lastStr
		// plus ... weigh 60, length is 80, and a 100-character comment is cut to its first 80
		// characters followed by ....
		int length = 140 - lengthOfQuanJiao(lastStr + tag); // 评论除去其它文字的字长
		String toTencentcommentsContentStr = null;

		toTencentcommentsContentStr = commentsContentStr;

		// Nothing is synced when the comment text is null or empty.
		if (toTencentcommentsContentStr != null && !toTencentcommentsContentStr.equals("")) {
			// 去掉表情
			toTencentcommentsContentStr = toTencentcommentsContentStr.replaceAll("\\{(\\w)*\\}", "");

			// Tokens such as {201} are removed before the cut, and the cut counts String
			// characters while the budget is in weighted units.
			if (toTencentcommentsContentStr.length() >= length) {
				toTencentcommentsContentStr = toTencentcommentsContentStr.substring(0, length);
				toTencentcommentsContentStr = toTencentcommentsContentStr + tag;
			}

			// The full text is handed to AsynToPlatformUtil.asynToPlat together with the title,
			// the article url and the trimmed comment.
			String content = toTencentcommentsContentStr + lastStr;
			AsynToPlatformUtil.asynToPlat(this, content, article.getTitle(), articleModel.getUrl(),
					toTencentcommentsContentStr);
		}
	}

	/**
	 * 过滤评论中的字符串
	 * */
	public String filterCommentConent(String content) {
		// Takes the Html.toHtml output of the field and returns text that keeps only br tags,
		// plain text and {code} tokens for emoticons.
		String temp;

		// 去除<br>和<img>以外的所有HTML标签、去除&nbsp;
		temp = content.replaceAll("<(?!br|img)[^>]+>|&nbsp;", "").trim();

		// 把表情图片标签替换为{201}形式的表情符号
		Pattern imgTgePattern = Pattern.compile("<img.{17}>");
		// The tag pattern matches only "<img" followed by exactly 17 characters and ">".
		// Html.toHtml writes an emoticon as <img src="ID">, and the ID is the resource id set in
		// the grid's item click. With a 10-digit id, ' src="' is 6 characters, the id 10 and the closing quote
		// 1, so 6 + 10 + 1 = 17. An id of any other length is not converted to a {code} token.
		Matcher imgTgeMatcher = imgTgePattern.matcher(temp);
		// A src id is recognised as a run of exactly 10 digits inside the tag; a tag with no such
		// run is removed.
		Pattern srcAttrPattern = Pattern.compile("\\d{10}");
		// The matcher scans the string as it was before any replacement, and each replace swaps
		// every copy of the same tag at once, so repeated emoticons with the same id are all
		// converted on the first match.
		while (imgTgeMatcher.find()) {
			String matchStr = imgTgeMatcher.group(0);
			Matcher titleAttrMatcher = srcAttrPattern.matcher(matchStr);
			temp = temp.replace(
					matchStr,
					titleAttrMatcher.find() ? getExpressionFlag(titleAttrMatcher.group(0)) : "");
		}
		return temp;
	}

	/**
	 * 根据id获取表情符号
	 * */
	public String getExpressionFlag(String idStr) {
		// Linear search of column 0. An id that is not in the table gives the empty string, so
		// that image is dropped from the text; the drawable id of face203 gives {203}.
		String result = "";
		// idStr must fit in an int; a larger number makes parseInt throw NumberFormatException.
		int id = Integer.parseInt(idStr);
		for (int i = 0; i < expressions.length; i++) {
			if (id == expressions[i][0]) {
				result = "{" + expressions[i][1] + "}";
				break;
			}
		}
		return result;
	}

	/**
	 * Runs on first show and on each return, such as from LoginActivity or an SSO screen, so the
	 * switch and the three sync icons reflect the stored state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "添加评论");
		initQQweiboState();
		initSinaState();
		initQzoneState();
		initLoginState();
	}

	/**
	 * 计算字符长度
	 * */
	public static int lengthOfQuanJiao(String value) {
		// Weighted length: a character whose default-charset encoding takes more than one byte
		// counts 1, any other counts 0.5, and the sum is rounded; null gives 0. Example: "ab中"
		// gives 0.5 + 0.5 + 1 = 2.
		if (value == null)
			return 0;
		StringBuffer buff = new StringBuffer(value);
		String piece = null;
		float half = 0.5f;
		float one = 1f;
		float len = 0f;
		for (int i = 0; i < buff.length(); i++) {
			piece = buff.substring(i, i + 1);
			try {
				piece = new String(piece.getBytes("utf8 "));
			} catch (Exception e) {
			}

			if (piece.getBytes().length > 1) {
				len += one;
			} else {
				len += half;
			}
		}
		// Math.round rounds halves up, so a single "a" weighing 0.5 counts as 1.
		return Math.round(len);
	};

	private void back() {
		// The keyboard is hidden first, and going back waits 300 ms.
		inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InformatioinArticleCommentWriteActivity.this.onBackPressed();
			}
		}, 300);
	};

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onStop() {
		isHideSoftInput(true);
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO results arrive here and are passed to the ssoLogin created by the last bind call
		// that started a login; with none started the field is null and only the base class sees
		// the result.
		super.onActivityResult(requestCode, resultCode, data);

		if (ssoLogin != null) {
			ssoLogin.onActivityResult(requestCode, resultCode, data);
		}
	}
}
