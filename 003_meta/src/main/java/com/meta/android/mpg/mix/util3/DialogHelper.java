/*
 * Shows the SDK's blocking dialogs: a service-error notice, a network-error retry dialog, a
 * phone-binding dialog and a non-genuine-app warning. The first three store their fragment in
 * currentDialog and clear it through a dismiss listener, so dismissAll() can close it from
 * anywhere. When no usable Activity exists, the error paths fall back to a toast.
 */
package com.meta.android.mpg.mix.util3;

import android.app.Activity;

import com.meta.android.mpg.assistant.feature.bind.BindPhoneDialogFragment;
import com.meta.android.mpg.mix.action.Action;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;
import com.meta.android.mpg.mix.dialog2.NetErrorDialogFragment;
import com.meta.android.mpg.mix.dialog2.NoOpDialogCallback;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;

/**
 * Tracks at most one dialog in currentDialog. Showing another replaces the reference without
 * dismissing the previous dialog, so dismissAll() only reaches the latest one.
 */
public class DialogHelper {

    private static BaseDialogFragment currentDialog;

    public static void showCodeDialog(Activity activity, int code,
            final NoOpDialogCallback resultCallback) {
        String msg = "抱歉，服务暂时出了点状况，我们正在全力抢修，预计几分钟后恢复，请稍后再试！";
        // Code 429 gets the busy-server message; every other code gets the general outage message.
        if (code == 429) {
            msg = "现在人有点多，不如过一会儿再来试试，体验会更好哦！";
        }
        if (activity == null || activity.isFinishing()) {
            ToastUtil.show(msg);
            // resultCallback must be non-null here, since onFailed() is called when no dialog can
            // be shown.
            resultCallback.onFailed();
            return;
        }
        // Not cancelable and with no negative button text, the dialog closes through its positive
        // button or dismissAll(); the callback is handed to the builder.
        currentDialog = CommonDialogFragment.builder()
                .setTitle("温馨提示")
                .setMessage(msg)
                .setPositiveButton("好的", true)
                .setNegativeButton(null, false)
                .setCallback(resultCallback)
                .setCancelable(false)
                .setAnimated(false)
                .setDimDisabled(false)
                .show(activity.getFragmentManager());
        // Clears the reference once the dialog goes away, so dismissAll() does not act on a fragment
        // that is already gone.
        currentDialog.setDismissListener(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                currentDialog = null;
            }
        });
    }

    public static void runWithDialog(Activity activity, NetErrorDialogFragment.RetryListener callback) {
        String msg = "网络错误，请检查网络";
        // A null activity is replaced by the current activity from ActivityStack, then by
        // AppContext's top activity; only if both are null, or the one found is finishing, does it
        // fall back to a toast.
        if(activity==null){
            activity = ActivityStack.getInstance().getCurrentActivity();
            if (activity==null)
                activity = AppContext.getTopActivity();
        }
        if (activity==null || activity.isFinishing()) {
            ToastUtil.show(msg);
            // On this path callback is never invoked, so no retry happens.
            return;
        }
        currentDialog = NetErrorDialogFragment.show(activity.getFragmentManager(), callback);
        currentDialog.setDismissListener(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                currentDialog = null;
            }
        });
    }

    public static void showAccountDialog(Activity activity,boolean isModile, boolean b, final Action callback) {
        // b picks the scene string passed to the bind dialog; callback runs on every result,
        // success or failure. activity must be non-null since there is no guard here.
        currentDialog = BindPhoneDialogFragment.show(activity.getFragmentManager(), false, b ? "after_login_real_name": "after_login", isModile, new BindPhoneDialogFragment.BindResultListener() {
            @Override
            public void onResult(boolean success) {
                callback.execute();
            }
        });
        currentDialog.setDismissListener(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                currentDialog = null;
            }
        });
    }

    /**
     * Warns that the installed platform app is not the genuine one.
     */
    public static void showNonGenuineDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // This dialog is not stored in currentDialog, so dismissAll() leaves it open.
        CommonDialogFragment.builder()
                .setTitle("温馨提示")
                .setMessage("检测到您安装的233乐园不是正版，请到官方渠道下载正版后再授权")
                .setPositiveButton("知道了", true)
                .setNegativeButton(null, false)
                .show(activity.getFragmentManager());
    }

    public static void dismissAll() {
        if(currentDialog!=null){
            // The reference is nulled right away rather than waiting for the dismiss listener.
            currentDialog.dismiss();
            currentDialog = null;
        }
    }
}
