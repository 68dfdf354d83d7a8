/*
 * Shows one article's comments as a paged, pull-to-refresh list, with a pinned header that labels
 * the hot and newest sections and a floating panel for voting up or replying to a tapped comment.
 * onCreate reads the intent extras, wires the views and listeners, then asks the list to show its
 * refresh header. Refresh and load-more both go through getData, and getCommentHandler fills the
 * comments list that the adapter shares. Comment settings are taken from
 * InformationHelper.commentInfor or fetched once and stored back there, and isCanComment checks
 * them before the write screen opens. The touch listener records downY before an item click places
 * the panel, and that click sets currentClickPos, which sendSupport then reads.
 */
package cn.com.vallavio.common.android.information.article;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseFragmentActivity;
import cn.com.vallavio.common.android.common.config.Config;
import cn.com.vallavio.common.android.common.config.Interface;
import cn.com.vallavio.common.android.common.model.ArticleModel;
import cn.com.vallavio.common.android.common.model.Comment;
import cn.com.vallavio.common.android.common.model.CommentInfor;
import cn.com.vallavio.common.android.common.utils.AsyncDownloadUtils;
import cn.com.vallavio.common.android.common.utils.CountUtils;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.common.utils.SettingSaveUtil;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.vallavio.common.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.vallavio.common.android.information.InformationHelper;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.CacheParams;
import cn.com.pcgroup.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.RequestParams;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * <b>类                描述：</b>文章评论列表
 * <b>功能描述：</b>InformatioinArticleCommentActivity
 *
 */
public class InformatioinArticleCommentActivity extends BaseFragmentActivity {
	/**
	 * Base address only; getData appends the article id, the order flag and the page number on
	 * every request.
	 */
	private String url = Interface.INFO_COMMENT_DATA;// 请求评论数据不变url

	private FrameLayout topBannerLayout;// 顶部帧布局
	private FrameLayout backLayout;// 返回布局
	private ImageView backImg;// 返回图标
	private TextView tittle;// 页面标题
	private FrameLayout sequenceLayout;// 正反序布局
	private TextView leftSequence;// 正序
	private TextView rightSequence;// 逆序
	private PullToRefreshListView listView;// listview
	private LinearLayout mHeaderView;// 当前sticky的headerView
	private ImageView mHeadImg;// headView的image
	private TextView mHeadText;// headView text
	private ImageView exceptionLayout;// 加载失败替换布局
	private ProgressBar progressBar;// 加载进度
	private LinearLayout supportAndReplayLayout;// 支持和回复评论的容器
	private LinearLayout supportLayout;// 支持容器
	private LinearLayout replayLayout;// 回复容器
	private TextView supportText;// 支持文本
	private LinearLayout bottomLayout;// 写评论
	// 列表、适配器数据源数据
	private ArrayList<Comment> comments;
	private CommentAdapter commentAdapter;
	private CommentInfor commentInfor;// 评论功能默认判断数据
	private ArticleModel articleModel;// 文章数据，在开始写评论的时候被传递
	private boolean isBaiKe;
	private int mHeaderViewWidth;// 头视图的宽度和高度
	private int mHeaderViewHeight;
	/**
	 * Set from the length of the "hot-comments" array on each successful load. updateHeader treats
	 * list positions hotCommentCount and hotCommentCount + 1 as the border between the hot and
	 * newest sections.
	 */
	private int hotCommentCount = 0;// 当前集合中有多少热评数据
	// 分页数据
	private int pageCount = 1;// 评论服务端总页数
	/**
	 * Both page fields are overwritten by every successful response. Load-more stops once pageNo
	 * reaches pageCount, so with pageNo 2 and pageCount 3 it requests page 3 next.
	 */
	private int pageNo = 1;// 当前请求页码数
	private boolean isAddMore = false;// 是否为加载更多
	// 数据处理
	private int currentClickPos = 1; // 默认当前点解条目的位置，当状态改变后修改
	private Comment supportComment; // 正在投票的评论
	private FrameLayout.LayoutParams layoutParams; // 条目被点解时设置帧布局，利于重新定位来显示顶和回复布局
	/**
	 * Only 0 or 1; sent as the reverse query parameter.
	 */
	private int sequence = 0;// 正序，默认0
	/**
	 * Set by changeSequence and cleared by the next successful load, which scrolls past the hot
	 * comments.
	 */
	private boolean isSqquenceClick = false;// 是否点击过正反序，用于加载后定位到热评之后
	/**
	 * Written on ACTION_DOWN by the touch listener and read later by the item click to place the
	 * panel vertically.
	 */
	private float downY = 0;// 手指在磁屏幕的落点Y坐标
	/**
	 * Floor of the most recently tapped comment. It is not cleared, so it keeps the last tapped
	 * value.
	 */
	private String replyFloor2;// 对谁回复评论用到的参数
	private GestureDetector gestureDetector;// 手势操作类
	/**
	 * Read once in initView; when false, onFling never closes the page.
	 */
	private boolean gesture;// 是否开启滑动返回手势

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_article_comment_activity);
		// Must run before initView, because initView hands the comments list to the adapter and
		// attaches articleModel to the comment settings.
		getBundleData();
		initView();
		// No direct getData call is made here; the first page is expected to arrive through the
		// list's refresh listener, which calls getData(false).
		listView.showHeaderAndRefresh();
	}

	/**
	 * <pre>
	 * 描述：获取评论、回复参数和其他一些判断条件
	 */
	private void getBundleData() {
		// The page needs this extra: getData dereferences articleModel to build every request.
		articleModel = (ArticleModel) getIntent().getSerializableExtra(
				"articleModel");// 文章id与标题
		// The same list instance is given to the adapter, so later clear and addAll calls change
		// what the adapter shows.
		comments = new ArrayList<Comment>();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Used only to pick the analytics page name in onResume.
			isBaiKe = bundle.getBoolean("isbaike");// 是否为百科评论
		}
	}

	/**
	 * <pre>
	 * 描述：初始化布局
	 */
	private void initView() {
		topBannerLayout = (FrameLayout) findViewById(R.id.comment_top_layot);// 顶部帧布局
		backLayout = (FrameLayout) findViewById(R.id.app_back_layout);
		backImg = (ImageView) findViewById(R.id.app_back_btn);
		tittle = (TextView) findViewById(R.id.app_page_tittle);
		tittle.setText("评论");
		tittle.setTextColor(Color.WHITE);
		sequenceLayout = (FrameLayout) findViewById(R.id.sequence_layout);
		leftSequence = (TextView) findViewById(R.id.swith_view_left);
		rightSequence = (TextView) findViewById(R.id.switch_view_right);
		listView = (PullToRefreshListView) findViewById(R.id.information_article_comment_list);
		mHeaderView = (LinearLayout) findViewById(R.id.comment_top_item_tag);// 当前sticky的headerView
		mHeadImg = (ImageView) findViewById(R.id.comment_top_item_img);// headView的image
		mHeadText = (TextView) findViewById(R.id.comment_top_item_text);// headView text
		listView.setTimeTag("article_comment");
		exceptionLayout = (ImageView) findViewById(R.id.app_exception);// 网络异常布局
		progressBar = (ProgressBar) findViewById(R.id.comment_loading_progress);// 提示加载进度
		supportAndReplayLayout = (LinearLayout) findViewById(R.id.imformation_comment_support_replay_layout);// 顶和回复的容器
		supportLayout = (LinearLayout) findViewById(R.id.information_article_comment_support_layout);// 支持布局
		replayLayout = (LinearLayout) findViewById(R.id.information_article_comment_replay_layout);// 评论布局
		supportText = (TextView) findViewById(R.id.information_article_comment_support_text);// 支持text
		bottomLayout = (LinearLayout) findViewById(R.id.imformation_comment_bottom_layout);// 写评论布局
		commentAdapter = new CommentAdapter(this, comments);// 评论数据适配器
		// 设置全局监听事件
		listView.setAdapter(commentAdapter);
		// The touch listener also hides the vote/reply panel on any touch and feeds the swipe-back
		// gesture detector.
		listView.setOnTouchListener(onTouchListener);// 当显示顶和回复布局时，以点解空白区域作为消除顶和回复布局的条件
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnScrollListener(scrollListener);// 滚动事件监听
		listView.setPullAndRefreshListViewListener(pullAndRefreshlistListener);
		// Turns on the footer whose onLoadMore leads to getData(true).
		listView.setPullLoadEnable(true);
		supportLayout.setOnClickListener(clickListener);
		replayLayout.setOnClickListener(clickListener);
		bottomLayout.setOnClickListener(clickListener);
		backLayout.setOnClickListener(clickListener);
		sequenceLayout.setOnClickListener(clickListener);
		exceptionLayout.setOnClickListener(clickListener);
		gestureDetector = new GestureDetector(myGestureListener);
		// Reuses settings cached by an earlier page when present. Otherwise they are fetched, and
		// until that response arrives isCanComment refuses with an error toast.
		commentInfor = InformationHelper.commentInfor;
		if (commentInfor == null) {
			CacheParams cacheParams = new CacheParams(1, true);
			AsyncHttpClient.getHttpClientInstance().get(this,
					Interface.INFO_ARTICLE_COMMENTS_SETTING, cacheParams,
					getCommentSettingHandler);
		} else {
			commentInfor.setArticleModel(articleModel);
			InformationHelper.commentInfor = commentInfor;
		}
		// Gesture preference is read once, so a change made elsewhere takes effect only when the
		// page is opened again.
		gesture = SettingSaveUtil.getGestureStatus(this);
	}

	/**
	 * <pre>
	 * 描述：获取评论数据
	 * 
	 * @param isAddMore
	 *            是否为加载更多
	 */
	private void getData(boolean isAddMore) {
		// Kept in a field because the response handler reads it to decide whether to clear the
		// list before appending.
		this.isAddMore = isAddMore;
		String pageUrl = null;
		// The centre spinner appears only while the list is empty; otherwise the list's own
		// refresh or footer indicator is the visual cue.
		if (comments != null && comments.size() <= 0) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.INVISIBLE);
		}
		if (!isAddMore) {
			// Refresh and order changes always request page 1, for example base + id +
			// "?support=1&reverse=0&pageNo=1".
			pageUrl = url + articleModel.getId()
					+ "?support=1&reverse="
					+ sequence + "&pageNo=1";
		} else {
			// With pageNo 3 and pageCount 3 this stops the footer without a request. A response
			// lacking both keys leaves both at 0, which also stops further paging.
			if (pageNo >= pageCount) {
				listView.stopLoadMore();
				progressBar.setVisibility(View.GONE);
				return;
			} else {
				// Asks for the page after the last loaded one; pageNo itself is updated only when
				// the response arrives.
				pageUrl = url
						+ articleModel.getId()
						+ "?support=1&reverse="
						+ sequence + "&pageNo=" + (pageNo + 1);
			}
		}
		Log.v("yzh", "Get Comment Url - " + pageUrl);
		CacheParams cacheParams = new CacheParams(1, true);
		AsyncDownloadUtils.getJson(this, pageUrl, cacheParams, getCommentHandler);
	}

	/**
	 * <pre>
	 * 描述：是否允许发表评论
	 * @return
	 */
	private boolean isCanComment() {
		// Returns false, after showing a toast, when settings are not loaded or the forbid-time
		// flag is "1"; only then does a write screen stay closed.
		boolean canComment = false;
		if (commentInfor == null) {
			ToastUtils
					.show(InformatioinArticleCommentActivity.this,
							R.drawable.app_toast_failure, "亲，系统出错了");
			return canComment;
		} else {
			if (commentInfor != null
					&& commentInfor.getInForbidTime().equals("1")) {
				ToastUtils.show(InformatioinArticleCommentActivity.this,
						R.drawable.app_toast_failure, "亲，该段时间不能评论");
				return canComment;
			} else {
				canComment = true;
			}
		}
		return canComment;
	}

	/**
	 * <pre>
	 * 描述：点击正反序
	 */
	private void changeSequence() {
		// Flags the next successful load to jump to the first entry after the hot comments.
		isSqquenceClick = true;
		// Flips between 0 and 1 and shows only the label that matches the new order.
		if (sequence == 0) {
			sequence = 1;
			leftSequence.setVisibility(View.GONE);
			rightSequence.setVisibility(View.VISIBLE);
		} else {
			sequence = 0;
			leftSequence.setVisibility(View.VISIBLE);
			rightSequence.setVisibility(View.GONE);
		}
		// Reloads from page 1 so the whole list follows the new order.
		getData(false);
	}

	/**
	 * <pre>
	 * 描述：异常布局判断现实
	 */
	private void showOrHideException() {
		// When the adapter is empty the list is replaced by the failure image, and tapping that
		// image retries with getData(false).
		int count = commentAdapter.getCount();
		if (count > 0) {
			listView.setVisibility(View.VISIBLE);
			exceptionLayout.setVisibility(View.GONE);
			mHeaderView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			exceptionLayout.setVisibility(View.VISIBLE);
			mHeaderView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * <pre>
	 * 描述：支持评论
	 */
	private void sendSupport() {
		// The panel is hidden before posting. The comment comes from the item that opened it and
		// is kept for the reply.
		supportAndReplayLayout.setVisibility(View.GONE);
		// currentClickPos - 1 skips the refresh header; the default of 1 points at the first
		// comment.
		supportComment = comments.get(currentClickPos - 1);
		RequestParams params = new RequestParams();
		params.put("cid", supportComment.getId());
		params.put("sp", "1");
		AsyncHttpClient.getHttpClientInstance().post(
				InformatioinArticleCommentActivity.this,
				"http://cmt.example/action/comment/support_json.jsp", params,
				sendSupportHandler);
	}

	/**
	 * <pre>
	 * 描述：滚动时更新悬停的热评/最新评论头视图
	 * @param firstVisibleItem
	 */
	private void updateHeader(int firstVisibleItem) {
		// Position 0 is the refresh header, where the pinned header is hidden so the two don't
		// overlap.
		if (firstVisibleItem == 0) {
			mHeaderView.setVisibility(View.GONE);
		} else {
			mHeaderView.setVisibility(View.VISIBLE);
			// Re-layout happens only near the section border; elsewhere the header keeps its last
			// text and position.
			if (firstVisibleItem == hotCommentCount
					|| firstVisibleItem == hotCommentCount + 1) { // 改变头视图
				mHeaderViewWidth = mHeaderView.getMeasuredWidth();
				mHeaderViewHeight = mHeaderView.getMeasuredHeight();
				View firstView = listView.getChildAt(0);// 取得第一个条目
				int bottom = firstView.getBottom(); // 取第一条目的底部
				int headerHeight = mHeaderView.getHeight();// 取得头布局的高度
				// One pixel less than the header height, so the push-up starts just as the
				// boundary row's bottom passes under the header.
				headerHeight--;
				int y = 0;
				// Position hotCommentCount is the last hot row, counting from 1 after the refresh
				// header. As it scrolls out, the header is pushed up with it: bottom 30 and height
				// 50 give headerHeight 49 and y = -19.
				if (firstVisibleItem == hotCommentCount) { // 热评逻辑
					if (bottom < headerHeight) {// 像往上拉
						y = (bottom - headerHeight);
					}
					mHeadText.setText("最热评论");
					mHeadImg.setImageResource(R.drawable.information_comment_hot_tag);
				} else {// 全部评论
					if (bottom < headerHeight) {// 像往上拉
						y = 0;
					}
					mHeadText.setText("最新评论");
					mHeadImg.setImageResource(R.drawable.information_comment_all_tag);
				}
				// Skips layout() when the top is already at y, because onScroll fires on every
				// scroll step.
				if (mHeaderView.getTop() != y) {
					mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight
							+ y);
					mHeaderView.invalidate();
				}
			}
		}
	}

	/**
	 * 获取评论数据
	 */
	private AsyncDownloadUtils.JsonHttpHandler getCommentHandler = new AsyncDownloadUtils.JsonHttpHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			// optInt gives 0 for a missing key, which makes the next load-more stop at once.
			pageNo = response.optInt("pageNo");
			pageCount = response.optInt("pageCount");

			if (response.optJSONArray("hot-comments") != null) {
				hotCommentCount = response.optJSONArray("hot-comments")
						.length();
			} else {
				hotCommentCount = 0;
			}
			try {
				// Only a refresh replaces the list; load-more appends to it.
				if (!isAddMore) {
					comments.clear();
				}
				// If parsing throws, a refresh leaves the list cleared and the failure toast
				// shows; the steps below still run and show the empty state.
				comments.addAll(InformationHelper.getComment(response, isAddMore));
			} catch (JSONException e) {
				ToastUtils.showLoadFailure(InformatioinArticleCommentActivity.this);
				e.printStackTrace();
			}
			commentAdapter.setComments(comments);
			commentAdapter.notifyDataSetChanged();
			if (isSqquenceClick) {
				// With 5 hot comments this selects position 6, the first row after the hot section
				// plus the refresh header.
				listView.setSelection(hotCommentCount + 1);
				isSqquenceClick = false;
			}
			listView.stopRefresh(true);
			listView.stopLoadMore();// 隐藏页脚
			// Decides between the list and the retry image from the adapter count after the
			// update.
			showOrHideException();
			progressBar.setVisibility(View.GONE);// 让进度条消失
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			// The page name is prefixed to the failure content passed to the base handler.
			super.onFailure(context, error, "InformatioinArticleCommentActivity+1"+content);
			listView.stopRefresh(false);
			listView.stopLoadMore();
			showOrHideException();
			progressBar.setVisibility(View.GONE);
		}
	};
	private JsonHttpResponseHandler getCommentSettingHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			try {
				// Any parse exception leaves commentInfor as it was, which is null on this path,
				// so commenting stays refused.
				commentInfor = InformationHelper.getCommentInfor(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stored in the shared static so other comment pages skip the fetch.
			if (commentInfor != null) {
				commentInfor.setArticleModel(articleModel);
				InformationHelper.commentInfor = commentInfor;
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Log.v("wb-test", "获取评论设置信息失败");
		}
	};
	/**
	 * 发送顶的回调
	 */
	private AsyncHttpResponseHandler sendSupportHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(Throwable error, String content) {
			// The toast runs before the base handler's own failure handling.
			ToastUtils.showNetworkException(InformatioinArticleCommentActivity.this);
			super.onFailure(error, content);
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
			JSONObject obj = null;
			try {
				// On a parse error obj stays null, so only the resubmit toast appears.
				obj = new JSONObject(content);
			} catch (JSONException e) {
				ToastUtils.show(InformatioinArticleCommentActivity.this,
						R.drawable.app_toast_failure, "亲，提交错误，请重新提交");
				e.printStackTrace();
			}
			if (obj != null) {
				String alertStr = obj.optString("status");
				// "0" means the vote counted and "-1" a repeat vote; any other status is ignored
				// without a message.
				if (alertStr.equals("0")) {
					// The count goes up on the comment the vote was sent for, even if another one
					// was tapped or the list was reloaded meanwhile.
					supportComment.setSupport(supportComment.getSupport() + 1);
					commentAdapter.notifyDataSetChanged();
					ToastUtils.show(
							InformatioinArticleCommentActivity.this, "投票成功");
				} else if (alertStr.equals("-1")) {
					ToastUtils.show(InformatioinArticleCommentActivity.this,"不能重复投票");
				}
			}
		}
	};
	/**
	 * <pre>
	 * 功能描述：关于布局或者条目点解事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// One listener serves the vote, reply, write, back, order and retry views, told apart
			// by view id.
			int id = view.getId();
			if (id == R.id.information_article_comment_support_layout) {
				// 顶动作
				sendSupport();
			} else if (id == R.id.information_article_comment_replay_layout) {
				// A reply carries replyFloor2 from the last tapped comment. Request code 5 is what
				// onActivityResult checks for a reload.
				if (isCanComment()) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("articleModel", articleModel);
					bundle.putString("replyFloor2", replyFloor2);
					IntentUtils
							.startActivityForResult(
									InformatioinArticleCommentActivity.this,
									InformatioinArticleCommentWriteActivity.class,
									bundle, 5);
				}
				// The panel closes whether or not commenting was allowed.
				supportAndReplayLayout.setVisibility(View.GONE);
			} else if (id == R.id.imformation_comment_bottom_layout) {
				// The bottom bar opens the same write screen without replyFloor2, making a
				// top-level comment.
				if (isCanComment()) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("articleModel", articleModel);
					IntentUtils
							.startActivityForResult(
									InformatioinArticleCommentActivity.this,
									InformatioinArticleCommentWriteActivity.class,
									bundle, 5);
				}
			} else if (id == R.id.app_back_layout) {
				onBackPressed();
			} else if (id == R.id.sequence_layout) {
				changeSequence();
			} else if (id == R.id.app_exception) {
				// Tapping the failure image retries page 1.
				getData(false);
			}
		}
	};
	/**
	 * <pre>
	 * 功能描述：listView滚动监听事件
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Runs on every scroll event, including layout passes, so the pinned header follows
			// the list.
			updateHeader(firstVisibleItem);
		}
	};
	/**
	 * <pre>
	 * 功能描述：评论条目点击事件
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int totalCount = listView.getCount();
			// Position 0 is the refresh header and the last position is the load-more footer;
			// neither opens the panel.
			if (position == 0 || position >= totalCount - 1) { // 点击的是第一个条目或最后一个条目
				return;
			}
			currentClickPos = position;// 记录当前条目的位置,方便去进行一些处理
			// 布局容器定位
			layoutParams = (FrameLayout.LayoutParams) supportAndReplayLayout
					.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			// Places the panel so the finger lands three quarters down it: with downY 400 and a
			// panel height of 80 the top margin is 340.
			int marginTop = (int) downY - supportAndReplayLayout.getHeight()
					* 3 / 4;
			// 不要超过底部和顶部
			if (marginTop < 0) {
				marginTop = 0;
			} else if (marginTop > listView.getHeight()
					- supportAndReplayLayout.getHeight()) {
				marginTop = listView.getHeight()
						- supportAndReplayLayout.getHeight();
			}
			Log.v("wb", "marginTop:" + marginTop + "   layoutH:"
					+ supportAndReplayLayout.getMeasuredHeight());
			// 获取点击的item的顶数并在顶的按钮上显示
			String floor = "";
			// Shows the tapped comment's vote count on the button and records its floor for a
			// reply.
			if (comments != null & comments.get(position - 1) != null) {
				floor = comments.get(position - 1).getSupport() + "";
				supportText.setText("顶" + "(" + floor + ")");
				replyFloor2 = comments.get(position - 1).getFloor();
			} else {// 默认顶0
				supportText.setText("顶(0)");
			}
			// Only a top margin is set; gravity centres the panel horizontally in the frame.
			layoutParams.setMargins(0, marginTop, 0, 0);// 定位该容器在Y上的距离
			supportAndReplayLayout.setLayoutParams(layoutParams);
			supportAndReplayLayout.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * <pre>
	 * 功能描述：Touch监听，记录手指按下的Y轴坐标，点击回复或顶布局，布局设置gone
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The down point is saved before the click arrives, which is how onItemClick knows
			// where the finger was.
			if (event != null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downY = event.getY();
				}
			}
			// Any touch closes an open panel. A tap on an item reopens it in onItemClick, which
			// follows the touch.
			if (supportAndReplayLayout.getVisibility() == View.VISIBLE) {
				supportAndReplayLayout.setVisibility(View.GONE);
			}
			// The event is consumed only when the gesture detector reports a handled fling, which
			// is what closes the page.
			return gestureDetector.onTouchEvent(event);
		}
	};

	/**
	 * <pre>
	 * 描述：下拉刷新，上拉加载
	 */
	private PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshlistListener = new PullToRefreshListView.PullAndRefreshListViewListener() {

		@Override
		public void onRefresh() {
			getData(false);
		}

		@Override
		public void onLoadMore() {
			getData(true);
		}
	};
	private GestureDetector.OnGestureListener myGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Swipe-back is skipped when either event is missing or the setting is off.
			if(e1==null || e2 == null || !gesture) return false;
			float x1 = e1.getX();
			float x2 = e2.getX();
			float y1 = e1.getY();
			float y2 = e2.getY();
			// Needs horizontal speed above 100, a rightward move, and horizontal travel more than
			// twice the vertical travel, up or down. For example x 50→250 and y 300→260 gives 200
			// > 80, so the page closes.
			if ((Math.abs(velocityX) > 100 // 大小限制
				&& x2 > x1
				&& y1 > y2 && (x2 - x1) > ((y1 - y2) * 2 /* *2加缓冲区域作用 */))
				|| (Math.abs(velocityX) > 100  && x2 > x1 && y2 > y1 && x2 - x1 > ((y2 - y1) * 2))) { // 速度限制
				finish();
				// No enter animation, only the right fade-out for the closing page.
				overridePendingTransition(0, R.anim.right_fade_out);
				return true;
			}
			return false;
		}
	};

	// --------------------------------------------生命周期------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from the write screen for request 5 scrolls to the top and refreshes to
		// show the new comment.
		if (requestCode == 5 && resultCode == 1) {
			listView.setSelection(0);
			listView.showHeaderAndRefresh();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The read counter goes up on every resume, including returns from the write screen.
		CountUtils.incCounterAsyn(Config.COMMENT_READ);
		if (isBaiKe) {
			// The page name sent to analytics depends on the isbaike extra.
			Mofang.onResume(this, "百科评论页面");
		} else {
			Mofang.onResume(this, "文章评论页面");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Matches the analytics resume call above.
		Mofang.onPause(this);
	}

	// ------------------------------------------------end---------------------------------------
}
