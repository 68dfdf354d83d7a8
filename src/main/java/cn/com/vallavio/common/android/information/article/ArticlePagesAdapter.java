/*
 * Lists an article's pages as 44dp rows labelled with the 1-based page number and the page title,
 * and highlights the selected page. The selection is kept as a 0-based row index taken from a
 * 1-based page number.
 */
package cn.com.vallavio.common.android.information.article;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.pcgroup.common.android.utils.DisplayUtils;

public class ArticlePagesAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context;
	private String[] pages;
	/**
	 * 0-based index, so before setselectedPos is called the first row is highlighted.
	 */
	private int selectedPos;
	private boolean isNight;

	public ArticlePagesAdapter(Activity context, String[] pages) {
		this.context = context;
		inflater = context.getLayoutInflater();
		this.pages = pages;
	}

	public ArticlePagesAdapter(Activity context, String[] pages,
			boolean isNight) {
		this.context = context;
		inflater = context.getLayoutInflater();
		this.pages = pages;
	}

	public void setNight(boolean isNight) {
		this.isNight = isNight;
	}

	/**
	 * Replaces the titles array. The list only redraws once the adapter is notified of the change.
	 */
	public void setPages(String[] pages) {
		this.pages = pages;
	}

	public void setselectedPos(int pos) {

		// Converts a 1-based page number to a row index: page 3 highlights row 2.
		this.selectedPos = pos - 1;
	}

	@Override
	public int getCount() {
		return pages != null ? pages.length : 0;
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
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.information_article_pages_list_item, null);
		}
		LinearLayout pageLayout = (LinearLayout) convertView
				.findViewById(R.id.pages_layout);
		// Height is recomputed from 44 dp for each row, so recycled rows always get the same fixed
		// height.
		int height = DisplayUtils.convertDIP2PX(context, 44.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, height);
		pageLayout.setLayoutParams(params);

		TextView itemTittle = (TextView) convertView
				.findViewById(R.id.information_article_page_list_item_text);
		// Both branches set a colour so a recycled row cannot keep an earlier row's highlight.
		if (selectedPos == position) {
			pageLayout.setBackgroundColor(Color.parseColor("#FFE9E9"));
		} else {
			pageLayout.setBackgroundColor(Color.WHITE);
		}
		// Example: position 0 with title "Intro" shows "第1页：Intro". A null title leaves the text
		// after the colon empty.
		itemTittle.setText("第" + (position + 1) + "页："
				+ (pages[position] == null ? "" : pages[position]));
		return convertView;
	}
}
