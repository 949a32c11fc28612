/*
 * Callback that receives the Toast being shown, declared non-null.
 */
package com.meta.android.mpg.mix.toast;

import android.support.annotation.NonNull;
import android.widget.Toast;

public interface ToastListener {
    void onShow(@NonNull Toast toast);
}
