package cn.com.vallavio.common.android.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.vallavio.common.android.R;

/**
 * 应用的提示框（布局 app_toast）：第一行是图片与文字（横排或竖排），下面一行文字。
 * 每个 set 方法设置内容后立即显示；图片资源为 0、文字为空时不显示该部分。
 */
public class PcGroupToast {
	private final Context context;
	private Toast toast;

	public PcGroupToast(Context context) {
		// 本对象会被长期持有，只保留 Application 的 Context
		this.context = context.getApplicationContext();
	}

	/**
	 * type 0:居上 1：居中 2：居下；图片在上，下面依次是 text 与 belowImgText
	 */
	public void setContent(int type, int topImgRes, String toastText, String belowImgText) {
		int gravity = type == 0 ? Gravity.TOP : type == 2 ? Gravity.BOTTOM : Gravity.CENTER;
		show(gravity, LinearLayout.VERTICAL, topImgRes, toastText, belowImgText);
	}

	/** 图片在左、文字在右，下面一行 belowImgText */
	public void setHorizontalContent(int leftImgRes, String toastText, String belowImgText) {
		show(Gravity.CENTER, LinearLayout.HORIZONTAL, leftImgRes, toastText, belowImgText);
	}

	public void setHorizontalContent(int leftImgRes, String toastText) {
		show(Gravity.CENTER, LinearLayout.HORIZONTAL, leftImgRes, toastText, null);
	}

	public void setHorizontalContent(String toastText) {
		show(Gravity.CENTER, LinearLayout.HORIZONTAL, 0, toastText, null);
	}

	public void setHorizontalContent(int leftImgRes) {
		show(Gravity.CENTER, LinearLayout.HORIZONTAL, leftImgRes, null, null);
	}

	/** 图片在上，文字在下 */
	public void setVerticalContent(int topImgRes, String belowImgText) {
		show(Gravity.CENTER, LinearLayout.VERTICAL, topImgRes, null, belowImgText);
	}

	private void show(int gravity, int orientation, int imgRes, String toastText, String belowImgText) {
		// 每次新建视图：上一条提示的视图可能还挂在窗口上
		View layout = LayoutInflater.from(context).inflate(R.layout.app_toast, null);
		LinearLayout firstRow = (LinearLayout) layout.findViewById(R.id.app_toast_first_row);
		ImageView img = (ImageView) layout.findViewById(R.id.app_toast_img);
		firstRow.setOrientation(orientation);
		if (imgRes != 0) {
			img.setImageResource(imgRes);
		}
		img.setVisibility(imgRes != 0 ? View.VISIBLE : View.GONE);
		setText((TextView) layout.findViewById(R.id.app_toast_text), toastText);
		setText((TextView) layout.findViewById(R.id.app_toast_text_below_img), belowImgText);
		// 上一条提示未消失时直接换成新的
		if (toast != null) {
			toast.cancel();
		}
		toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	private static void setText(TextView view, String s) {
		view.setText(s);
		view.setVisibility(s == null || s.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
