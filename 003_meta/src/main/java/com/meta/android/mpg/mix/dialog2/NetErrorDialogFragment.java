/*
 * Network error dialog that reports itself as neither cancelable nor cancelable on outside touch,
 * and offers three actions. A close icon only dismisses, one button opens Wi-Fi settings while
 * leaving the dialog up, and a retry button notifies the RetryListener and then dismisses. The
 * static show method is the entry point, because it is where the listener gets attached before the
 * dialog is shown.
 */
package com.meta.android.mpg.mix.dialog2;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.params.LegacyConstants;
import com.meta.android.mpg.mix.util3.AppVersionUtil;

public class NetErrorDialogFragment extends BaseDialogFragment {
    private RetryListener retryListener;


    /**
     * The listener is stored before show, so it is already in place when setupViews wires the
     * buttons; with a null listener, retry only dismisses.
     */
    public static NetErrorDialogFragment show(FragmentManager fm, RetryListener listener) {
        NetErrorDialogFragment dialogFragment = new NetErrorDialogFragment();
        dialogFragment.retryListener = listener;
        dialogFragment.show(fm, "NetErrorDialogFragment");
        return dialogFragment;
    }


    @Override
    protected boolean isDialogCancelable() {
        return false;
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_dialog_fragment_net_error");
    }


    @Override
    protected int getDefaultWidth() {
        return dpToPx(LegacyConstants.DIALOG_WIDTH_DP);
    }

    @Override
    protected void onFirstShow() {

    }


    @Override
    protected void setupViews() {
        View v = getView();

        ImageView ivClose = v.findViewById(ResourceUtils.getId("iv_close"));
        TextView btnDlgNegative = v.findViewById(ResourceUtils.getId("btn_dlg_negative"));
        TextView btnDlgPositive = v.findViewById(ResourceUtils.getId("btn_dlg_positive"));

        ivClose.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                NetErrorDialogFragment.this.dismiss();
            }
        });

        btnDlgNegative.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // getActivity returns null once the fragment is detached, so a late click does
                // nothing instead of failing.
                Activity activity = getActivity();
                if (activity != null) {
                    AppVersionUtil.openWifiSettings(activity);
                }
            }
        });
        btnDlgPositive.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Retry is reported before dismissing, so the listener runs while the dialog is
                // still attached.
                if (retryListener != null) {
                    retryListener.onRetry();
                }
                NetErrorDialogFragment.this.dismiss();
            }
        });

    }


    @Override
    protected String getPageName() {
        return "NetErrorDialogFragment";
    }


    public interface RetryListener {
        void onRetry();
    }
}
