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
import com.meta.android.mpg.mix.devicecheck.ActivityUtils;
import com.meta.android.mpg.mix.dialog.BaseDialog;
import com.meta.android.mpg.mix.display.PixelConverter;
import com.meta.android.mpg.mix.widget.ClickListener;
import com.meta.android.mpg.payment.internal.pay.PayContextHelper;

/**
 * 支付挽留弹窗
 */
public class PayCancelDialog extends BaseDialog {
    public int height = 0;
    /**
     * 是否是平板
     */
    private boolean isTablet;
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
    protected int getDialogWidth() {
        return isTablet ? dp2px(375) : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getDialogHeight() {
        if (height != 0) {
            return height;
        } else {
            return PixelConverter.dpToPx(getHostContext(), 310);
        }
    }

    @Override
    protected Context wrapContext(Context context) {
        return PayContextHelper.wrap(context);
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("mpg_pay_cancel_confirm_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = ActivityUtils.isTablet(getActivity());
    }

    @Override
    protected void onViewReady() {
    }

    @Override
    protected void initViews() {
        // 设置不同设备的背景
        getView().setBackgroundResource(isTablet ? ResourceHelper.getDrawableId("mpg_shape_white_corner_16") : ResourceHelper.getDrawableId("mpg_shape_white_top_corner_16"));

        ImageView cancelButton = (ImageView) ResourceHelper.findViewByName(getView(), "tv_cancel_button");
        TextView keepPayButton = (TextView) ResourceHelper.findViewByName(getView(), "tv_keep_pay");


        ClickListener dismissListener = new ClickListener() {
            @Override
            public void onClicked(View clickedView) {
                dismiss();
            }
        };

        cancelButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View clickedView) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });
        keepPayButton.setOnClickListener(dismissListener);
    }

    @Override
    protected String getDialogTag() {
        return "PayCancelDialog";
    }

    public interface ConfirmListener {
        void onConfirm();
    }

}
