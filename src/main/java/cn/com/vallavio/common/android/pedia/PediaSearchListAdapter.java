/*
 * Binds search results to rows that show only the entry name. It reads the fragment's searchList
 * by reference, so new results appear after notifyDataSetChanged.
 */
package cn.com.vallavio.common.android.pedia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.model.Pedia;

import java.util.List;

public class PediaSearchListAdapter extends BaseAdapter {

	private Context context;
	private List<Pedia.ResponseInfo.WikiSortListContent> list;
	public PediaSearchListAdapter(Context context, List<Pedia.ResponseInfo.WikiSortListContent> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it changes whenever the results change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cache holder = null;
		
		// Views are inflated and looked up only for new rows; recycled rows reuse the holder kept
		// in their tag.
		if(convertView == null){
			holder = new Cache();
			convertView = LayoutInflater.from(context).inflate(R.layout.pedia_search_listview_item, null);
			holder.title = (TextView)convertView.findViewById(R.id.pedia_search_listview_item_title);
			holder.flage = (ImageView)convertView.findViewById(R.id.pedia_search_listview_item_flage);
			convertView.setTag(holder);
		}else{
			holder = (Cache)convertView.getTag();
		}
		
		Pedia.ResponseInfo.WikiSortListContent item = (Pedia.ResponseInfo.WikiSortListContent)getItem(position);
		if(item != null){
			String title = item.getName();
			// The title is set only for a non-null, non-empty name, and the flag view is not
			// changed during binding.
			if(title != null && !"".equals(title)){
				holder.title.setText(title);
			}
		}
		return convertView;
	}

	private class Cache{
		private TextView title;
		private ImageView flage;
	}
}
