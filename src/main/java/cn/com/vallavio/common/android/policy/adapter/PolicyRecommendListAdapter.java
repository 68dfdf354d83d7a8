/*
 * Binds InfoData items to rows with an image, title, publish date and clock icon. Child views are
 * cached in a Cache on the row tag, and null text fields are shown as empty strings. The row image
 * is handed to the shared ImageFetcher only when the item has a non-empty image URL and a fetcher
 * was supplied, so the adapter also works with no fetcher, and then loads no images.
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
import cn.com.vallavio.common.android.common.model.InfoData;
import cn.com.pcgroup.android.bitmap.util.ImageFetcher;

import java.util.List;

public class PolicyRecommendListAdapter extends BaseAdapter {

	private Context context;
	private List<InfoData> dataList;
	/**
	 * May be null; getView checks for that before loading.
	 */
	private ImageFetcher imageFetcher;

	public PolicyRecommendListAdapter(Context context, List<InfoData> dataList, ImageFetcher imageFetcher) {
		this.context = context;
		this.dataList = dataList;
		this.imageFetcher = imageFetcher;
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Null only for a null list, which getCount already reports as empty.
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
			// The inflated layout must contain the four ids looked up below, or the holder fields
			// are null and the setText calls fail.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.policy_recommend_listview_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.policy_recommend_listview_img);
			holder.title = (TextView) convertView.findViewById(R.id.policy_recommend_listview_title);
			holder.time = (TextView) convertView.findViewById(R.id.policy_recommend_listview_time);
			holder.clock = (ImageView)convertView.findViewById(R.id.policy_recommend_listview_clock);
			convertView.setTag(holder);

		} else {
			holder = (Cache) convertView.getTag();
		}

		// Title, date and clock are rebound every time because the row may be recycled from
		// another position.
		final InfoData item = (InfoData) getItem(position);
		if (item != null) {
			holder.title.setText(getString(item.getTitle()));
			holder.time.setText(getString(item.getPubDate()));
			holder.clock.setImageResource(R.drawable.app_clock);

			// A null image becomes "", which the next check treats as having no image.
			String imgUrl = getString(item.getImage());
			// "".endsWith(imgUrl) is true only for an empty imgUrl, so the load runs when the URL
			// is non-empty and a fetcher exists; e.g. "" skips loading and "a.jpg" loads.
			if (!"".endsWith(imgUrl)&&imageFetcher!=null) {
				imageFetcher.loadImage(imgUrl, holder.image);
			}
		}
		return convertView;
	}

	private String getString(String s) {
		return s == null ? "" : s;
	}

	private class Cache {
		private ImageView clock, image;
		private TextView title, time;
	}
}
