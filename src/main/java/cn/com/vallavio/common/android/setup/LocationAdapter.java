/*
 * Builds the popup rows from a list of Location items, one TextView per row, reusing rows through
 * a small view holder. When created with mIsLevelMore, rows with a level above 0 get a left margin
 * of (level - 1) margins while the tag passed to setTag is below 3, and no margin at levels 3 and
 * 4. The adapter reads the caller's list directly, so changes appear after notifyDataSetChanged.
 */
package cn.com.vallavio.common.android.setup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.model.Location;
import cn.com.pcgroup.common.android.utils.DisplayUtils;

import java.util.List;

public class LocationAdapter extends BaseAdapter {

	private Context context;
	private List<Location> list;
	/**
	 * When false, setPadding never changes a row's layout params.
	 */
	private boolean isLevelMore;
	/**
	 * The pixel value from DisplayUtils.convertDIP2PX for 20; it stays 0 when no context is given.
	 */
	private int margin;
	private RelativeLayout.LayoutParams params;
	private int tag;

	public LocationAdapter(Context mcontext, List<Location> datalist,
			boolean mIsLevelMore) {
		this.context = mcontext;
		this.list = datalist;
		this.isLevelMore = mIsLevelMore;
		if (mIsLevelMore) {
			if (mcontext != null) {
				margin = DisplayUtils.convertDIP2PX(mcontext, 20);
			}
			// setPadding gives each row it touches its own copy of these LayoutParams.
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// Example: if margin is 40, the right margin is 20 and a level-3 row at tag 1 gets a
			// left margin of 80.
			params.rightMargin = margin / 2;
		}
	}

	@Override
	public int getCount() {
		return null != list ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null != list ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cache cache;
		// A new row is inflated only when no recycled view is offered; otherwise its holder is
		// read back from the view tag.
		if (convertView == null) {
			cache = new Cache();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.location_popup_item, null);
			cache.name = (TextView) convertView
					.findViewById(R.id.location_pop_item_name);
			convertView.setTag(cache);
		} else {
			cache = (Cache) convertView.getTag();
		}

		Location item = list.get(position);
		if (item != null) {
			int level = item.getLevel();
			String name = item.getName();
			if(!TextUtils.isEmpty(name)){
				cache.name.setText(item.getName());
			}else{
				cache.name.setText("");
			}
			// Rows with a level of 0 or below keep whatever layout params their recycled view
			// already had.
			setPadding(cache.name, level);
		}
		return convertView;
	}

	private void setPadding(TextView t, int level) {
		if (t != null && level > 0 && isLevelMore) {
			params = new RelativeLayout.LayoutParams(params);
			// Levels 1 and 2 indent by depth (level 1 gets 0, level 2 gets one margin); levels 3
			// and 4 stay flat.
			if (tag < 3) {
				if (params != null) {
					params.leftMargin = (level - 1) * margin;
				}
			} else {
				if (params != null) {
					params.leftMargin = 0;
				}
			}
			if (params != null) {
				t.setLayoutParams(params);
			}
		}
	}

	private class Cache {
		TextView name;
	}

	/**
	 * Returns the adapter so the caller can chain notifyDataSetChanged.
	 */
	public LocationAdapter setTag(int tag) {
		this.tag = tag;
		return this;
	}
}
