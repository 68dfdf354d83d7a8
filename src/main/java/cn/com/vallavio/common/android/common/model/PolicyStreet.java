package cn.com.vallavio.common.android.common.model;

/**
 * A unit of a street; no street data is read yet (PolicyService.getPolicyStreets returns null).
 */
public class PolicyStreet {
}
