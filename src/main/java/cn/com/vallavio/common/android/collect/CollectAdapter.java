/*
 * Binds a caller-owned list of InfoData to list rows that show only each item's title. The adapter
 * keeps the list reference it was given instead of copying it, so any edit the caller makes to
 * that list shows up after notifyDataSetChanged.
 */
package cn.com.vallavio.common.android.collect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.model.InfoData;

import java.util.List;

/**
 * 收藏列表: 每行显示收藏的标题。持有调用者的列表实例, 调用者原地修改后 notifyDataSetChanged。
 */
public class CollectAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<InfoData> list;

	public CollectAdapter(Context context, List<InfoData> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.collect_listview_item, parent, false);
			// The title TextView is stored as the row's tag, so recycled rows skip findViewById;
			// the cast in getView depends on that tag.
			convertView.setTag(convertView.findViewById(R.id.collect_listview_item_title));
		}
		// A null entry shows an empty title instead of throwing.
		InfoData data = list.get(position);
		((TextView) convertView.getTag()).setText(data == null ? "" : data.getTitle());
		return convertView;
	}
}
