/*
 * A subtype of PolicyCity that adds no fields or methods.
 */
package cn.com.vallavio.common.android.common.model;

public class PolicyDistrict extends PolicyCity{
}
