/*
 * ListView that adds a pull-to-refresh footer when it is constructed and hides it at once.
 * setFooterVisible toggles the footer through show and hide, and PageListViewService calls it
 * while a page loads.
 */
package cn.com.vallavio.common.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import cn.com.vallavio.common.android.common.widget.refreshlist.PullToRefreshListViewFooter;

public class PageListView extends ListView {

	private PullToRefreshListViewFooter footer;
	
	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new PullToRefreshListViewFooter(context);
		this.addFooterView(footer);
		setFooterVisible(false);
	}

	/**
	 * 设置页脚的显示状态
	 */
	public void setFooterVisible(boolean flag) {
		if(footer != null) {
			if(flag) {
				footer.show();
			} else {
				footer.hide();
			}
		}
	}
}
