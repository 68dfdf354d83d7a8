/*
 * Full-screen image browser. It reads an image URL list and a starting index from the intent,
 * shows them in a HackyViewPager and keeps a "current/total" counter in step as pages change. A
 * tap on the pager closes the screen. The download button saves the current image into
 * CacheManager.downloadDir under a file name derived from its URL. currentPos is shared state: it
 * is set from the "pos" extra, updated on each page selection and read by both the counter and the
 * download button.
 */
package cn.com.vallavio.common.android.information;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgActivity;
import cn.com.vallavio.common.android.common.ui.HackyViewPager;
import cn.com.vallavio.common.android.common.utils.ToastUtils;
import cn.com.vallavio.common.android.information.article.ArticlPhotosPagerAdapter;
import cn.com.pcgroup.android.bitmap.util.ImageFetcherUtils;
import cn.com.pcgroup.android.framework.cache.CacheManager;

import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class ImageShowActivity extends BaseMultiImgActivity {
	private int currentPos;
	private ArrayList<String> images;
	private HackyViewPager imagesPager;
	private TextView currentNums;
	private String articleRootDir;//article的额外信息，传给图片浏览的Adapter
	private boolean isCounter;
	private ImageView download;
	private String channelAdvert;
	private String mMofangName;//Mofang统计使用的页面名称
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show_activity);
		// Must run before initView and initNums, which both use images and currentPos.
		getIntentDate();
		initView();
		initNums();
	}

	private void getIntentDate() {
		// Defaults to the first image when "pos" is absent, and isCounter defaults to true.
		currentPos = getIntent().getIntExtra("pos", 0);
		images = getIntent().getStringArrayListExtra("images");
		articleRootDir = getIntent().getStringExtra("articleRootDir");
		mMofangName = getIntent().getStringExtra("mofang");
		channelAdvert = getIntent().getStringExtra("channelAdvert");
		isCounter = getIntent().getBooleanExtra("isCounter", true);
	}
	
	private void initView() {
		imagesPager = (HackyViewPager) findViewById(R.id.images_page);
		imagesPager.setAdapter(new ArticlPhotosPagerAdapter(this, images, imageFetcher, articleRootDir));
		currentNums = (TextView) findViewById(R.id.image_show_current_nums);
		download = (ImageView) findViewById(R.id.image_show_download);
		// Set after the adapter is attached so the pager can jump to the requested page.
		imagesPager.setCurrentItem(currentPos);
		imagesPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		imagesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				incArticleCount();
				// Updated before initNums so the counter shows the newly selected page.
				currentPos = arg0;
				initNums();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDetailImageDownload(currentPos);
			}
		});
	}

	private void initNums() {
		// Evaluated left to right, so the addition happens before concatenation: currentPos 0 with
		// 5 images reads "1/5".
		currentNums.setText(currentPos + 1 + "/" + images.size());
	}

	public void incArticleCount() {
	}
	
	private void setDetailImageDownload (int position) {
		// A null list or an out-of-range position does nothing.
		if (images != null && images.size() > position) {
			String imageUrl = images.get(position);
			// The same URL always gives the same name-based UUID, so saving one image twice
			// targets the same "<uuid>.jpg" file.
			String fileName = getCacheKey(imageUrl) + ".jpg";
			ImageFetcherUtils.saveImageToDisk(imageUrl, new File(CacheManager.downloadDir, fileName), new ImageFetcherUtils.SaveImageListener () {
				
				@Override
				public void onSuccess() {
					ToastUtils.show(getApplicationContext(), "图片已保存在" + CacheManager.downloadDir);
				}
				
				@Override
				public void onFailure(int failType) {
					// The parent's failure handling runs before the failure toast is shown.
					super.onFailure(failType);
					ToastUtils.show(getApplicationContext(), R.drawable.app_toast_failure , "图片保存失败");
				}
			});
		}
	}
	
	private String getCacheKey(String url) {
		String key = null;
		if (url != null && url.trim().length() > 0) {
			// nameUUIDFromBytes builds an MD5-based version 3 UUID from the default-charset bytes;
			// null or blank input gives null instead.
			key = UUID.nameUUIDFromBytes(url.getBytes()).toString();
		}

		return key;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name comes from the "mofang" extra read in getIntentDate.
		Mofang.onResume(this, mMofangName);
		incArticleCount();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
}
