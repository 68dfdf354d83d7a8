/*
 * Gives the left and right text views of a top banner the same width, taken from the wider of the
 * banner's two side layouts, so the space between them is symmetric.
 */
package cn.com.vallavio.common.android.common.utils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;

/**
 * 顶部控件标题帮助类
 */
public class TopBannerUtil {
    /**
     * 居中
     *
     * @param bannerLayout
     */
    public static void setCentre(View bannerLayout) {
        // A null banner is ignored, and a text view that cannot be found is skipped on its own.
        if (bannerLayout != null) {
            FrameLayout mLeftlayout = (FrameLayout) bannerLayout.findViewById(R.id.app_top_banner_left_layout);
            FrameLayout mRightlayout = (FrameLayout) bannerLayout.findViewById(R.id.app_top_banner_right_layout);
            TextView mLeftFame = (TextView) bannerLayout.findViewById(R.id.app_top_banner_left_fame);
            TextView mRightFame = (TextView) bannerLayout.findViewById(R.id.app_top_banner_right_fame);
            // The two widths come from GetViewParamsUtil; left 120 and right 80 give both text
            // views a width of 120.
            int leftWidth = GetViewParamsUtil.getViewWidthOrHeight(mLeftlayout,true);
            int rightWidth = GetViewParamsUtil.getViewWidthOrHeight(mRightlayout,true);
            int maxWidth = getMaxWidth(leftWidth,rightWidth);
            if (mLeftFame != null){
                // New RelativeLayout params replace any earlier ones, so rules or margins set
                // before on these views are dropped; the params only take effect when the parent
                // is a RelativeLayout.
                RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(maxWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramsLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mLeftFame.setLayoutParams(paramsLeft);
            }
            if (mRightFame != null){
                RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(maxWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mRightFame.setLayoutParams(paramsRight);
            }
        }
    }


    /**
     * Returns the larger of the two widths, as Math.max would.
     */
    private static int getMaxWidth(int leftWidth,int rightWidth){
        return leftWidth > rightWidth ? leftWidth : rightWidth;
    }
}
