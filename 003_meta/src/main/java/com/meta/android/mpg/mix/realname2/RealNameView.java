/*
 * Callbacks the presenter uses to report a verification result back to the dialog.
 */
package com.meta.android.mpg.mix.realname2;

import com.meta.android.mpg.foundation.mvp.MvpView;

public interface RealNameView extends MvpView {

    void onVerifySuccess(boolean success);

    void onVerifyError(String errMsg);

}
