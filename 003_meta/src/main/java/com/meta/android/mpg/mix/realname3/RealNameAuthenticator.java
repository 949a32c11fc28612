package com.meta.android.mpg.mix.realname3;

import com.meta.android.mpg.foundation.mvp.MvpPresenter;

/**
 * Checks and submits the entered name and ID number; from is the RealNameAuthFrom source.
 */
public interface RealNameAuthenticator extends MvpPresenter {

    void authenticate(String name, String idNum, int from);
}
