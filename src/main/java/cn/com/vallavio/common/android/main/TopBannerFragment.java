/*
 * Base fragment that wires a shared top banner. It has a centred title, left and right tappable
 * frames that each hold an image and text, and two spacer views, leftFame and rightFame, sized to
 * keep the title centred. Subclasses call initTopBannerLayout with the banner view, then adjust it
 * with the setters and override onClickLeft or onClickRight. A left tap first opens the sliding
 * menu's secondary menu in LEFT mode. Every setter does nothing until initTopBannerLayout has run,
 * because the view fields are null before then.
 */
package cn.com.vallavio.common.android.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.base.BaseMultiImgFragment;
import cn.com.vallavio.common.android.common.config.Env;
import cn.com.vallavio.common.android.common.slidingmeun.SlidingFragmentActivity;
import cn.com.vallavio.common.android.common.slidingmeun.SlidingMenu;
import cn.com.vallavio.common.android.common.utils.GetViewParamsUtil;

public abstract class TopBannerFragment extends BaseMultiImgFragment {

	protected FrameLayout left,right;
	private ImageView leftImg, rightImg;
	private TextView leftText, rightText;
	private TextView leftFame, rightFame;
	private View topBannerLayout;
	protected int CURR_SLIDINGMENUSTATE=0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * A null layout leaves every field null. By default the left frame shows the menu icon and is
	 * visible, while the right frame is INVISIBLE.
	 */
	protected void initTopBannerLayout(View layout,String title) {
		if(layout!=null){
			topBannerLayout=layout;
			TextView text=(TextView)layout.findViewById(R.id.app_top_banner_centre_text);
			text.setText(title==null?"":title);

			left=(FrameLayout)layout.findViewById(R.id.app_top_banner_left_layout);
			right=(FrameLayout)layout.findViewById(R.id.app_top_banner_right_layout);

			leftImg=(ImageView)layout.findViewById(R.id.app_top_banner_left_image);
			rightImg=(ImageView)layout.findViewById(R.id.app_top_banner_right_image);

			leftText=(TextView)layout.findViewById(R.id.app_top_banner_left_text);
			rightText=(TextView)layout.findViewById(R.id.app_top_banner_right_text);

			leftFame=(TextView)layout.findViewById(R.id.app_top_banner_left_fame);
			rightFame=(TextView)layout.findViewById(R.id.app_top_banner_right_fame);

			leftImg.setImageResource(R.drawable.left_menu_icon);

			left.setOnClickListener(clickListenr);
			right.setOnClickListener(clickListenr);

			setLeftAndRightVisible(true, false);
		}
	}
	/**
	 * Shared by both frames and dispatched by view id.
	 */
	private View.OnClickListener clickListenr=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id=v.getId();
			if (id == R.id.app_top_banner_left_layout) {
				// Before the subclass hook, a left tap sets the sliding menu mode to LEFT and opens
				// the secondary menu.
				setSlidingMenuModel(SlidingMenu.LEFT);
				onClickLeft();
			}else if(id == R.id.app_top_banner_right_layout){
				onClickRight();
			}
		}
	};

	/**
	 * Empty hooks for subclasses; the left one runs after the secondary menu has been opened.
	 */
	protected void onClickLeft(){};
	protected void onClickRight(){};

	/**
	 * Requires the host activity to be a SlidingFragmentActivity, since the cast fails otherwise.
	 */
	private void setSlidingMenuModel(int modle){
		((SlidingFragmentActivity) getActivity()).getSlidingMenu().setMode(modle);
		((SlidingFragmentActivity) getActivity()).showSecondaryMenu();
	}
	protected void setLeftAndRightVisible(boolean leftVisble,boolean rightVisible){
		setVisible(left,leftVisble);
		setVisible(right,rightVisible);
	}

	/**
	 * Hidden views use INVISIBLE rather than GONE, so they keep their space in the layout.
	 */
	private void setVisible(View v,boolean visible){
		if(v!=null){
			if(visible){
				v.setVisibility(View.VISIBLE);
			}else{
				v.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When Env.isPushPolicy is true, the activity's back-listener setting is left unchanged.
		if(!Env.isPushPolicy){
			((SlidingFragmentActivity)getActivity()).setUseBackListener(false);
		}
	}

	protected void setLeftImg(int imgRes){
		if(leftImg!=null){
			leftImg.setVisibility(View.VISIBLE);
			leftImg.setImageResource(imgRes);
		}
	}

	/**
	 * Makes the image visible before setting it; unlike seRightText, it does not make the right
	 * frame itself visible.
	 */
	protected void seRightImg(int imgRes){
		if(rightImg!=null){
			rightImg.setVisibility(View.VISIBLE);
			rightImg.setImageResource(imgRes);
		}
	}

	/**
	 * Shows the left frame and its text; a null or empty string keeps the current text. The title
	 * is re-centred afterwards because the frame's width may have changed.
	 */
	protected void setLeftText(String s){
		if(left!=null){
			left.setVisibility(View.VISIBLE);
			if(leftText!=null){
				leftText.setVisibility(View.VISIBLE);
				if(s!=null&&!"".equals(s)){
					leftText.setText(s);
				}
			}
			setCentre();
		}
	}

	/**
	 * Mirrors setLeftText for the right side, including the re-centring.
	 */
	protected void seRightText(String s){
		if(right!=null){
			right.setVisibility(View.VISIBLE);
			if(rightText!=null){
				rightText.setVisibility(View.VISIBLE);
				if(s!=null&&!"".equals(s)){
					rightText.setText(s);
				}
			}
			setCentre();
		}
	}
	/**
	 * 设置标题文字居中
	 */
	protected void setCentre(){
		// Sizes both spacer views to the wider of the two frames so the title has equal room on
		// each side. Example: frames reported as 48 and 120 wide give both spacers a width of 120.
		if(topBannerLayout!=null){
			int lw=GetViewParamsUtil.getViewWidthOrHeight(left, true);
			int rw=GetViewParamsUtil.getViewWidthOrHeight(right, true);

			int maxW=getMaxWidth(lw,rw);

			if(leftFame!=null){
				RelativeLayout.LayoutParams paramsL=new RelativeLayout.LayoutParams(maxW, RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramsL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				leftFame.setLayoutParams(paramsL);
			}
			if(rightFame!=null){
				RelativeLayout.LayoutParams paramsR=new RelativeLayout.LayoutParams(maxW, RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramsR.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rightFame.setLayoutParams(paramsR);
			}


		}
	}

	private int getMaxWidth(int lw, int rw) {
		return lw<=rw?rw:lw;
	}
	/**
	 * 设置右侧文字为跑马灯显示
	 */
	protected void setMarqueeRepeat(int textLength){
		// Limits the right text to textLength ems and sets overflow to scroll as a marquee rather
		// than be cut off.
		if(rightText!=null){
			rightText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			rightText.setMaxEms(textLength);
		}
	}

}
