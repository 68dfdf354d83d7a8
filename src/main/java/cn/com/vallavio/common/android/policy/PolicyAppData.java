/*
 * Static flags and a start time shared across the whole process.
 */
package cn.com.vallavio.common.android.policy;

public class PolicyAppData {
	public static boolean DEBUG=true;

	public static long startLogTimeInMillis = 0;
	public static boolean mMonitorOpened = false;

}
