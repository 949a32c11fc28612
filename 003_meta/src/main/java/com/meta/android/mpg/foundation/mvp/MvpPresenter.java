package com.meta.android.mpg.foundation.mvp;

import com.meta.android.mpg.mix.lifecycle2.LifecycleObserver;

/**
 * Presenter 基类接口
 * 所有的 Presenter 都应该继承此接口
 */
public interface MvpPresenter extends LifecycleObserver {
}
