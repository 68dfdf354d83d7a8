/*
 * Drives page-by-page loading for a PageListView, using scroll state kept in a
 * PageListViewServiceBean. When the last row is visible, more pages remain and no load is pending,
 * onScroll shows the footer and advances pageNo. It then marks a load as pending and calls the
 * listener's deal after 500 ms. The caller must then call loadFinish or loadError to clear the
 * pending flag, or no further page is ever requested.
 */
package cn.com.vallavio.common.android.common.widget;

import android.os.Handler;
import android.util.Log;

public class PageListViewService {

	public static void onScroll(final PageListViewServiceBean bean) {
		if(bean == null) {
			return;
		}
		//当前最后一个可见的item的索引
		if(bean.getLastVisibleItem() == 0 || bean.getTotalItemCount() <= 0) {
			return;
		}
		if(bean.getLastVisibleItem()+1 == bean.getTotalItemCount()) {//如果最后一个可见的item是列表的最后一项
			//当pageNo<pageCount时可继续下一页的加载
			if(bean.getPageNo() < bean.getPageCount()) {
				// Repeated scroll events at the bottom would otherwise start duplicate requests.
				if(bean.isLaodFinish()) {
					if(bean.getListView() != null) {
						bean.getListView().setFooterVisible(true);
					}
					//一页内最大条目/每页条目数=当前页数(+1=下一页)
					bean.setPageNo(numberRounding(bean.getTotalItemCount(),bean.getPageSize())+1);
					bean.setLaodFinish(false);
					// new Handler() binds to the calling thread's Looper, so onScroll must run on
					// a looper thread such as the UI thread.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(bean.getListener()!=null) {
								bean.getListener().deal();
								Log.i("devlog", "pageNo = "+bean.getPageNo());
							}
						}
					}, 500);	
				}
			}
		}
	}
	
	/**
	 * spand：被除数
	 * number:除数
	 */
	public static int numberRounding(int spand, int number) {
		// Ceiling division with a divisor of 0 mapped to 0; for example 21 and 10 give 3.
		return number!=0?new Double(Math.ceil(((double)spand)/number)).intValue():0;
	}
	
	/**
	 * 数据加载完成时调用的方法
	 */
	public static void loadFinish(PageListView listView, PageListViewServiceBean bean) {
		if(listView != null) {
			listView.setFooterVisible(false);
		}
		if(bean != null) {
			bean.setLaodFinish(true);
		}
	}
	/**
	 * 加载出错时调用: 总页数为0时直接隐藏页脚,
	 * 否则先显示页脚,500ms后再隐藏
	 */
	public static void loadError(final PageListView listView, final PageListViewServiceBean bean) {
		if(listView != null) {
			// A null bean also takes the show-then-hide path, because its pageCount cannot be
			// read.
			if(bean == null || bean.getPageCount() != 0) {
				listView.setFooterVisible(true);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setFooterVisible(false);
					}
				}, 500);
			} else {
				listView.setFooterVisible(false);
			}
		}
		if(bean != null) {
			bean.setLaodFinish(true);
		}
	}
	
	/**
	 * PageListView滑动监听的封装类,包括进行分页显示时需要的 
	 * PageNo:当前页数
	 * PageSize:当前页显示的条目
	 * TotalItemCount:当前listview中item的总数
	 * LastVisibleItem:当前最后一个可见的item的索引,
	 * PageCount:一共可以分页的页数
	 */
	public static class PageListViewServiceBean {
		
		/**
		 * Zero-based index, so it equals totalItemCount - 1 at the bottom of the list.
		 */
		private int lastVisibleItem;
		private int totalItemCount;
		private int pageSize;
		private int pageNo = 1;
		private int pageCount;
		/**
		 * Starts true so that the first time the user reaches the bottom, a load can start.
		 */
		private boolean laodFinish = true;
		private PageListView listView;
		private PageListViewServiceLoadListener listener;
		
		public int getLastVisibleItem() {
			return lastVisibleItem;
		}
		public void setLastVisibleItem(int lastVisibleItem) {
			this.lastVisibleItem = lastVisibleItem;
		}
		public int getTotalItemCount() {
			return totalItemCount;
		}
		public void setTotalItemCount(int totalItemCount) {
			this.totalItemCount = totalItemCount;
		}
		public int getPageSize() {
			return pageSize;
		}
		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
		public int getPageNo() {
			return pageNo;
		}
		public void setPageNo(int pageNo) {
			this.pageNo = pageNo;
		}
		public int getPageCount() {
			return pageCount;
		}
		public void setPageCount(int pageCount) {
			this.pageCount = pageCount;
		}
		public boolean isLaodFinish() {
			return laodFinish;
		}
		public void setLaodFinish(boolean laodFinish) {
			this.laodFinish = laodFinish;
		}
		public PageListViewServiceLoadListener getListener() {
			return listener;
		}
		public void setListener(PageListViewServiceLoadListener listener) {
			this.listener = listener;
		}
		public PageListView getListView() {
			return listView;
		}
		public void setListView(PageListView listView) {
			this.listView = listView;
		}
	}
	
	/**
	 * PageListView滑动监听封装类的接口
	 */
	public interface PageListViewServiceLoadListener {
		/**
		 * 滑动到底部需要加载下一页时回调
		 */
		public void deal();
	}
}
