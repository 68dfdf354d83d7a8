/*
 * Supplies focus pictures to a Gallery as an endless carousel. getCount reports Integer.MAX_VALUE,
 * and getView folds each position back into the range 0 to focusSize-1, so scrolling keeps cycling
 * through the same pictures. Each item is sized to the screen width with a 640:330 aspect ratio.
 * Its image is loaded through the shared ImageFetcher using the save-flow flag.
 */
package cn.com.vallavio.common.android.information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.model.InfoFocus;
import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;

import java.util.ArrayList;

public class FocusPhotoAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Length of the cycle used in getView, taken from the fragment's point count rather than from
	 * the list size.
	 */
	private int focusSize = InformationChannelFragment.POINT_NUM;
	private ArrayList<InfoFocus> foucsArray;
	private ImageFetcher imageFetcher;
	private String imageUrl;
	private InfoFocus infoFocus;
	private boolean isSaveFlow = false;

	public FocusPhotoAdapter(Context context, ImageFetcher imageFetcher,
			ArrayList<InfoFocus> foucsArray) {
		this.context = context;
		this.foucsArray = foucsArray;
		this.imageFetcher = imageFetcher;

	}

	/**
	 * Passed to loadImage on later getView calls only; views already bound are not reloaded.
	 */
	public void setSaveFlowStatus(boolean isSaveFlow) {
		this.isSaveFlow = isSaveFlow;
	}

	public int getCount() {
		// 返回极大值以实现循环滚动
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		return foucsArray != null && foucsArray.get(position) != null ? foucsArray
				.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.infomaiton_focusphoto_item, null);
			holder.image = (RecyclingImageView) convertView
					.findViewById(R.id.information_foucusphoto);
			holder.text = (TextView) convertView
					.findViewById(R.id.information_foucusphoto_text);
			holder.layout = (FrameLayout) convertView
					.findViewById(R.id.information_foucusphoto_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Example with focusSize 5: position -2 becomes 3, and position 12 becomes 2 after the
		// modulo below.
		if (position < 0) {
			position += focusSize;
		}
		position %= focusSize;

		// Positions inside the cycle but beyond the list leave the recycled view unchanged.
		if (foucsArray != null && position < foucsArray.size()) {

			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image.setAdjustViewBounds(false);
			Gallery.LayoutParams param = new Gallery.LayoutParams(
					Env.screenWidth, Env.screenWidth * 330 / 640);
			holder.layout.setLayoutParams(param);

			// infoFocus and imageUrl are fields overwritten here on each bind; they hold the item
			// bound last.
			infoFocus = foucsArray.get(position);
			imageUrl = infoFocus.getImage();
			String title = infoFocus.getTitle();
			holder.text.setText(title == null ? "" : title);
			imageFetcher.loadImage(imageUrl, holder.image, isSaveFlow);
		}

		return convertView;

	}

	/**
	 * Caches the child views per item so recycled views skip findViewById.
	 */
	private final class ViewHolder {
		RecyclingImageView image;
		FrameLayout layout;
		TextView text;
	}
}
