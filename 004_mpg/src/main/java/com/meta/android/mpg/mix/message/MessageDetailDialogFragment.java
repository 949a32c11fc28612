/*
 * Shows one message's title and HTML body in a centered, borderless dialog. show() first replaces
 * any dialog already registered under the same tag, then passes content and title through fragment
 * arguments. onCreateView reads them back and inflates its layout through a display-adapted
 * context that is built lazily. onStart then sizes the window from the current display metrics via
 * computeDialogSize, so the dialog fills most of the screen with fixed margins that depend on
 * orientation.
 */
package com.meta.android.mpg.mix.message;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.view.CommonTitleLayout;
import com.meta.android.mpg.mix.display.InitializingContext;
import com.meta.android.mpg.mix.display.ShortEdgeInitializer;

/**
 * Dialog fragment that shows details of a single message.
 */
public class MessageDetailDialogFragment extends DialogFragment {

    private static final String TAG = "MessageDetailDialogFragment";
    private static final String KEY_CONTENT = "KEY_CONTENT";
    private static final String KEY_TITLE = "KEY_TITLE";

    private InitializingContext initializingContext;

    /**
     * Display dialog.
     *
     * @param fragmentManager FragmentManager that manages the current content.
     */
    public static void show(FragmentManager fragmentManager, String content, String title) {
        // A null manager makes the call a no-op, so callers need not check it first.
        if (fragmentManager == null) {
            return;
        }
        // Dismissing any fragment already under TAG before showing the new one means a second tap
        // replaces the open dialog instead of stacking another on top.
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
        newInstance(content, title).show(fragmentManager, TAG);
    }

    /**
     * New instance.
     *
     * @return new dialog fragment
     */
    private static MessageDetailDialogFragment newInstance(String content, String title) {
        // Content and title go through arguments rather than fields, so they survive the system
        // recreating the fragment.
        MessageDetailDialogFragment fragment = new MessageDetailDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CONTENT, content);
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    private InitializingContext resolveContext() {
        // Built on first use and cached, so repeated onCreateView calls inflate against the same
        // context.
        if (initializingContext == null) {
            initializingContext = new InitializingContext(getActivity(),
                    new ShortEdgeInitializer(375));
        }
        return initializingContext;
    }

    /**
     * Computes the dialog size: landscape is capped at 640dp wide with a 48dp vertical margin,
     * portrait keeps a 32dp horizontal and 96dp vertical margin.
     */
    static DialogSize computeDialogSize(int width, int height, float density) {
        int dialogWidth;
        int dialogHeight;
        // Landscape example: 1920x1080 at density 3 gives a width of min(1920-288, 1920) = 1632
        // and a height of 1080-144 = 936. The 96dp horizontal margin is subtracted before the
        // 640dp cap is applied.
        if (width > height) {
            dialogWidth = Math.min(width - dpToPx(density, 96), dpToPx(density, 640));
            dialogHeight = height - dpToPx(density, 48);
        } else {
            // Portrait example: 1080x1920 at density 3 gives a width of 1080-96 = 984 and a height
            // of 1920-288 = 1632.
            dialogWidth = width - dpToPx(density, 32);
            dialogHeight = height - dpToPx(density, 96);
        }
        return new DialogSize(dialogWidth, dialogHeight);
    }

    private static int dpToPx(float density, int dp) {
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel: 10dp at
        // density 2.75 is 27.5, which becomes 28.
        return (int) (dp * density + 0.5F);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the default title bar because the layout has its own title row. The feature must
        // be requested before the dialog gets its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates with this context instead of the passed inflater, so layout resources resolve
        // with its display settings.
        Context cext = resolveContext();
        LayoutInflater cextInflater = LayoutInflater.from(cext);
        View rootView = cextInflater.inflate(ResourceHelper.getLayoutId("mpg_message_detail"), container,
                false);
        // Without arguments both stay empty. With arguments, a missing key yields null, and the
        // title check below turns that into "".
        String content = "";
        String title = "";
        Bundle args = getArguments();
        if (args != null) {
            content = args.getString(KEY_CONTENT);
            title = args.getString(KEY_TITLE);
        }
        CommonTitleLayout commonTitleLayout = (CommonTitleLayout) rootView.findViewById(ResourceHelper.getId("title_layout"));
        LinearLayout llMsgDetailContent = (LinearLayout) rootView.findViewById(ResourceHelper.getId("ll_msg_detail_content"));
        commonTitleLayout.setTitle(TextUtils.isEmpty(title) ? "" : title);
        commonTitleLayout.setActionCallback(new CommonTitleLayout.Callback() {
            @Override
            public void onClose() {
            }

            @Override
            public void onBack() {
                // Back closes the dialog directly and allows state loss.
                dismissAllowingStateLoss();
            }
        });
        HtmlRenderer.render(getActivity(), llMsgDetailContent, content);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        // A transparent window background means only the layout's own background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        DisplayMetrics metrics = new DisplayMetrics();
        // The size is recomputed every time the dialog starts, from the display's current pixel
        // size and density.
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DialogSize size = computeDialogSize(metrics.widthPixels, metrics.heightPixels, metrics.density);
        window.setLayout(size.width, size.height);
    }

    /**
     * Holds the width and height in pixels that computeDialogSize returns.
     */
    static final class DialogSize {
        final int width;
        final int height;

        DialogSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
