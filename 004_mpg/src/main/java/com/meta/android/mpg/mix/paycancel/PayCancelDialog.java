/*
 * Shows a dialog that asks the user whether to abandon a payment. On tablets it is centred and
 * 375dp wide; on phones it sits at the bottom at full width. `show` builds the dialog, stores the
 * listener and an optional height, then shows it under a fixed tag. Tapping the cancel image calls
 * `onConfirm` and then dismisses the dialog, while tapping the keep-paying text only dismisses it.
 * Gravity, width and background all read `isTablet`, which is only assigned in `onCreate` and
 * reads `false` before then.
 */
package com.meta.android.mpg.mix.paycancel;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.display.PixelConverter;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.payment.internal.pay.PayLayout;

/**
 * 支付挽留弹窗
 */
public class PayCancelDialog extends BaseDialogFragment {
    /**
     * Zero means "use the 310dp default" in getHeight; show only copies positive values, so
     * passing 0 or a negative height keeps that default.
     */
    public int height = 0;
    /**
     * 是否是平板
     */
    private boolean isTablet;
    /**
     * Stays null when show is given no listener; the cancel handler checks for null before calling
     * it.
     */
    private ConfirmListener confirmListener;


    public static void show(FragmentManager fragmentManager,
                            int height, ConfirmListener listener) {
        PayCancelDialog dialog = new PayCancelDialog();
        dialog.confirmListener = listener;
        if (height > 0) {
            dialog.height = height;
        }
        dialog.show(fragmentManager, "PayCancelDialog");
    }

    @Override
    protected int getGravity() {
        return isTablet ? Gravity.CENTER : Gravity.BOTTOM;
    }

    @Override
    protected int getDefaultWidth() {
        return isTablet ? dpToPx(375) : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getHeight() {
        // Example: show(fm, 800, l) makes getHeight return 800 px as-is, while show(fm, -5, l)
        // leaves height 0 and returns 310dp converted to pixels.
        if (height != 0) {
            return height;
        } else {
            return PixelConverter.dpToPx(getAppContext(), 310);
        }
    }

    protected Context wrapContext(Context context) {
        return PayLayout.scale(context);
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("mpg_pay_cancel_confirm_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved from the host activity here, so the tablet choice is fixed once per fragment
        // creation.
        isTablet = ScreenUtils.isTablet(getActivity());
    }

    @Override
    protected void onFirstShow() {
    }

    @Override
    protected void setupViews() {
        // 设置不同设备的背景
        getView().setBackgroundResource(isTablet ? ResourceHelper.getDrawableId("mpg_shape_white_corner_16") : ResourceHelper.getDrawableId("mpg_shape_white_top_corner_16"));

        ImageView cancelButton = (ImageView) ResourceHelper.findViewByName(getView(), "tv_cancel_button");
        TextView keepPayButton = (TextView) ResourceHelper.findViewByName(getView(), "tv_keep_pay");


        SafeClickListener dismissListener = new SafeClickListener() {
            @Override
            public void onSafeClick(View clickedView) {
                dismiss();
            }
        };

        // Cancelling the payment is the confirming action: the listener runs before dismiss so the
        // caller can react while the dialog still exists.
        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View clickedView) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });
        // Keeping the payment needs no callback; closing the dialog simply returns the user to the
        // ongoing payment.
        keepPayButton.setOnClickListener(dismissListener);
    }

    @Override
    protected String getPageName() {
        return "PayCancelDialog";
    }

    public interface ConfirmListener {
        void onConfirm();
    }

}
