package com.meta.android.mpg.mix.message;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.foundation.mvp.MvpView;

import java.util.List;

/**
 * 消息列表视图接口
 * 规定了消息列表相关的 UI 展示操作。
 */
public interface MessageListView extends MvpView {

    /**
      * 核心渲染：接收到消息列表后，通知 UI 层展示。
      * @param messageList 本次拉取到的消息列表
      * @param append      true（加载更多 Load More），false（第一页重刷 Refresh）
      */
    void showMessages(List<PlayerMessage> messageList, boolean append);

    // 非整页 Loading 方式开始加载第一页时回调
    void showRefreshError();

    // 非整页 Loading 方式加载第一页结束时回调
    void showLoadMoreError();

    // 加载更多失败时回调，可再次加载
    void showLoadMoreFailed();
}
