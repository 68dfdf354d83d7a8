/*
 * Records whether the fragment was in search mode and the first visible search row between pause
 * and resume; the setters return this for chaining, and -1 means no saved position.
 */
package cn.com.vallavio.common.android.pedia;

/**
 * 百科状态
 */
public class PediaSaveStatus {
	private boolean isSearchStatus;
	private int searchListFirstPos = -1;
	public boolean isSearchStatus() {
		return isSearchStatus;
	}
	public PediaSaveStatus setSearchStatus(boolean isSearchStatus) {
		this.isSearchStatus = isSearchStatus;
		return this;
	}
	public int getSearchListFirstPos() {
		return searchListFirstPos;
	}
	public PediaSaveStatus setSearchListFirstPos(int searchListFirstPos) {
		this.searchListFirstPos = searchListFirstPos;
		return this;
	}
}
