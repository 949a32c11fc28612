/*
 * Base for dialogs built from overridable hooks. onCreate applies the theme and hands arguments to
 * readArguments, and onViewCreated configures the dialog window (gravity, dim, animation, cancel
 * and back-key behaviour, immersive flags) before calling setupViews and, once per instance,
 * onFirstShow. onResume sizes the window through computeWidth and opens page tracking that onPause
 * closes, both under getPageName. Showing removes any fragment already under the same tag and then
 * goes through showSafely, and dismiss always goes through dismissAllowingStateLoss.
 */
package com.meta.android.mpg.mix.dialog2;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.display.PixelConverter;
import com.meta.android.mpg.mix.screenadapt.UiAdapter;
import com.meta.android.mpg.mix.tracking.PageTracker;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.ScreenUtils;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Set true the first time onViewCreated runs, so onFirstShow runs once per instance even if
     * the view is created again.
     */
    protected boolean initialized = false;
    private DismissListener dismissListener;

    public interface DismissListener {
        void onDismiss();
    }

    protected int getThemeRes() {
        return ResourceHelper.getStyleId(getActivity(), "MpgSDKDialogFragmentStyle");
    }

    protected int getAnimationStyle() {
        return 0;
    }

    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    protected boolean isDialogCancelable() {
        return true;
    }

    protected boolean isBackKeyConsumed() {
        return false;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return UiAdapter.inflate(getActivity(), 375, getLayoutId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which happens after onCreate; the style
        // combines a no-title frame with the theme from getThemeRes.
        setStyle(STYLE_NO_TITLE, getThemeRes());
        // readArguments is called only when arguments exist, so overrides always receive a
        // non-null bundle.
        if (getArguments() != null) {
            readArguments(getArguments());
        }
    }

    protected void readArguments(Bundle arguments) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = getGravity();
        // isDimDisabled wins over getDimAmount: with the defaults the dim is 0.7, and a subclass
        // returning true from isDimDisabled gets 0 whatever getDimAmount returns.
        lp.dimAmount = isDimDisabled() ? 0.0f : getDimAmount();
        lp.windowAnimations = getAnimationStyle();
        window.setAttributes(lp);
        boolean cancelableOnTouchOutSide = isCancelableOnTouchOutside();
        // Cancelable follows the hook. When the hook returns false, the key listener also
        // consumes the back key.
        setCancelable(isDialogCancelable());
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutSide && isDialogCancelable());
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back-key event of a press (repeat count 0) is judged; returning
                // true consumes it, and false lets the dialog handle it normally, for example by
                // cancelling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return isBackKeyConsumed() || !isDialogCancelable();
                } else {
                    return false;
                }
            }
        });
        if (isImmersive()) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        // setupViews runs on every view creation after the window is configured, and onFirstShow
        // follows it only on the first creation.
        setupViews();
        if (!initialized) {
            initialized = true;
            onFirstShow();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        DismissListener dismissListener = this.dismissListener;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    protected abstract void onFirstShow();

    protected abstract void setupViews();

    protected boolean isImmersive() {
        return true;
    }

    protected boolean isDimDisabled() {
        return false;
    }

    protected float getDimAmount() {
        return 0.7f;
    }

    protected float getWidthRatio() {
        return 0;
    }

    protected int getHorizontalMargin() {
        return 0;
    }

    protected int getDefaultWidth() {
        return dpToPx(340);
    }

    protected int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int dpToPx(int dp) {
        return PixelConverter.dpToPx(getAppContext(), dp);
    }

    protected Context getAppContext() {
        return UiAdapter.wrap(AppContext.AppContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.getInstance().recordPageStart(getPageName());
        // The window size is applied on each resume, so hook values that change between resumes
        // take effect the next time the dialog resumes.
        getDialog().getWindow().setLayout(computeWidth(), getHeight());
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.getInstance().recordPageEnd(getPageName());
    }

    @Override
    public void dismiss() {
        // Routing through dismissAllowingStateLoss keeps dismiss from failing after the host state
        // has been saved, at the cost of that dismissal not being recorded in saved state.
        dismissAllowingStateLoss();
    }

    /**
     * A positive ratio replaces the default width with ratio times screen width. A positive margin
     * then subtracts twice the margin from a positive width, first turning MATCH_PARENT into the
     * screen width. Example on a 1080 px screen: ratio 0.8 gives 864, and margin 20 then gives
     * 824. Ratio 0 keeps dpToPx(340), and WRAP_CONTENT is returned unchanged.
     */
    private int computeWidth() {
        int hm = getHorizontalMargin();
        float widthRatio = getWidthRatio();
        int computedWidth = getDefaultWidth();
        if (widthRatio > 0) {
            computedWidth = (int) (widthRatio * ScreenUtils.getScreenWidth(getActivity()));
        }
        if (hm > 0) {
            if (computedWidth > 0 || computedWidth == WindowManager.LayoutParams.MATCH_PARENT) {
                if (computedWidth == WindowManager.LayoutParams.MATCH_PARENT) {
                    computedWidth = ScreenUtils.getScreenWidth(getActivity());
                }
                computedWidth -= 2 * hm;
            }
        }
        return computedWidth;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The old fragment under this tag is removed in its own transaction, committed even after
        // state save, so showing twice with one tag does not stack two dialogs.
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commitAllowingStateLoss();

        showSafely(manager, tag);
    }

    private void addFragment(FragmentManager manager, String tag) {
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showSafely(FragmentManager manager, String tag) {
        // 反射调用 showAllowingStateLoss，失败时退回普通显示或直接提交事务
        try {
            BaseDialogFragment.class.getMethod(
                    "showAllowingStateLoss", FragmentManager.class, String.class)
                    .invoke(this, manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
            // DialogFragment.show commits normally and throws once state is saved. It is therefore
            // used only on API 26+, where isStateSaved can confirm state is not saved; otherwise
            // the fragment is added with a state-loss commit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isStateSaved()) {
                super.show(manager, tag);
            } else {
                addFragment(manager, tag);
            }
        }
    }

    protected abstract String getPageName();

    public abstract int getLayoutId();

}
