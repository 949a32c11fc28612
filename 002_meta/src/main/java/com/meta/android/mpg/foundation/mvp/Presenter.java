/*
 * Marks presenters as lifecycle observers, the type that MvpDelegate.bindPresenter registers.
 */
package com.meta.android.mpg.foundation.mvp;

public interface Presenter extends com.meta.android.mpg.mix.lifecycle2.LifecycleObserver {
}
