package cn.com.vallavio.common.android.common.widget.refreshlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉（或点页脚）加载更多的列表。构造时加入一个下拉头部（位置 0）和一个页脚（最后一项）。
 * 上次刷新时间按 setTimeTag 的键保存，刷新成功时更新。
 */
public class PullToRefreshListView extends ListView {
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;
	/** 手指移动距离与头部拉开高度之比 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final String TIME_PREFS = "pull_refresh_time";

	/** 刷新与加载更多的回调 */
	public interface PullAndRefreshListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private PullAndRefreshListViewListener listener;
	private final View headerContainer;
	private final int headerHeight;
	private final View headerArrow;
	private final View headerProgressBar;
	private final TextView headerHint;
	private final TextView headerTime;
	private final PullToRefreshListViewFooter footer;
	private String timeTag;
	private boolean refreshing;
	private boolean pullLoadEnable;
	private boolean loadingMore;
	private float lastY = -1;
	private float pullUpDistance;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 头部：容器高度即露出的高度，内容固定高度贴底
		LinearLayout header = new LinearLayout(context);
		headerContainer = LayoutInflater.from(context).inflate(R.layout.app_pull_listview_header, header, false);
		header.addView(headerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		headerHeight = headerContainer.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		headerArrow = headerContainer.findViewById(R.id.xlistview_header_arrow);
		headerProgressBar = headerContainer.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerContainer.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerContainer.findViewById(R.id.xlistview_header_time);
		addHeaderView(header, null, false);
		setHeaderState(STATE_NORMAL);

		footer = new PullToRefreshListViewFooter(context);
		footer.hide();
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setPullAndRefreshListViewListener(PullAndRefreshListViewListener listener) {
		this.listener = listener;
	}

	/** 是否显示页脚、允许加载更多 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			footer.show();
			footer.setState(PullToRefreshListViewFooter.STATE_NORMAL);
		} else {
			footer.hide();
		}
	}

	/** 保存“上次刷新时间”所用的键，并显示该时间 */
	public void setTimeTag(String tag) {
		timeTag = tag;
		long time = timePrefs().getLong(tag, 0);
		headerTime.setText(time == 0 ? "" : new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)));
	}

	/** 展开头部并开始刷新（回调 onRefresh）；已在刷新时不重复 */
	public void showHeaderAndRefresh() {
		if (refreshing) {
			return;
		}
		setSelection(0);
		startRefresh();
	}

	/** 结束刷新；success 为 true 时记下刷新时间 */
	public void stopRefresh(boolean success) {
		if (!refreshing) {
			return;
		}
		refreshing = false;
		setHeaderState(STATE_NORMAL);
		setHeaderVisibleHeight(0);
		if (success && timeTag != null) {
			timePrefs().edit().putLong(timeTag, System.currentTimeMillis()).commit();
			setTimeTag(timeTag);
		}
	}

	public void stopLoadMore() {
		loadingMore = false;
		footer.setState(PullToRefreshListViewFooter.STATE_NORMAL);
	}

	/** 结束刷新与加载更多 */
	public void stopLoad() {
		stopRefresh(true);
		stopLoadMore();
	}

	private SharedPreferences timePrefs() {
		return getContext().getSharedPreferences(TIME_PREFS, Context.MODE_PRIVATE);
	}

	private void startRefresh() {
		refreshing = true;
		setHeaderState(STATE_REFRESHING);
		setHeaderVisibleHeight(headerHeight);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loadingMore) {
			return;
		}
		loadingMore = true;
		footer.setState(PullToRefreshListViewFooter.STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		headerArrow.setRotation(state == STATE_READY ? 180 : 0);
		headerProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(state == STATE_READY ? R.string.release_to_refresh_label
				: state == STATE_REFRESHING ? R.string.pull_to_refreshing_label : R.string.pull_to_refresh_label);
	}

	private int getHeaderVisibleHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContainer.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (!refreshing && getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉开头部，超过头部高度后松手即刷新
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
				setSelection(0);
			} else if (pullLoadEnable && !loadingMore && getLastVisiblePosition() == getCount() - 1
					&& (pullUpDistance > 0 || deltaY < 0)) {
				// 在底部上拉：超过一定距离后松手即加载更多
				pullUpDistance = Math.max(0, pullUpDistance - deltaY);
				footer.setState(pullUpDistance > PULL_LOAD_MORE_DELTA ? PullToRefreshListViewFooter.STATE_READY
						: PullToRefreshListViewFooter.STATE_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && getHeaderVisibleHeight() > 0) {
				if (getHeaderVisibleHeight() > headerHeight) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			if (pullUpDistance > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			} else if (!loadingMore) {
				footer.setState(PullToRefreshListViewFooter.STATE_NORMAL);
			}
			pullUpDistance = 0;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
