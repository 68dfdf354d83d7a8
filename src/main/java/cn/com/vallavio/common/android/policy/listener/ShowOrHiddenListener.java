/*
 * Two callbacks: closeItem takes no arguments, and sendPosition passes an int position.
 */
package cn.com.vallavio.common.android.policy.listener;

/**
 * 关闭条目和发送当前点击位置
 */
public interface ShowOrHiddenListener {
    void closeItem();

    void sendPosition(int position);
}
