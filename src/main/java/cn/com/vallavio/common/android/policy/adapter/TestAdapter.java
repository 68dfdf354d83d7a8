/*
 * Binds DistrictTestBean items to rows inflated from a caller-chosen layout id, showing an image,
 * title and publish date. The beans list, inflater, layout id and ImageFetcher are all replaceable
 * through setters. The constructor puts a placeholder image on the fetcher, and every bind asks
 * the fetcher to load the bean's image, logging the message of any load failure.
 */
package cn.com.vallavio.common.android.policy.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.policy.testmodle.DistrictTestBean;
import cn.com.pcgroup.android.bitmap.util.ImageFetcher;

import java.util.List;

public class TestAdapter extends BaseAdapter{
	private List<DistrictTestBean> beans;
	private LayoutInflater inflater;
	private int sourceId;
	private ImageFetcher imageFetcher;
	public List<DistrictTestBean> getBeans() {
		return beans;
	}

	/**
	 * Replaces the list only; the adapter does not call notifyDataSetChanged itself, so the caller
	 * must do so for the list view to redraw.
	 */
	public void setBeans(List<DistrictTestBean> beans) {
		this.beans = beans;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public int getSourceId() {
		return sourceId;
	}

	/**
	 * The new layout id affects only rows inflated afterwards; rows already created keep their old
	 * layout.
	 */
	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public ImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	@Override
	public int getCount() {
		// The list is read without a null check, so beans must be non-null whenever the list view
		// asks for its size.
		return beans.size();
	}

	public TestAdapter(List<DistrictTestBean> beans, LayoutInflater inflater,
			int sourceId,ImageFetcher imageFetcher) {
		this.beans = beans;
		this.inflater = inflater;
		this.sourceId = sourceId;
		this.imageFetcher=imageFetcher;
		// The placeholder is set only when a fetcher is given; getView still calls the fetcher, so
		// a null fetcher would fail at the first bind.
		if(this.imageFetcher!=null){
			// This sets the placeholder on the shared fetcher, so it also applies to other users
			// of the same fetcher instance.
			this.imageFetcher.setLoadingImage(R.drawable.app_thumb_default_80_60);
		}
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		if (convertView == null) {
			hodler = new ViewHodler();
			// Whatever layout sourceId names must contain the three policy_recommend_listview ids
			// looked up below.
			convertView = inflater.inflate(sourceId, null);
			hodler.listview_img = (ImageView) convertView
					.findViewById(R.id.policy_recommend_listview_img);
			hodler.listview_title = (TextView) convertView
					.findViewById(R.id.policy_recommend_listview_title);
			hodler.listview_time = (TextView) convertView
					.findViewById(R.id.policy_recommend_listview_time);
			convertView.setTag(hodler); 
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		DistrictTestBean bean = (DistrictTestBean) getItem(position);
		hodler.listview_title.setText(bean.getTitle());
		hodler.listview_time.setText(bean.getPubDate());
		// Called on every bind, including for recycled rows, so the image view is pointed at the
		// current bean's image each time.
		imageFetcher.loadImage(bean.getImage(), hodler.listview_img, false, new ImageFetcher.LoadImageFailureListener() {
			
			@Override
			public void onFailure(String errorMeaasge) {
				// Failures are only logged under the "MSG" tag; the row is otherwise left as the
				// fetcher leaves it.
				Log.i("MSG", errorMeaasge+"错误信息");
			}
		});
		return convertView;
	}

	private class ViewHodler {
		ImageView listview_img;
		TextView listview_title;
		TextView listview_time;

	}
}
