package cn.com.vallavio.common.android.common.service.collect;

/**
 * 一条收藏（user_collect_table 的一行），CollectService 的参数与结果类型。CollectService 没有实现，
 * 也没有调用方，所以这里不带任何成员。
 */
public class Collect {
}
