/*
 * Empty interface that only inherits the MvpPresenter contract.
 */
package com.meta.android.mpg.mix.order;

import com.meta.android.mpg.foundation.mvp.MvpPresenter;

public interface PayDialogView extends MvpPresenter {
}
