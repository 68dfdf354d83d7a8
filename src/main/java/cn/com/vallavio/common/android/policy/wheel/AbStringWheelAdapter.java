/*
 * Wraps a list of strings for WheelView. A null list counts as empty, and out-of-range indexes
 * give null, which WheelView.onDraw uses to skip rows above the first item and below the last.
 */
package cn.com.vallavio.common.android.policy.wheel;

import java.util.List;

/**
 * Items of a WheelView, taken from a list of strings.
 */
public class AbStringWheelAdapter {
	private List<String> items;

	public AbStringWheelAdapter(List<String> items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items != null ? items.size() : 0;
	}

	/** The item at index, or null outside the list. */
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return items.get(index);
		}
		return null;
	}
}
