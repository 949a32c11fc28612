/*
 * A configurable dialog whose chainable setters record texts, drawable names, click listeners and
 * visibilities in SparseArrays keyed by view id. onViewCreated applies these to the inflated
 * layout, so they must be set before the view is created. The window is prepared in two stages:
 * applyImmersive and applyGravity run before super.onViewCreated, while size and dim are set in
 * onStart. Show and dismiss calls catch and print any Throwable instead of letting it propagate.
 * Builder turns a title, a message and one or two button labels into id-keyed settings on the
 * layout's named views.
 */
package com.meta.android.mpg.mix.dialog2;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.util3.ScreenUtils;

public class SimpleDialogFragment extends AbstractDialogFragment implements View.OnClickListener {

    /**
     * Listeners keyed by view id; applyClicks binds a wrapper that fetches the listener from here
     * at click time.
     */
    SparseArray<View.OnClickListener> clickListeners = new SparseArray();

    SparseArray<CharSequence> textValues = new SparseArray();

    SparseArray<String> imageNames = new SparseArray();

    SparseArray<Integer> visibilities = new SparseArray();

    private boolean transparentDim = false;

    private boolean fullWidth = false;

    private boolean fullScreen = false;

    private boolean dismissOnClick = true;

    private int layoutResId = 0;

    private int horizontalMargin = 0;

    /**
     * A value of 1.0 means no ratio: onStart scales the width only when this differs from 1.0.
     */
    private float widthRatio = 1.0f;

    /**
     * 窗口竖直位置：0=居中 1=靠顶 2=靠底
     */
    private int gravityMode = 0;



    /**
     * 以沉浸模式显示窗口
     */
    private void applyImmersive() {
        // The window is made not focusable before it appears. The show listener clears that flag
        // afterwards so the dialog can take key input, including the back key handled in
        // onViewCreated, and then applies full screen and the immersive flags. This listener
        // replaces any show listener set earlier on the dialog.
        if (getDialog() != null) {
            final Window window = getDialog().getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                getDialog().setOnShowListener(new DialogInterface.OnShowListener() {

                    public void onShow(DialogInterface dialog) {
                        // 显示后恢复窗口可获取焦点，并设为全屏
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);

                        window.getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE);

                    }
                });
            }
        }
    }

    /**
     * 根据 gravityMode 设置 Window 的 gravity。
     */
    private void applyGravity() {
        // Modes 1 and 2 write TOP or BOTTOM into the window attributes; 0 and any other value
        // leave the window's gravity as it already is.
        final Window window = getDialog().getWindow();
        int gravity;
        switch (gravityMode) {
            case 1:
                gravity = android.view.Gravity.TOP;
                if (window != null) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.gravity = gravity;
                    window.setAttributes(lp);
                }
                break;
            case 2:
                gravity = android.view.Gravity.BOTTOM;
                if (window != null) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.gravity = gravity;
                    window.setAttributes(lp);
                }
                break;
            case 0:
            default:
                // 默认居中，不需要额外设置
                break;
        }
    }

    private void applyImages(View content) {
        // Drawable names are resolved to ids only when applied; ids whose view is absent or is not
        // an ImageView are skipped.
        for (int i = 0; i < imageNames.size(); i++) {
            int resId = imageNames.keyAt(i);
            String name = imageNames.get(resId);
            View imgView = content.findViewById(resId);
            if (imgView instanceof ImageView) {
                int r = ResourceHelper.getDrawableId(getActivity(), name);
                ((ImageView) imgView).setImageResource(r);
            }
        }
    }

    private void applyTexts(View content) {
        // Same pattern as images: a missing view, or one that is not a TextView, is skipped, and a
        // null value is passed to setText as it is.
        for (int i = 0; i < textValues.size(); i++) {
            int resId = textValues.keyAt(i);
            CharSequence cs = textValues.get(resId);
            View t = content.findViewById(resId);
            if (t instanceof TextView) {
                ((TextView) t).setText(cs);
            }
        }
    }

    private void applyClicks(View content) {
        for (int i = 0; i < clickListeners.size(); i++) {
            final int resId = clickListeners.keyAt(i);
            View t = content.findViewById(resId);
            // The wrapper looks the listener up when clicked, so a later setClickListener for an
            // already bound id takes effect. After the listener runs, the dialog dismisses unless
            // dismissOnClick is false. Unlike texts and images, every registered id here is
            // expected to exist in the layout.
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View.OnClickListener nl = clickListeners.get(resId);
                    nl.onClick(view);
                    if (dismissOnClick) {
                        dismiss();
                    }
                }
            });

        }
    }


    private void applyVisibilities(View content) {
        for (int i = 0; i < visibilities.size(); i++) {
            int resId = visibilities.keyAt(i);
            // valueAt reads the stored Integer by index, unboxing it to the visibility constant
            // that was passed to setVisibility.
            int vis = visibilities.valueAt(i);
            View t = content.findViewById(resId);
            t.setVisibility(vis);
        }
    }


    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    protected int getLayoutRes() {
        // Zero means unresolved: the layout is looked up by name once and then cached.
        if (layoutResId == 0) {
            layoutResId = ResourceHelper.getLayoutId(getActivity(), "mpg_common_dialog_fragment_simple");
        }
        return layoutResId;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Immersive and gravity settings go on before the superclass runs its own view setup.
        applyImmersive();
        applyGravity();
        super.onViewCreated(view, savedInstanceState);
        // The value from setCancelable2, kept in initialized, drives both cancel on back and
        // cancel on touch outside.
        getDialog().setCancelable(initialized);
        getDialog().setCanceledOnTouchOutside(initialized);
        // This replaces the key listener. The first back-key event is consumed when useStyle is
        // false and passed on when it is true; Builder sets useStyle from backKeyCancelable.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return !useStyle;
                }
                return false;
            }
        });
        // Bindings are applied once per view creation, in this order; values set after this point
        // do not reach the shown views.
        applyClicks(view);
        applyTexts(view);
        applyImages(view);
        applyVisibilities(view);

    }

    @Override
    public void onStart() {
        super.onStart();
        final Window window = getDialog().getWindow();
        if (window != null) {
            // Size rules are checked in order and the first match wins: a ratio other than 1.0,
            // then a nonzero horizontal margin, then full screen, then full width or 280 dp.
            // Example: ratio 0.8 with 1080 at index 1 of getScreenSize gives 864; margin 24 with
            // 1080 at index 0 gives 1032.
            if (widthRatio != 1.0f) {
                int width = (int) (ScreenUtils.getScreenSize(getActivity())[1] * widthRatio);
                window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            } else if (horizontalMargin != 0) {
                int screenWidth = ScreenUtils.getScreenSize(getActivity())[0];
                window.setLayout(screenWidth - 2 * horizontalMargin,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            } else if (fullScreen) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                int width = fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT :
                        ScreenUtils.dpToPx(getActivity(), 280);
                window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            }

            // Dim is set on every start: 0 when transparentDim is set, otherwise 0.7.
            if (transparentDim) {
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.dimAmount = 0.0f;
                window.setAttributes(windowParams);
            } else {
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.dimAmount = 0.7f;
                window.setAttributes(windowParams);
            }
        }
    }

    /**
     * 居中显示（默认）
     */
    public SimpleDialogFragment setCenterGravity() {
        gravityMode = 0;
        return this;
    }

    /**
     * @param cancelable2 是否可取消，同时用于点击外部取消
     */
    public SimpleDialogFragment setCancelable2(boolean cancelable2) {
        // The value is stored in initialized and read in onViewCreated, so this must be called
        // before the dialog's view is created.
        initialized = cancelable2;
        return this;
    }

    public SimpleDialogFragment setUseStyle(boolean useStyle) {
        this.useStyle = useStyle;
        return this;
    }

    public SimpleDialogFragment setClickListener(int resId, View.OnClickListener listener) {
        clickListeners.put(resId, listener);
        return this;
    }

    public SimpleDialogFragment setText(int resId, CharSequence text) {
        textValues.put(resId, text);
        return this;
    }

    public SimpleDialogFragment setImage(int resId, String imageName) {
        imageNames.put(resId, imageName);
        return this;
    }

    public SimpleDialogFragment setVisibility(int resId, int visibility) {
        visibilities.put(resId, visibility);
        return this;
    }

    public SimpleDialogFragment show(FragmentManager fm) {
        // Every dialog shown this way uses the same tag.
        show(fm, "simple dialog");
        return this;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Failures while showing are printed and swallowed, so the caller gets no signal that the
        // dialog did not appear.
        try {
            super.show(manager, tag);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void dismiss() {

        try {
            // If a normal dismiss throws, for example after state is saved, the state-loss variant
            // is tried next.
            super.dismiss();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {

        try {
            super.dismissAllowingStateLoss();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Dismisses on any click when this fragment is set as a view's click listener.
     */
    public void onClick(View view) {
        dismiss();
    }


    public static class Builder {

        private Context context;

        private String title;

        private String iconName;

        private CharSequence message;

        private String leftText;

        private String rightText;

        private boolean singleButton = false;

        private View.OnClickListener leftListener;
        private View.OnClickListener rightListener;

        /**
         * Both flags default to true; build passes cancelable to setCancelable2 and
         * backKeyCancelable to setUseStyle.
         */
        protected boolean cancelable = true;

        protected boolean backKeyCancelable = true;


        public Builder(Context context) {
            this.context = context;
        }


        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setLeftButton(String leftText, View.OnClickListener leftListener) {
            this.leftText = leftText;
            this.leftListener = leftListener;
            return this;
        }

        public Builder setRightButton(String rightText,
                                                 View.OnClickListener rightListener) {
            this.rightText = rightText;
            this.rightListener = rightListener;
            return this;
        }

        /**
         * 使用此方法将使用单按钮弹窗。
         *
         * @param singleButtonText 默认文字为"我知道了"。
         */
        public Builder setSingleButton(String singleButtonText) {
            // Single-button mode overwrites any right-button text and listener, and calling
            // setRightButton afterwards replaces them again. The empty listener makes applyClicks
            // bind the button, so a click dismisses the dialog.
            this.singleButton = true;
            this.rightText = singleButtonText;
            this.rightListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
            return this;
        }

        public SimpleDialogFragment build() {
            SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
            // With an icon name, the text title is hidden and the image title is shown. Otherwise
            // the text title is shown, with a default string when the title is empty.
            if (!TextUtils.isEmpty(iconName)) {
                simpleDialogFragment
                        .setVisibility(ResourceHelper.getId(context, "tv_title"), View.GONE)
                        .setVisibility(ResourceHelper.getId(context, "iv_title"), View.VISIBLE)
                        .setImage(ResourceHelper.getId(context, "iv_title"), iconName);
            } else {
                simpleDialogFragment
                        .setVisibility(ResourceHelper.getId(context, "tv_title"), View.VISIBLE)
                        .setVisibility(ResourceHelper.getId(context, "iv_title"), View.GONE).
                        setText(ResourceHelper.getId(context, "tv_title"), TextUtils.isEmpty(title) ? "提示" : title);
            }

            simpleDialogFragment
                    .setText(ResourceHelper.getId(context, "tv_content"),
                            message);
            // Two-button mode fills both labels with defaults when they are empty and binds the
            // left button only if it has a listener. Single-button mode hides the left button and
            // the v_line view and uses its own default label.
            if (!singleButton) {
                simpleDialogFragment
                        .setText(ResourceHelper.getId(context, "tv_left"),
                                TextUtils.isEmpty(leftText) ? "取消" : leftText)
                        .setText(ResourceHelper.getId(context, "tv_right"),
                                TextUtils.isEmpty(rightText) ? "确定" : rightText);
                if (leftListener != null)
                    simpleDialogFragment.setClickListener(ResourceHelper
                            .getId(context, "tv_left"), leftListener);

            } else {
                simpleDialogFragment.setVisibility(ResourceHelper.getId(context, "tv_left"), View.GONE)
                        .setVisibility(ResourceHelper.getId(context, "v_line"), View.GONE)
                        .setText(ResourceHelper.getId(context, "tv_right"),
                                TextUtils.isEmpty(rightText) ? "我知道了" : rightText);
            }
            // With two buttons and no right listener, the right button gets no click binding and
            // so does not dismiss the dialog.
            if (rightListener != null)
                simpleDialogFragment.setClickListener(ResourceHelper
                        .getId(context, "tv_right"), rightListener);
            // Cancel behaviour, back-key behaviour and centred gravity are applied last, on the
            // fragment itself.
            return simpleDialogFragment.setUseStyle(backKeyCancelable).setCancelable2(cancelable).setCenterGravity();
        }
    }
}
