package com.meta.android.mpg.mix.messagecenter;

import android.content.Context;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;

/**
 * What the message list asks of its presenter.
 */
interface IMessagePresenter {

    void loadFirstPage();

    void loadMore();

    void forceRefresh();

    void onMessageClick(Context context, PlayerMessage message);
}
