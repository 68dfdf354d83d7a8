/*
 * Pairs a display title with its step number; both strings are set at construction and only read
 * back.
 */
package cn.com.vallavio.common.android.common.model;

/**
 * Title of a process step ("第二步", "最后一步") with its step number as a decimal string.
 */
public class ProcedureDetailUrl {
	private String numStr;
	private String num;

	public ProcedureDetailUrl(String numStr, String num) {
		this.numStr = numStr;
		this.num = num;
	}

	public String getNumStr() {
		return numStr;
	}

	public String getNum() {
		return num;
	}
}
