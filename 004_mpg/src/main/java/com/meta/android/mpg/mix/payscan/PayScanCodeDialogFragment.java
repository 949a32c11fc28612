/*
 * Shows a non-cancelable payment dialog with the amount, a channel icon, a tip that highlights the
 * channel name, and a QR code rendered from a URL. newInstance packs the arguments into a Bundle,
 * attaches the callback to the instance and shows the dialog; onCreate reads the arguments back
 * and records whether the screen is landscape. That landscape flag then drives gravity, width and
 * background shape. The close button opens a cancel confirmation, and only confirming there
 * reaches the callback's onPayCancelled.
 */
package com.meta.android.mpg.mix.payscan;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;
import com.meta.android.mpg.mix.display.PixelConverter;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.paycancel.PayCancelDialog;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.payment.internal.pay.PayChannels;
import com.meta.android.mpg.payment.internal.pay.PayLayout;
import com.meta.android.mpg.payment.internal.pay.QrCodeHelper;

public class PayScanCodeDialogFragment extends BaseDialogFragment {

    /**
     * 横屏时居中显示，否则从底部弹出
     */
    private boolean isCentered;

    /**
     * Filled from the arguments in onCreate; a width or height of 0 means none was requested,
     * because newInstance stores only positive sizes and getInt reads an absent key as 0.
     */
    private int payType;
    private String amount;
    private String qrCodeUrl;
    private int dialogWidth;
    private int dialogHeight;

    PayScanCodeDialogFragment.PayResultCallback callback;

    /**
     * Default width in dp, used only for the centered layout; getDefaultWidth converts it to
     * pixels.
     */
    static int defaultWidth() {
        return 375;
    }

    static int defaultHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Non-positive requests fall back to the defaults, e.g. resolveWidth(0) gives 375 while
     * resolveWidth(500) gives 500.
     */
    static int resolveWidth(final int requestedWidth) {
        return requestedWidth > 0 ? requestedWidth : defaultWidth();
    }

    static int resolveHeight(final int requestedHeight) {
        return requestedHeight > 0 ? requestedHeight : defaultHeight();
    }

    /**
     * QR edge length in dp; setupViews converts it to pixels before rendering the bitmap.
     */
    static int qrSize() {
        return 100;
    }

    /**
     * The channel name is located in the tip with indexOf and colored across its length; payType 2
     * picks one name and color, every other value picks the other pair.
     */
    private CharSequence buildTipText() {
        String payName = payType == 2 ? "微信" : "支付宝";
        String tip = "请使用" + payName + "扫码支付";
        SpannableString spannable = new SpannableString(tip);
        int start = tip.indexOf(payName);
        if (start >= 0) {
            int color = payType == 2
                    ? Color.parseColor("#2FB838")
                    : Color.parseColor("#2A78F6");
            spannable.setSpan(new ForegroundColorSpan(color), start, start + payName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Passes 0 for both sizes, so the dialog uses its default width and WRAP_CONTENT height.
     */
    public static PayScanCodeDialogFragment newInstance(FragmentManager manager, int payType, String amount, String qrCodeUrl, PayScanCodeDialogFragment.PayResultCallback callback) {
        return newInstance(manager, payType, amount, qrCodeUrl, 0, 0, callback);
    }

    public static PayScanCodeDialogFragment newInstance(FragmentManager manager,
                                                                  int payType,
                                                                  String amount,
                                                                  String qrCodeUrl,
                                                                  int dialogWidth,
                                                                  int dialogHeight,
                                                                  PayScanCodeDialogFragment.PayResultCallback callback) {
        // show is called before returning, so the caller gets an instance that has already been
        // handed to the manager.
        PayScanCodeDialogFragment dialog = new PayScanCodeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_PAY_TYPE", payType);
        bundle.putString("EXTRA_PAY_AMOUNT", amount);
        bundle.putString("EXTRA_QR_CODE_URL", qrCodeUrl);
        // Only positive sizes are stored; an absent key reads back as 0 and selects the default.
        if (dialogWidth > 0) {
            bundle.putInt("EXTRA_DIALOG_WIDTH", dialogWidth);
        }
        if (dialogHeight > 0) {
            bundle.putInt("EXTRA_DIALOG_HEIGHT", dialogHeight);
        }
        dialog.setArguments(bundle);
        // The callback is set on the instance only, not put in the Bundle with the other values.
        dialog.callback = callback;
        dialog.show(manager, "PayScanCodeDialogFragment");
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is read once at creation; later rotation does not update gravity, width or
        // background.
        isCentered = ScreenUtils.isLandscape(getActivity());

        Bundle bundle = getArguments();
        // Without arguments the fields keep payType 0, null strings and sizes of 0.
        if (bundle != null) {
            payType = bundle.getInt("EXTRA_PAY_TYPE");
            amount = bundle.getString("EXTRA_PAY_AMOUNT");
            qrCodeUrl = bundle.getString("EXTRA_QR_CODE_URL");
            dialogWidth = bundle.getInt("EXTRA_DIALOG_WIDTH");
            dialogHeight = bundle.getInt("EXTRA_DIALOG_HEIGHT");
        }
    }

    @Override
    protected int getGravity() {
        return isCentered ? Gravity.CENTER : Gravity.BOTTOM;
    }

    @Override
    protected int getDefaultWidth() {
        // From the bottom the dialog spans the full width regardless of any requested width.
        if (!isCentered) {
            return WindowManager.LayoutParams.MATCH_PARENT;
        }

        // A requested width is used as given in pixels, while the default is converted from dp:
        // dialogWidth 0 gives dpToPx(375), dialogWidth 600 gives 600.
        int requestedWidth = resolveWidth(dialogWidth);
        if (dialogWidth <= 0) {
            requestedWidth = dpToPx(requestedWidth);
        }
        return requestedWidth;
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        return false;
    }

    @Override
    protected boolean isDialogCancelable() {
        return false;
    }

    protected Context wrapContext(Context base) {
        return PayLayout.scale(base);
    }

    @Override
    protected int getHeight() {
        // A positive height is used as given; anything else resolves to WRAP_CONTENT.
        int requestedHeight = resolveHeight(dialogHeight);
        if (requestedHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return requestedHeight;
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.layoutId("mpg_dialog_pay_scan_code");
    }

    @Override
    protected void onFirstShow() {
    }

    /**
     * 填充支付信息
     */
    @Override
    protected void setupViews() {
        // Nothing is populated if the view has not been created.
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        // The centered dialog gets a shape rounded on all corners, the bottom sheet one rounded
        // only at the top.
        int backgroundRes = ResourceHelper.drawableId(isCentered
                ? "mpg_shape_white_corner_16"
                : "mpg_shape_white_top_corner_16");
        rootView.setBackgroundResource(backgroundRes);

        ResourceHelper.setOnClick(rootView, "iv_dialog_close", new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Without a fragment manager the cancel confirmation cannot be shown, so the click
                // does nothing.
                if (getFragmentManager() == null) {
                    return;
                }
                // The current root height is passed to the cancel dialog; the callback fires only
                // on confirm, and this handler does not dismiss this dialog itself.
                PayCancelDialog.show(getFragmentManager(), rootView.getHeight(), new PayCancelDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (PayScanCodeDialogFragment.this.callback != null) {
                            callback.onPayCancelled();
                        }
                    }
                });
            }
        });
        // Views are looked up by id name and cast, so the layout must supply these ids with these
        // view types.
        TextView amountView = (TextView) ResourceHelper.findView(rootView,"tv_scan_pay_amount");
        ImageView payIcon = (ImageView) ResourceHelper.findView(rootView,"iv_scan_channel_icon");
        TextView payTypeName = (TextView) ResourceHelper.findView(rootView,"tv_scan_channel_name");
        ImageView qrImage = (ImageView) ResourceHelper.findView(rootView,"iv_scan_qr_code");
        TextView refreshTip = (TextView) ResourceHelper.findView(rootView,"tv_scan_refresh_tip");

        amountView.setText(amount);
        payIcon.setImageResource(ResourceHelper.drawableId(PayChannels.channelIcon(payType)));
        payTypeName.setText(buildTipText());

        refreshTip.setText(PayChannels.qrValidityTip());

        // The QR code is shown only for a non-empty URL; any exception while sizing or encoding
        // hides the image instead of propagating.
        boolean shouldShowQr = !TextUtils.isEmpty(qrCodeUrl);
        if (shouldShowQr) {
            qrImage.setVisibility(View.VISIBLE);
            try {
                int size = PixelConverter.dpToPx(getAppContext(), qrSize());
                qrImage.setImageBitmap(QrCodeHelper.toBitmap(qrCodeUrl, size));
            } catch (Exception e) {
                shouldShowQr = false;
            }
        }
        // Covers both an empty URL and a failed render.
        if (!shouldShowQr) {
            qrImage.setVisibility(View.GONE);
        }
    }

    /**
     * 当前弹窗标识
     */
    @Override
    protected String getPageName() {
        return "PayScanCodeDialogFragment";
    }

    /**
     * Cancellation is the only result reported.
     */
    public interface PayResultCallback {
        void onPayCancelled();
    }
}
