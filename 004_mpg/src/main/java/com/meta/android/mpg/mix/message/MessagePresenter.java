package com.meta.android.mpg.mix.message;

import com.meta.android.mpg.foundation.mvp.MvpPresenter;

/**
 * 消息中心 Presenter 接口
 */
public interface MessagePresenter extends MvpPresenter {
}
