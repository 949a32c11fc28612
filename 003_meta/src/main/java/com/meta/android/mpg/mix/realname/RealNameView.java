package com.meta.android.mpg.mix.realname;

import com.meta.android.mpg.foundation.mvp.MvpView;

/**
 * Shows the real name and ID card number of the current account.
 */
public interface RealNameView extends MvpView {

    void showRealNameInfo(String name, String cardNo);
}
