/*
 * Holds a title, a date string and a count, all set once by the constructor and not changed by
 * anything in this class.
 */
package cn.com.vallavio.common.android.policy.testmodle;

/**
 * Test entry of the policy-not-implemented list: title, date and a count.
 */
public class PolicyNoImpBean {
	private String title;
	private String date;
	private int count;

	public PolicyNoImpBean(String title, String date, int count) {
		this.title = title;
		this.date = date;
		this.count = count;
	}
}
