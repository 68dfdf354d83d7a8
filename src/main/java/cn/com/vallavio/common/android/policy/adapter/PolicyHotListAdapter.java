/*
 * Binds a list of HotBbs.HotBbsList items to rows that each show a clock icon, a title, a creation
 * time and a reply count. getView inflates a row only when the list view has none to recycle, and
 * keeps the row's child views in a Cache stored as the row's tag so later binds skip the lookups.
 * A null list gives zero rows, and null title or time strings are shown as empty text.
 */
package cn.com.vallavio.common.android.policy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.model.HotBbs;

import java.util.List;

public class PolicyHotListAdapter extends BaseAdapter {
	private Context context;
	private List<HotBbs.HotBbsList> dataList;

	public PolicyHotListAdapter(Context context, List<HotBbs.HotBbsList> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never asked for a position in that case.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Null is returned only when the list is null; getCount keeps that from happening during
		// normal binding.
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Cache holder;
		if (convertView == null) {
			holder = new Cache();
			convertView = LayoutInflater.from(this.context)
					.inflate(R.layout.policy_hot_listview_item, null);
			holder.clock = (ImageView) convertView
					.findViewById(R.id.policy_hot_listview_clock);
			holder.title = (TextView) convertView
					.findViewById(R.id.policy_hot_listview_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.policy_hot_listview_time);
			holder.replayCount = (TextView) convertView
					.findViewById(R.id.policy_hot_listview_replycount);
			// The holder rides on the row's tag; recycled rows read it back in the else branch
			// instead of repeating four findViewById calls.
			convertView.setTag(holder);

		} else {
			holder = (Cache) convertView.getTag();
		}

		// Every field is set again on each bind, because a recycled row still shows the previous
		// item's values.
		final HotBbs.HotBbsList item = (HotBbs.HotBbsList) getItem(position);
		if (item != null) {
			holder.title.setText(getString(item.getTitle()));
			holder.time.setText(getString(item.getCreateAt()));
			// The reply count is concatenated with the floor suffix, so a count of 12 is shown as
			// "12楼".
			holder.replayCount.setText(item.getReplyCount() + "楼");
			holder.clock.setImageResource(R.drawable.app_clock);

		}
		return convertView;
	}

	/**
	 * Maps null to an empty string so setText always gets a non-null value.
	 */
	private String getString(String s) {
		return s == null ? "" : s;
	}

	private class Cache {
		private ImageView clock;
		private TextView title, time, replayCount;
	}
}
