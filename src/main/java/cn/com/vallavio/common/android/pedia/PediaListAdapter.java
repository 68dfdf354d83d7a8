/*
 * Binds the visible category rows, indenting each title by its hierarchy and choosing the arrow
 * and text color from whether the entry has children and whether they are expanded. It reads the
 * list the fragment passes in by reference, so the fragment's in-place changes appear after
 * notifyDataSetChanged.
 */
package cn.com.vallavio.common.android.pedia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.model.Pedia;
import cn.com.pcgroup.common.android.utils.DisplayUtils;

import java.util.List;

public class PediaListAdapter extends BaseAdapter {
	private Context context;
	private List<Pedia.ResponseInfo.WikiSortListContent> dataList;
	private RelativeLayout.LayoutParams params;
	private int margin;

	public PediaListAdapter(Context context, List<Pedia.ResponseInfo.WikiSortListContent> dataList) {
		this.context = context;
		this.dataList = dataList;
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(context != null){
			// The unit indent is 20dp converted to pixels; it stays 0 when context is null.
			margin = DisplayUtils.convertDIP2PX(context, 20.0F);
		}
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Cache holder = null;
		if(convertView == null){
			holder = new Cache();
			convertView = LayoutInflater.from(context).inflate(R.layout.pedia_listview_item, null);
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.pedia_listview_item_layout);
			holder.title = (TextView)convertView.findViewById(R.id.pedia_listview_item_title);
			holder.flage = (ImageView)convertView.findViewById(R.id.pedia_listview_item_flage);
			convertView.setTag(holder);
		}else{
			holder = (Cache)convertView.getTag();
		}
		Pedia.ResponseInfo.WikiSortListContent item = (Pedia.ResponseInfo.WikiSortListContent)getItem(position);
		if(item != null){
			holder.title.setText(item.getName() != null ? item.getName() : "");
			int level = item.getHierarchy();
			
			// New params are made on each bind because a recycled row may be at another level.
			// Example: with margin 40px, a level 3 title gets an 80px left indent and a 10px right
			// margin, to the left of the arrow.
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if(params != null){
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.LEFT_OF, R.id.pedia_listview_item_flage);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.rightMargin = margin/4;
				params.leftMargin = (level - 1)*margin;
				holder.title.setLayoutParams(params);
			}
			// setItem resets the background, arrow and color on every bind so recycled rows drop
			// old styling. For parents the arrow is then replaced by up or down according to the
			// expanded state.
			setItem(holder.layout, holder.flage, holder.title, item.isHasChildren(), level);
			if(item.isHasChildren()){
				if(item.isChildrenVisible()){
					holder.flage.setImageResource(R.drawable.arrow_up);
				}else{
					holder.flage.setImageResource(R.drawable.arrow_down);
				}
			}
		}
		return convertView;
	}

	/**
	 * 设置子项
	 * @param layout
	 * @param flage
	 * @param title
	 * @param hasChildren
	 * @param level
	 */
	private void setItem(View layout, ImageView flage, TextView title, boolean hasChildren, int level){
		if(layout != null && flage != null && title != null && context != null){
			layout.setBackgroundResource(R.drawable.app_listview_item_middle_gray_bg);
			if(hasChildren){
				flage.setImageResource(R.drawable.arrow_down);
				// Level 1 parents use black and deeper parents the section color; leaves get
				// arrow_right and one color at any level.
				if(1 == level){
					title.setTextColor(context.getResources().getColor(R.color.black));
				}else{
					title.setTextColor(context.getResources().getColor(R.color.section));
				}
			}else{
				flage.setImageResource(R.drawable.arrow_right);
				title.setTextColor(context.getResources().getColor(R.color.pager_select_text_color));
			}
		}
	}
	/**
	 * Stored in each row's tag so reused rows skip findViewById.
	 */
	private class Cache{
		private RelativeLayout layout;
		private TextView title;
		private ImageView flage;
	}
}
