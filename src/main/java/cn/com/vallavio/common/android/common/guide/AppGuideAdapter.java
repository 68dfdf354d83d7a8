/*
 * Builds one pager page per drawable id. Each page inflates an item layout, decodes the image into
 * it and adds itself straight to the ViewPager. The page view is also the key object, so
 * isViewFromObject compares by identity. On the last page an end button is shown; tapping it
 * applies the notification policy and opens LocationActivity with firstStart set to true.
 */
package cn.com.vallavio.common.android.common.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.utils.InitUtil;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.setup.LocationActivity;
import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;

import java.util.List;

/**
 * 引导页导航Adapter类
 */
public class AppGuideAdapter extends PagerAdapter{
	private Context context;
	private List<Integer> list;
	/**
	 * These three fields hold the views of the most recently instantiated page only, and each
	 * instantiateItem call overwrites them.
	 */
	private FrameLayout itemLayout = null;
	private RecyclingImageView imageView;
	private ImageView endGuid;
	
	public AppGuideAdapter(Context context , List<Integer> list) {
		this.context = context;
		this.list = list;
    }
	
	@Override
	public int getCount() {
		// A null list yields zero pages.
		return list != null ? list.size() : 0;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// An empty list or an out-of-range position returns null without adding anything to the
		// container.
		if(list !=null && !list.isEmpty() && position < list.size()){
			LayoutInflater inflater = LayoutInflater.from(context);
			itemLayout = (FrameLayout) inflater.inflate(R.layout.app_guide_viewpager_item, null);
			imageView = (RecyclingImageView) itemLayout.findViewById(R.id.app_guide_img);
			endGuid = (ImageView) itemLayout.findViewById(R.id.app_guide_end);
			// Decodes the resource at full size every time the page is created.
			imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), list.get(position)));
			// Only the last position gets the visible end button and its listener.
			if(position == list.size()-1){
				endGuid.setVisibility(View.VISIBLE);
				endGuid.setOnClickListener(clickListener);
			}
			((ViewPager) container).addView(itemLayout);
			return itemLayout;
		}
		return null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity is enough to match a view to
		// its key.
		return view == object;
	}

	@Override
    public int getItemPosition(Object object) {  
        // POSITION_NONE makes the pager destroy and rebuild every page whenever
        // notifyDataSetChanged is called.
        return POSITION_NONE;  
    } 
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
		public void onClick(View v) {
        	InitUtil.notificationPolicy(context);
        	Bundle bundle = new Bundle();
    		bundle.putBoolean("firstStart", true);
			// The cast requires the constructor's context to be an Activity; AppGuideActivity
			// passes itself.
			IntentUtils.startFromGuideActivity((Activity) context,LocationActivity.class,bundle);
		}

    };
    
}
