package com.meta.android.mpg.mix.realname3;

import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.mvp.MvpView;

/**
 * Shows the outcome of a real-name submit from the presenter.
 */
public interface RealNameView extends MvpView {

    void showResult(RealNameResult result);
}
