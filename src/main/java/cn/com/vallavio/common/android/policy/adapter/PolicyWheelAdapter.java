/*
 * Supplies a list of strings to the wheel widget through AbStringWheelAdapter; the list goes to
 * the superclass constructor and a reference is kept here, and getItem just returns what the
 * superclass returns.
 */
package cn.com.vallavio.common.android.policy.adapter;

import cn.com.vallavio.common.android.policy.wheel.AbStringWheelAdapter;

import java.util.List;

public class PolicyWheelAdapter extends AbStringWheelAdapter {
	List<String> items;

	public PolicyWheelAdapter(List<String> items) {
		super(items);
		this.items = items;

	}

	@Override
	public String getItem(int index) {
		return super.getItem(index);
	}

}
