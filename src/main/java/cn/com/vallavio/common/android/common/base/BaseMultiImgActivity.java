/*
 * Base activity that creates an image fetcher in onCreate, bound to its support fragment manager,
 * and forwards resume and destroy to it through ImageFetcherUtils.
 */
package cn.com.vallavio.common.android.common.base;

import android.os.Bundle;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.ImageFetcherUtils;

/**
 * 带图片加载器的页面基类：super.onCreate 之后 imageFetcher 即可使用，随页面 resume/destroy。
 * onCreate 不设置内容视图，子类可在其后 requestWindowFeature。
 */
public class BaseMultiImgActivity extends BaseFragmentActivity {
	protected ImageFetcher imageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No build params are passed here; unlike the fragment base, this class cannot set a
		// decoded image size.
		imageFetcher = ImageFetcherUtils.instanceImageFecher(this, getSupportFragmentManager(), null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImageFetcherUtils.onResume(imageFetcher);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageFetcherUtils.onDestroy(imageFetcher);
	}
}
