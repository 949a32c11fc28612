/*
 * Declares two actions on messages: reload the message list and mark every message read.
 */
package com.meta.android.mpg.mix.message;

/**
 * 对消息进行操作的接口，比如全部已读，或者刷新未读消息列表
 */
public interface MessageActions {

    void refresh();

    /**
     * 一键全部已读
     */
    void notifyAllRead();
}
