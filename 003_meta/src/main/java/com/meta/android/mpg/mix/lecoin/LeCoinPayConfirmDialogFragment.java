/*
 * Shows a confirmation dialog before paying with Le coins, displaying the amount to pay and the
 * current balance. The static show method packs the amount, the balance and an optional height
 * into the fragment arguments, and sets the listener directly on the instance. onCreate reads
 * these values back along with a tablet flag, which the layout hooks then use for size, gravity
 * and background. Confirming runs the listener and then dismisses, while cancelling only
 * dismisses.
 */
package com.meta.android.mpg.mix.lecoin;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResHelper;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.screenadapt.DensityUtils;
import com.meta.android.mpg.mix.screenadapt.UiAdapter;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.ScreenUtils;

public class LeCoinPayConfirmDialogFragment extends BaseDialogFragment {

    /**
     * Pixel height of the dialog, where 0 means use the default. onCreate overwrites it from the
     * arguments whenever they exist, so a value set on the field before creation does not last.
     */
    public int dialogHeight = 0;

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Kept as a plain field rather than in the arguments, so a fragment recreated by the system
     * comes back with it null. The confirm handler checks for that case.
     */
    public OnConfirmListener confirmListener;

    private int payAmount;
    private long leCoinBalance;

    /**
     * Set in onCreate. It chooses between a 375dp centered card on tablets and a full-width sheet
     * at the bottom on phones.
     */
    private boolean isTablet = false;

    public static void show(FragmentManager manager, int amount, long balance, int dialogHeight, OnConfirmListener l) {
        LeCoinPayConfirmDialogFragment dialog = new LeCoinPayConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_KEY_PAY_AMOUNT", amount);
        bundle.putLong("EXTRA_KEY_LE_COIN_BALANCE", balance);
        // Only positive heights are stored. For example, -5 or 0 leaves the key out, onCreate then
        // reads the default 0, and getHeight falls back to 310dp.
        if (dialogHeight > 0) {
            bundle.putInt("EXTRA_KEY_HEIGHT_DIALOG", dialogHeight);
        }
        dialog.setArguments(bundle);
        dialog.confirmListener = l;
        dialog.show(manager, "LeCoinPayConfirmDialogFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = ScreenUtils.isTablet(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            payAmount = bundle.getInt("EXTRA_KEY_PAY_AMOUNT");
            leCoinBalance = bundle.getLong("EXTRA_KEY_LE_COIN_BALANCE");
            dialogHeight = bundle.getInt("EXTRA_KEY_HEIGHT_DIALOG");
        }
    }

    @Override
    protected int getHeight() {
        Context context = UiAdapter.wrap(AppContext.get());
        // Falls back to 310dp when no height was passed in
        return dialogHeight == 0 ? DensityUtils.dp2px(context, 310) : dialogHeight;
    }

    @Override
    protected int getDefaultWidth() {
        return isTablet ? dpToPx(375) : WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getGravity() {
        return isTablet ? Gravity.CENTER : Gravity.BOTTOM;
    }

    @Override
    public int getLayoutId() {
        return ResHelper.layoutId("mpg_dialog_view_lecoin_pay_confirm");
    }

    @Override
    protected void onFirstShow() {

    }

    @Override
    protected void setupViews() {
        // The centered tablet card is rounded on every corner, while the bottom sheet on phones is
        // rounded only at the top.
        getView().setBackgroundResource(ResHelper.drawableId(isTablet ?
                "mpg_shape_white_corner_16" : "mpg_shape_white_top_corner_16"));

        TextView tv_pay_balance = (TextView) ResHelper.findView(getView(), "tv_pay_balance");
        TextView tv_lecoin_amount = (TextView) ResHelper.findView(getView(), "tv_lecoin_amount");
        tv_pay_balance.setText(ResHelper.formatString("mpg_pay_lecoin_balance", leCoinBalance));
        tv_lecoin_amount.setText(ResHelper.formatString("mpg_pay_le_coin_amount", payAmount));

        ResHelper.setOnClick(getView(), "tv_cancel_button", new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                dismiss();
            }
        });
        ResHelper.setOnClick(getView(), "tv_lecoin_pay_sure", new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    protected String getPageName() {
        return "LeCoinPayConfirmDialogFragment";
    }
}
