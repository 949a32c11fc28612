package com.meta.android.mpg.account.internal.view;

/**
 * Told whenever the inputs of a login panel become valid or invalid as a whole.
 */
public interface OnLoginPanelListener {

    void onInputValidChanged(boolean valid);
}
