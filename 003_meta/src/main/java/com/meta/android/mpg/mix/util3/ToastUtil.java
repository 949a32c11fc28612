/*
 * All four entry points end in ClipboardToaster.showToast; show(String) and showToast are the same
 * call, and showIn only narrows the context to an Activity.
 */
package com.meta.android.mpg.mix.util3;

import android.app.Activity;
import android.content.Context;

import com.meta.android.mpg.common.util.ClipboardToaster;

/**
 * Short toasts through ClipboardToaster. The forms without a context use AppContext.
 */
public final class ToastUtil {

    public static void show(String text) {
        show(AppContext.get(), text);
    }

    public static void show(Context context, String text) {
        ClipboardToaster.showToast(context, text);
    }

    public static void showToast(String text) {
        show(AppContext.get(), text);
    }

    public static void showIn(Activity activity, String text) {
        show(activity, text);
    }
}
