/*
 * Reload callback with two overloads: one takes no argument, and the other names the
 * QueryUnitFragment to reload.
 */
package cn.com.vallavio.common.android.policy.listener;

import cn.com.vallavio.common.android.policy.QueryUnitFragment;

/**
 * QueryUnitFragment使用,重新装载数据
 */
public interface PolicyListener {

    /**
     * Overload with no target fragment.
     */
    void startLoadData();

    /**
     * 重新装载数据
     *
     * @param queryUnitFragment：需要重新
     *                                   装载数据的fragment
     */
    void startLoadData(QueryUnitFragment queryUnitFragment);
}
