package com.meta.android.mpg.mix.messagecenter;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.foundation.mvp.MvpView;

import java.util.List;

/**
 * 玩家消息模块UI侧view，view指一类UI
 */
public interface MessageView extends MvpView {

    /**
     * 显示消息列表
     * 
     * @param messages
     * @param isLoadmore 是否是尾部刷新
     */
    void showMessages(List<PlayerMessage> messages, boolean isLoadmore);

    /**
     * 显示正在刷新
     */
    void showLoading();

    /**
     * 刷新完成
     */
    void hideLoading();

    /**
     * 加载更多失败，可再次加载
     */
    void showLoadMoreFailed();

}
