package com.meta.android.mpg.account.internal.ui.dialog;

/**
 * A real-name dialog drawn into MgsDialogActivity's layout.
 */
interface RealNameDialogView {

    void show();
}
