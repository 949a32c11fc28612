package com.meta.android.mpg.mix.dialog2;

/**
 * 空的回调实现
 */
public class NoOpDialogCallback implements CommonDialogFragment.ButtonCallback {

    /**
     * All three callbacks do nothing. Use it where no button handling is needed.
     */
    @Override
    public void onPositive() {

    }

    @Override
    public void onNegative() {

    }

    @Override
    public void onDismissed() {

    }

    /**
     * Called instead of the buttons when the dialog could not be shown.
     */
    public void onFailed() {

    }
}
