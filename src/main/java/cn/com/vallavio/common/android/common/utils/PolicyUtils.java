/*
 * Holds four int result codes, 1 to 4, as shared constants.
 */
package cn.com.vallavio.common.android.common.utils;

public class PolicyUtils {
	public static final int RESULT_MAP = 1;

	public static final int RESULT_QUERY_UNIT = 2;

	public static final int RESULT_PROVIDE_TIME = 3;

	public static final int RESULT_PROCEDURE_DETAIL = 4;
}
