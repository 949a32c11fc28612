/*
 * Shows a confirmation sheet asking whether to abandon a payment. show builds the dialog, stores
 * the listener and an optional size, then hands it to the FragmentManager. onCreate reads the
 * orientation, which then drives the gravity, width and background shape. The close icon reports
 * onCancel to the listener before dismissing, while the keep-paying button only dismisses.
 */
package com.meta.android.mpg.mix.order;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.screenadapt.DensityUtils;
import com.meta.android.mpg.mix.screenadapt.UiAdapter;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.ScreenUtils;

public class PayCancelDialog extends BaseDialogFragment {

    /**
     * Zero means unset, and getHeight then falls back to 310dp.
     */
    public int dialogWidth = 0;

    private CancelListener listener;

    private boolean landscape;

    /**
     * A width of zero or less leaves dialogWidth at zero, so the default size is used.
     */
    public static void show(FragmentManager fm, int width, CancelListener listener) {
        PayCancelDialog dialog = new PayCancelDialog();
        dialog.listener = listener;
        if (width > 0) {
            dialog.dialogWidth = width;
        }
        dialog.show(fm, "PayCancelDialog");
    }

    @Override
    protected String getPageName() {
        return "PayCancelDialog";
    }

    @Override
    protected void onFirstShow() {

    }

    @Override
    protected int getGravity() {
        // Landscape centres the dialog, while portrait anchors it to the bottom as a sheet.
        return landscape ? Gravity.CENTER : Gravity.BOTTOM;
    }

    @Override
    protected int getDefaultWidth() {
        // In portrait the dialog spans the screen width; in landscape it is fixed at 375dp.
        return landscape ? dpToPx(375) : WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getHeight() {
        Context context = UiAdapter.wrap(AppContext.AppContext());
        return dialogWidth == 0 ? DensityUtils.dpToPx(context, 310) : dialogWidth;
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("mpg_pay_cancel_confirm_dialog");
    }

    @Override
    protected void setupViews() {
        // The background follows the gravity: all corners are rounded when centred, and only the
        // top corners when docked at the bottom.
        getView().setBackgroundResource(ResourceHelper.getDrawableId(landscape ? "mpg_shape_white_corner_16" : "mpg_shape_white_top_corner_16"));
        ImageView cancelButton = (ImageView) ResourceHelper.findViewByName(getView(), "tv_cancel_button");
        TextView keepPayButton = (TextView) ResourceHelper.findViewByName(getView(), "tv_keep_pay");
        SafeClickListener dismissClickListener = new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        };
        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The listener may be null, in which case the close icon only dismisses.
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        keepPayButton.setOnClickListener(dismissClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is read once per fragment instance; getGravity, getDefaultWidth and
        // setupViews all read this flag.
        landscape = ScreenUtils.isLandscape(getActivity());
    }

    interface CancelListener {

        void onCancel();
    }

}
