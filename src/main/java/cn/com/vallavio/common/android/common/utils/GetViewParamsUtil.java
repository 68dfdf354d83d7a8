package cn.com.vallavio.common.android.common.utils;

import android.view.View;
import android.view.View.MeasureSpec;

/**
 * 获取view的宽或高（同 PolicyService#getViewWidthOrHeight）
 */
public class GetViewParamsUtil {

	public static int getViewWidthOrHeight(View v, boolean isWidth) {
		int param = 0;
		if (v != null) {
			// UNSPECIFIED measures the view's natural size with no parent limit, so the result can
			// differ from its size on screen. A null view returns 0.
			int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			v.measure(w, h);
			if (isWidth)
				param = v.getMeasuredWidth();
			else
				param = v.getMeasuredHeight();
		}
		return param;
	}
}
