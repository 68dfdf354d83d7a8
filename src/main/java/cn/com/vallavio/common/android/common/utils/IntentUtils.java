package cn.com.vallavio.common.android.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.vallavio.common.android.R;

/**
 * 页面跳转：统一带上 push 进入效果（right_fade_in / sham_translate）
 */
public class IntentUtils {

	public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
		startActivity(activity, buildIntent(activity, cls, bundle));
	}

	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
		activity.startActivityForResult(buildIntent(activity, cls, bundle), requestCode);
		activity.overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
	}

	/** 结果回到 fragment 的 onActivityResult */
	public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode,
			Fragment fragment) {
		fragment.startActivityForResult(buildIntent(activity, cls, bundle), requestCode);
		activity.overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
	}

	/**
	 * 从一个页面打开同一类的新页面（如文章页打开另一篇文章）；标准启动模式下总是新建实例。
	 */
	public static void startSameActivity(Activity activity, Class<?> cls, Bundle bundle) {
		startActivity(activity, cls, bundle);
	}

	/** 离开引导页：打开目标页并结束引导页 */
	public static void startFromGuideActivity(Activity activity, Class<?> cls, Bundle bundle) {
		startActivity(activity, cls, bundle);
		activity.finish();
	}

	private static Intent buildIntent(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
