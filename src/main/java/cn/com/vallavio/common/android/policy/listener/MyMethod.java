/*
 * Callback contract with two no-argument void hooks: startMethod and cancleMethod.
 */
package cn.com.vallavio.common.android.policy.listener;

public interface MyMethod {
    void startMethod();
    void cancleMethod();
}
