/*
 * Binds HotBbs.HotBbsList items to rows with a title, time and a count label, using the activity's
 * inflater and a static holder kept in the row tag. Guide articles show a fixed label instead of
 * the reply count, and read items get a different title color from unread ones. getCount treats a
 * null list as empty.
 */
package cn.com.vallavio.common.android.policy.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.model.HotBbs;

import java.util.List;

public class PolicyNoImpAdapter extends BaseAdapter {
	private List<HotBbs.HotBbsList> adapterData;
	private Activity context;
	public PolicyNoImpAdapter(List<HotBbs.HotBbsList> adapterData,Activity context) {
		this.adapterData = adapterData;
		this.context=context;
	
	}

	@Override
	public int getCount() {
		return adapterData != null ? adapterData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// No null check here; it is reached only for positions below getCount, which is zero when
		// the list is null.
		return adapterData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView=context.getLayoutInflater().inflate(R.layout.policy_noimp_item, null);
			hodler.title=(TextView) convertView.findViewById(R.id.policy_noimp_item_title);
			hodler.time=(TextView) convertView.findViewById(R.id.policy_noimp_item_time);
			hodler.count=(TextView) convertView.findViewById(R.id.policy_noimp_item_count);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		HotBbs.HotBbsList noImpBean=(HotBbs.HotBbsList) getItem(position);
		hodler.title.setText(noImpBean.getTitle());
		hodler.time.setText(noImpBean.getCreateAt());
		int count=noImpBean.getReplyCount();
		// A guide article shows the "最新关注" label; any other item shows its reply count, e.g. 5
		// becomes "5楼".
		if(noImpBean.isGuideArticle()){
			hodler.count.setText("最新关注");
		}else{
			hodler.count.setText(count+"楼");
		}
		// Both branches set a color because recycled rows would otherwise keep the previous item's
		// read or unread color.
		if(noImpBean.isRead()){
			hodler.title.setTextColor(context.getResources().getColor(R.color.section));
		}else{
			hodler.title.setTextColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}
	
	/**
	 * Static, so it holds no reference to the adapter; it only caches the three text views of one
	 * row.
	 */
	private static class ViewHodler{
		TextView title,time,count;
	}
}
