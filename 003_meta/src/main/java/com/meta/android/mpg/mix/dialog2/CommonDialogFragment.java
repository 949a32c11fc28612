/*
 * Confirmation dialog with an optional icon, title, message and up to two buttons, created and
 * shown in one step through Builder.show. The builder collects settings with its own defaults
 * (both buttons shown, cancelable, back press enabled), copies them into a new fragment and shows
 * it under a fixed tag. The fragment then reports those settings through the hooks it overrides
 * from BaseDialogFragment and fills the layout in setupViews. Button clicks dismiss the dialog and
 * report to a ButtonCallback, which also hears about each dismissal.
 */
package com.meta.android.mpg.mix.dialog2;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.click.ClickThrottle;
import com.meta.android.mpg.mix.params.LegacyConstants;
import com.meta.android.mpg.mix.util3.ScreenUtils;

public class CommonDialogFragment extends BaseDialogFragment {


    private String title;
    private CharSequence message;
    private int iconRes;
    private float dimAmount;
    private boolean cancelable;
    private ButtonCallback callback;
    private String positiveText;
    private boolean showPositive;
    private String negativeText;
    private boolean showNegative;
    private boolean cancelOnTouchOutside;
    private int dialogWidth;
    private boolean backPressEnabled = true;
    private boolean animated;
    private boolean dimDisabled;

    public static Builder builder() {
        return new Builder();
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setShowNegative(boolean showNegative) {
        this.showNegative = showNegative;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public void setShowPositive(boolean showPositive) {
        this.showPositive = showPositive;
    }

    public void setCallback(ButtonCallback callback) {
        this.callback = callback;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        // The value is accepted but has no effect.
    }

    public void setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    @Override
    protected float getDimAmount() {
        return dimAmount;
    }

    @Override
    protected boolean isDimDisabled() {
        return dimDisabled;
    }

    @Override
    protected int getAnimationStyle() {
        // Zero means no window animation; when animated is set, the platform's standard dialog
        // animation is used instead.
        return animated ? android.R.style.Animation_Dialog : 0;
    }

    @Override
    protected boolean isBackKeyConsumed() {
        // The hook is phrased as whether the back key is consumed, so the flag is inverted: with
        // the default backPressEnabled of true this returns false, and setBackPressEnabled(false)
        // makes it return true.
        return !backPressEnabled;
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        return cancelable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogWidth = (int) (0.8 * ScreenUtils.getScreenWidth(getActivity()));
        if (dialogWidth > ScreenUtils.dpToPx(getActivity(), 276)) {
            dialogWidth = ScreenUtils.dpToPx(getActivity(), 276);
        }
    }


    @Override
    protected int getDefaultWidth() {
        return dpToPx(LegacyConstants.DIALOG_WIDTH_DP);
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_common_dialog_fragment");
    }

    @Override
    protected void onFirstShow() {

    }

    @Override
    protected void setupViews() {
        View v = getView();
        // Each view is looked up by resource name, and the code below uses all six without null
        // checks, so the layout must contain every one of these ids.
        ImageView ivDlgIcon = v.findViewById(ResourceUtils.getId("iv_dlg_icon"));
        TextView tvDlgTitle = v.findViewById(ResourceUtils.getId("tv_dlg_title"));
        TextView tvDlgMessage = v.findViewById(ResourceUtils.getId("tv_dlg_message"));
        View viewSplitLine = v.findViewById(ResourceUtils.getId("view_split_line"));
        TextView btnDlgNegative = v.findViewById(ResourceUtils.getId("btn_dlg_negative"));
        TextView btnDlgPositive = v.findViewById(ResourceUtils.getId("btn_dlg_positive"));
        // Only a positive resource id shows the icon; the default of 0 hides it.
        if (iconRes > 0) {
            ivDlgIcon.setVisibility(View.VISIBLE);
            ivDlgIcon.setImageResource(iconRes);
        } else {
            ivDlgIcon.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats null and an empty string alike, so an unset title or message
        // collapses its view instead of leaving a blank gap.
        if (!TextUtils.isEmpty(title)) {
            tvDlgTitle.setVisibility(View.VISIBLE);
            tvDlgTitle.setText(title);
        } else {
            tvDlgTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message)) {
            tvDlgMessage.setVisibility(View.VISIBLE);
            tvDlgMessage.setText(message);
        } else {
            tvDlgMessage.setVisibility(View.GONE);
        }
        if (showNegative) {
            btnDlgNegative.setVisibility(View.VISIBLE);
            // A null or empty label falls back to the built-in default text; the positive button
            // below follows the same rule.
            btnDlgNegative.setText(TextUtils.isEmpty(negativeText) ? "取消" : negativeText);
            btnDlgNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the throttle check, so a click that
                    // ClickThrottle.allow rejects still dismisses it but skips onNegative; the
                    // dismissal itself is still reported through onDismiss.
                    CommonDialogFragment.this.dismiss();
                    if (!ClickThrottle.allow()) {
                        return;
                    }
                    if (callback != null) {
                        callback.onNegative();
                    }
                }
            });
        } else {
            btnDlgNegative.setVisibility(View.GONE);
        }

        if (showPositive) {
            btnDlgPositive.setVisibility(View.VISIBLE);
            btnDlgPositive.setText(TextUtils.isEmpty(positiveText) ? "确定" : positiveText);
            btnDlgPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonDialogFragment.this.dismiss();
                    if (!ClickThrottle.allow()) {
                        return;
                    }
                    if (callback != null) {
                        callback.onPositive();
                    }
                }
            });
        } else {
            btnDlgPositive.setVisibility(View.GONE);
        }
        // The divider appears only when both buttons are visible: with showPositive true and
        // showNegative false it is GONE, leaving a single button with no separator.
        viewSplitLine.setVisibility(showPositive && showNegative ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, whether it comes from a button, a cancel or code calling
        // dismiss, so a button click produces both its own callback and onDismissed.
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismissed();
        }
    }

    @Override
    public boolean isDialogCancelable() {
        return cancelOnTouchOutside;
    }

    @Override
    protected String getPageName() {
        return "CommonDialogFragment";
    }


    /**
     * Keeps settings in its own fields and creates the fragment only in show, so one Builder can
     * show several independent dialogs. Fields left untouched keep the defaults declared here,
     * notably a dimAmount of 0 and animated and dimDisabled both false.
     */
    public static class Builder {
        private String title;
        private CharSequence message;
        private int iconRes;
        private boolean autoDismiss = true;
        private float dimAmount;
        private boolean cancelable = true;
        private ButtonCallback callback;
        private String positiveText;
        private boolean showPositive = true;
        private String negativeText;
        private boolean showNegative = true;
        private boolean cancelOnTouchOutside = true;
        private boolean backPressEnabled = true;
        private boolean animated;
        private boolean dimDisabled;

        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setTitle(String title) {

            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {

            this.message = message;
            return this;
        }


        /**
         * Sets the label and the visibility together; a null or empty label still shows the
         * default text when showNegative is true.
         */
        public Builder setNegativeButton(String negativeText, boolean showNegative) {
            this.showNegative = showNegative;
            this.negativeText = negativeText;
            return this;
        }

        public Builder setPositiveButton(String positiveText, boolean showPositive) {
            this.showPositive = showPositive;
            this.positiveText = positiveText;
            return this;
        }

        public Builder setShowPositive(boolean showPositive) {
            this.showPositive = showPositive;
            return this;
        }

        public Builder setShowNegative(boolean showNegative) {
            this.showNegative = showNegative;
            return this;
        }


        public Builder setCallback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        public Builder setBackPressEnabled(boolean backPressEnabled) {
            this.backPressEnabled = backPressEnabled;
            return this;
        }

        public Builder setAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder setDimDisabled(boolean dimDisabled) {
            this.dimDisabled = dimDisabled;
            return this;
        }

        /**
         * Copies all fifteen builder fields into a new fragment, three of them by direct field
         * access because the fragment has no setters for back press, animation and dim. It then
         * shows the fragment under the tag "CommonDialogFragment" and returns it so the caller can
         * dismiss it later. DialogFragment.show commits a transaction, so the manager must be in a
         * state that allows one.
         */
        public CommonDialogFragment show(FragmentManager manager) {
            CommonDialogFragment dialog = new CommonDialogFragment();
            dialog.setTitle(this.title);
            dialog.setMessage(this.message);
            dialog.setIconRes(this.iconRes);
            dialog.setAutoDismiss(this.autoDismiss);
            dialog.setDialogCancelable(this.cancelable);
            dialog.setDimAmount(this.dimAmount);
            dialog.setCallback(this.callback);
            dialog.setPositiveText(positiveText);
            dialog.setShowPositive(showPositive);
            dialog.setNegativeText(negativeText);
            dialog.setShowNegative(showNegative);
            dialog.setCancelOnTouchOutside(cancelOnTouchOutside);
            dialog.backPressEnabled = backPressEnabled;
            dialog.animated = animated;
            dialog.dimDisabled = dimDisabled;
            dialog.show(manager, "CommonDialogFragment");
            return dialog;
        }
    }


    /**
     * onNegative and onPositive come from the matching button only when the throttle allows the
     * click, while onDismissed follows every dismissal.
     */
    public interface ButtonCallback {
        void onNegative();

        void onPositive();

        void onDismissed();
    }
}
