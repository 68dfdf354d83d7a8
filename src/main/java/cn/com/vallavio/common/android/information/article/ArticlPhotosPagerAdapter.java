/*
 * Pages a ViewPager through a list of image paths or URLs, building one zoomable PhotoView page
 * for each position. When articleRootDir is non-empty, each entry is read as a path relative to
 * that directory and decoded from disk toward the big_img_list_bg size. Otherwise the entry is
 * handed to the ImageFetcher. Tapping any image calls the activity's onBackPressed. Each page key
 * is the inflated FrameLayout, which destroyItem later removes.
 */
package cn.com.vallavio.common.android.information.article;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.ui.photo.PhotoView;
import cn.com.vallavio.common.android.common.ui.photo.PhotoViewAttacher;
import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.common.android.utils.BitmapDecoder;

import java.util.List;

public class ArticlPhotosPagerAdapter extends PagerAdapter {
	private Activity context;
	private List<String> imagesUrl;
	private ImageFetcher imageFetcher;
	private String articleRootDir;// 文章的根路径

	public ArticlPhotosPagerAdapter(Activity context, List<String> imagesUrl,
			ImageFetcher fetcher, String articleRootDir) {
		this.context = context;
		this.imagesUrl = imagesUrl;
		this.imageFetcher = fetcher;
		this.articleRootDir = articleRootDir;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so the pager shows nothing rather than failing.
		return imagesUrl != null ? imagesUrl.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		// Pages carry no titles.
		return null;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Stays null when the list is empty or position is at or past its end, and that null is
		// what the pager gets back as the page key.
		FrameLayout v = null;
		if (imagesUrl != null && !imagesUrl.isEmpty()
				&& position < imagesUrl.size()) {
			LayoutInflater inflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = (FrameLayout) inflate.inflate(R.layout.article_big_image_item,
					null);
			final PhotoView imageView = (PhotoView) v
					.findViewById(R.id.photos_gridview_detail_big_image);

			((ViewPager) container).addView(v);

			String imageUrl = imagesUrl.get(position);
			// A null or empty entry still leaves the frame attached and tappable, just with no
			// image loaded.
			if (imageUrl != null && !"".equals(imageUrl)) {
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Layout params are set in code so the image fills the frame and is centred
				// whatever the layout file says.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				lp.gravity = Gravity.CENTER;
				imageView.setLayoutParams(lp);

				if (articleRootDir != null && !articleRootDir.equals("")) {
					// Example: root "/sdcard/art" and entry "img/1.jpg" give
					// "/sdcard/art/img/1.jpg".
					String path = articleRootDir + "/" + imageUrl;// 根路径+相对路径
					Bitmap readBitMap = BitmapDecoder
							.getBitmapByFilePath(
									path,
									(int) context
											.getResources()
											.getDimension(
													R.dimen.big_img_list_bg_w),
									(int) context
											.getResources()
											.getDimension(
													R.dimen.big_img_list_bg_h));
					// If decoding yields null the PhotoView keeps no bitmap and the page stays
					// blank.
					if (readBitMap != null) {
						imageView.setImageBitmap(readBitMap);
					}
				} else {
					imageFetcher.loadImage(imageUrl, imageView);
				}
			}

			// Set on every page, including ones with no image, so a tap anywhere on the photo
			// leaves the screen.
			imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {
					context.onBackPressed();
				}
			});
		}

		return v;

	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The key returned by instantiateItem is the FrameLayout itself, so an identity check is
		// enough to pair view and key.
		return arg0 == ((FrameLayout) arg1);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy and re-create every page instead of
		// reusing them.
		return POSITION_NONE;
	}

	/**
	 * Removes the same FrameLayout that instantiateItem added to the pager.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((FrameLayout) object);
	}
}
