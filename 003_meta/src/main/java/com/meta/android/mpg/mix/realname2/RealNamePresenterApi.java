/*
 * Marker presenter type for real-name verification that adds nothing to MvpPresenter.
 */
package com.meta.android.mpg.mix.realname2;

import com.meta.android.mpg.foundation.mvp.MvpPresenter;

public interface RealNamePresenterApi extends MvpPresenter {

}
