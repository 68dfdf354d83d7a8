/*
 * Base fragment that may own an image fetcher. When it is a top-level fragment inside a
 * SlidingFragmentActivity, it also routes the sliding menu's open and close events to hooks that
 * subclasses can override. Call order matters: setLoadedImgSize and setImageFetcherEnabled only
 * take effect before onCreate, while setLoadingImgSize needs the fetcher that onCreate creates.
 * Subclasses can attach scrollListener to their lists so that image work pauses during flings.
 */
package cn.com.vallavio.common.android.common.base;

import android.os.Bundle;
import android.widget.AbsListView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.ImageFetcherUtils;
import cn.com.vallavio.common.android.common.slidingmeun.SlidingFragmentActivity;
import cn.com.vallavio.common.android.common.slidingmeun.SlidingMenu;
import cn.com.vallavio.common.android.common.utils.SoftInputUtils;

/**
 * 带图片加载器的 Fragment 基类。
 * <ul>
 * <li>onCreate 建立 imageFetcher（setImageFetcherEnabled(false) 时不建，setLoadedImgSize 须在其前调用）；</li>
 * <li>作为顶层 Fragment 显示在 SlidingFragmentActivity 中时，onResume 把侧滑菜单的打开/关闭监听
 * 注册为本页的 onSlidingMenuOpened / onSlidingMenuClosed。</li>
 * </ul>
 */
public class BaseMultiImgFragment extends BaseFragment {
	protected ImageFetcher imageFetcher;
	private ImageFetcherUtils.BuildParams buildParams;
	private boolean imageFetcherEnabled = true;

	/** 列表快速滑动时暂停加载图片，停下后继续 */
	protected AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (imageFetcher != null) {
				// Any other scroll state, including slow touch scrolling and idle, lets loading
				// resume.
				imageFetcher.setPauseWork(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	protected SlidingMenu.OnOpenedListener onOpenedListener = new SlidingMenu.OnOpenedListener() {
		@Override
		public void onOpened() {
			onSlidingMenuOpened();
		}
	};

	protected SlidingMenu.OnClosedListener onClosedListener = new SlidingMenu.OnClosedListener() {
		@Override
		public void onClosed() {
			onSlidingMenuClosed();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fetcher that already exists is kept rather than replaced, and none is built when the
		// fetcher has been disabled.
		if (imageFetcherEnabled && imageFetcher == null) {
			// The child fragment manager scopes the fetcher to this fragment; buildParams stays
			// null unless setLoadedImgSize ran earlier.
			imageFetcher = ImageFetcherUtils.instanceImageFecher(getActivity(), getChildFragmentManager(), buildParams);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (imageFetcher != null) {
			ImageFetcherUtils.onResume(imageFetcher);
		}
		// Nested fragments skip this, so only a top-level fragment registers with the menu, and it
		// registers again on every resume.
		if (getParentFragment() == null && getActivity() instanceof SlidingFragmentActivity) {
			SlidingMenu menu = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();
			if (menu != null) {
				menu.setOnOpenedListener(onOpenedListener);
				menu.setOnClosedListener(onClosedListener);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (imageFetcher != null) {
			ImageFetcherUtils.onDestroy(imageFetcher);
		}
	}

	/** 加载后的图片尺寸，须在 super.onCreate 之前调用 */
	public void setLoadedImgSize(int width, int height) {
		// Each call replaces the earlier params, and a fetcher that already exists is not rebuilt.
		buildParams = new ImageFetcherUtils.BuildParams();
		buildParams.setImgSize(width, height);
	}

	/**
	 * 加载中占位图（width、height 为占位图的尺寸）；须在 super.onCreate 之后调用
	 */
	public void setLoadingImgSize(int width, int height, int loadingImgRes) {
		// Does nothing when the fetcher has not been created yet or was disabled.
		if (imageFetcher != null) {
			imageFetcher.setLoadingImage(loadingImgRes);
		}
	}

	/** 为 false 时 onCreate 不建立 imageFetcher */
	public void setImageFetcherEnabled(boolean enabled) {
		imageFetcherEnabled = enabled;
	}

	/** 侧滑菜单打开后调用：收起软键盘 */
	protected void onSlidingMenuOpened() {
		SoftInputUtils.closedSoftInput(getActivity());
	}

	/** 侧滑菜单关闭后调用；供子类覆盖的钩子，基类无事可做 */
	protected void onSlidingMenuClosed() {
	}
}
