/*
 * Lists PolicyUnit entries with name, address and phone, where only one row at a time can show its
 * expanded address-and-phone section. getView hides the address or phone parts when empty, hides
 * the arrow when both are empty, and expands a row only when its item is flagged as clicked and
 * its position equals currentPosition. Taps on the address or phone part reach onClick through
 * "position:map" or "position:tel" tags: phone calls go through PolicyService and map taps start
 * PolicyMapActivity for a result. The ShowOrHiddenListener methods move currentPosition and
 * lastPosition, and the caller must refresh the list for the change to appear.
 */
package cn.com.vallavio.common.android.policy.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.vallavio.common.android.R;
import cn.com.vallavio.common.android.common.model.PolicyUnit;
import cn.com.vallavio.common.android.common.utils.IntentUtils;
import cn.com.vallavio.common.android.policy.PolicyMapActivity;
import cn.com.vallavio.common.android.policy.QueryUnitActivity;
import cn.com.vallavio.common.android.policy.listener.ShowOrHiddenListener;
import cn.com.vallavio.common.android.policy.service.PolicyService;

import java.util.List;

public class UnitInfoAdapter extends BaseAdapter implements
		View.OnClickListener, ShowOrHiddenListener {


	/**
	 * Supplies the inflater, resources and the setInit flag, and is the context the map screen is
	 * started from.
	 */
	private QueryUnitActivity activity; 

	private List<PolicyUnit> policyUnits;
	private PolicyService ps;
	private int resourceId;
	
	/**
	 * -1 means no row is expanded; closeItem puts it back to -1.
	 */
	private int currentPosition = -1;
	/**
	 * Kept at 0 or above because getView reads the item at this index.
	 */
	private int lastPosition = 0;
	
	/**
	 * A field rather than a local, so it always holds the holder of the row most recently bound.
	 */
	private ViewHodler hodler;
	private Fragment fragment;
	
	public UnitInfoAdapter(List<PolicyUnit> policyUnits,
			QueryUnitActivity activity, int resourceId,Fragment fragment) {
		super();
		this.policyUnits = policyUnits;
		this.activity = activity;
		this.resourceId = resourceId;
		ps = new PolicyService(activity);
		this.fragment = fragment;
		
	}

	/**
	 * Swaps the list without calling notifyDataSetChanged; the caller has to refresh the view.
	 */
	public void resetDatas(List<PolicyUnit> policyUnits) {
		this.policyUnits = policyUnits;
	}

	@Override
	public int getCount() {
		return policyUnits != null ? policyUnits.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return policyUnits.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override 
    @SuppressWarnings("static-access") 
    public View getView(final int position, View convertView, ViewGroup parent) { 
        hodler = null;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = activity.getLayoutInflater().inflate(resourceId, null);
			hodler.query_unit_addres_tel_bg = (LinearLayout)convertView.findViewById(R.id.query_unit_addres_tel_bg);
			hodler.unit_name = (TextView)convertView.findViewById(R.id.unit_name);
	  		hodler.unit_adress = (TextView)convertView.findViewById(R.id.unit_adress);
	  		hodler.unit_tel = (TextView)convertView.findViewById(R.id.unit_tel);
	  		hodler.query_unit_arrows = (ImageView)convertView.findViewById(R.id.query_unit_arrows);
	  		hodler.unit_adress_layout = (LinearLayout)convertView.findViewById(R.id.unit_adress_layout);
	  		// The adapter is the click listener for every row; which unit was tapped is read from
	  		// the view's tag, set on every bind.
	  		hodler.unit_adress_layout.setOnClickListener(this);
	  		hodler.unit_tel_layout = (LinearLayout)convertView.findViewById(R.id.unit_tel_layout);
	  		hodler.unit_number_adress = (LinearLayout)convertView.findViewById(R.id.unit_number_adress);
	  		hodler.unit_tel_layout.setOnClickListener(this);
	  		convertView.setTag(hodler); 	  	
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		// 复用的行也要更新位置标记，点击时才能对应到当前单位
		hodler.query_unit_arrows.setTag(position);
		// For example, position 3 gives "3:map" here and "3:tel" on the next line; onClick splits
		// on ':' to recover both parts.
		hodler.unit_adress_layout.setTag(position+":map");
		hodler.unit_tel_layout.setTag(position+":tel");
		PolicyUnit item = (PolicyUnit) getItem(position);
		hodler.unit_name.setText(item.getName());
		hodler.unit_adress.setText(item.getAddress());		
		hodler.unit_tel.setText(item.getTel());
		// A null or empty address hides the address part, and the else branch shows it again on a
		// recycled row.
		if(item .getAddress()==null||item.getAddress().equals("")){
			hodler.unit_adress_layout.setVisibility(View.GONE);
		}else{
			hodler.unit_adress_layout.setVisibility(View.VISIBLE);
		}
		if(item .getTel()==null||item.getTel().equals("")){
			hodler.unit_tel_layout.setVisibility(View.GONE);
		}else{
			hodler.unit_tel_layout.setVisibility(View.VISIBLE);
		}
		// The arrow is hidden only when both address and phone are empty; in that case the
		// expanded section's visibility is left as it was.
		if(( item .getAddress()==null||item.getAddress().equals(""))&&(item .getTel()==null||item.getTel().equals(""))){
			hodler.query_unit_arrows.setVisibility(View.GONE);
		}else{
			hodler.query_unit_arrows.setVisibility(View.VISIBLE);
	  		// Collapsed unless both conditions hold; e.g. with currentPosition 2, row 5 is
	  		// collapsed even if its item is flagged as clicked.
	  		if(item.isClick()==false||position != currentPosition){
	  			hodler.unit_number_adress.setVisibility(View.GONE);
	  			hodler.query_unit_arrows.setBackgroundDrawable(activity.getResources()
	  					.getDrawable(R.drawable.arrow_down));
	  			PolicyUnit item1 = (PolicyUnit) getItem(lastPosition);
	  		 }else{
	  			 hodler.query_unit_arrows.setBackgroundDrawable(activity.getResources()
	  					.getDrawable(R.drawable.arrow_up));
	  			 hodler.unit_number_adress.setVisibility(View.VISIBLE);
	  		 }
		} 
      return convertView; 
	} 
	//点击拨打电话或打开地图
	@Override
	public void onClick(View v) {
		// For the tag "3:tel" the split is ["3","tel"], so the unit at index 3 of the current list
		// is used.
		String[] split = ((String)v.getTag()).split(":");
		PolicyUnit policyUnit = policyUnits.get(Integer.parseInt(split[0]));
		if(split[1].equals("tel")){
			String number = policyUnit.getTel();
			ps.phone(number);
		}
		if(split[1].equals("map")){
			String address = policyUnit.getAddress();
			Bundle bundle = new Bundle();
			String name = policyUnit.getName();
			Log.i("msg", name+"当前点击的单位名称");
			bundle.putString("address", address);
			bundle.putString("name", name);
			// Request code 1, started through the fragment so the result can be routed back to it.
			IntentUtils.startActivityForResult(activity, PolicyMapActivity.class, bundle, 1,fragment);
			activity.setInit(false);
		}
	}

	@Override
	public void sendPosition(int position){
		// Example: from currentPosition -1, sendPosition(4) sets last to 0 after clamping and
		// current to 4; sending 4 again sets last to 4; then sending 7 sets last to 4 and current
		// to 7.
		if(position!=currentPosition){
			lastPosition = currentPosition;  
			if(lastPosition<0){
				lastPosition=0;
			}
		}else{
			lastPosition=position;
		}
		currentPosition = position;
	}

	@Override
	public void closeItem() {
		// Only clears the expanded row; lastPosition keeps its value.
		currentPosition=-1;
	}
	
	private static class ViewHodler{
		ImageView query_unit_arrows;
		TextView unit_name,unit_adress,unit_tel;
		LinearLayout query_unit_addres_tel_bg,unit_adress_layout,unit_tel_layout,unit_number_adress;
	}

	public int getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}
	
}
