/*
 * Builds configurable dialogs by chaining setters before show(), then applies the stored settings
 * to the window and the inflated view as the fragment runs. onViewCreated sets up immersive mode,
 * gravity, and the cancel and back-key rules, then binds click listeners, texts and visibilities
 * by view id. onStart sizes the window and sets the dim. show and dismiss wrap the framework calls
 * so failures are printed instead of thrown.
 */
package com.meta.android.mpg.common.ui.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.util3.ScreenUtils;

public class SimpleDialogFragment extends BaseDialogFragment implements View.OnClickListener {
  /**
   * Keyed by view id in the layout; these maps are applied in onViewCreated, so ids added
   * afterwards are not bound.
   */
  SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();
  SparseArray<CharSequence> texts = new SparseArray<>();
  SparseArray<Integer> visibilities = new SparseArray<>();

  private boolean noDim = false;
  private boolean matchWidth = true;
  private boolean fullScreen = false;
  private boolean dismissOnClick = true;
  private int layoutId = 0;
  private int horizontalMargin = 0;
  private float widthRatio = 1;
  // 0: default, 1: top, 2: bottom
  private int gravity = 0;

  public static SimpleDialogFragment newInstance() {
    return new SimpleDialogFragment();
  }

  /**
   * Runs on every onViewCreated, whatever fullScreen holds; the window stays unfocusable until
   * shown, then becomes focusable with full-screen flags and hidden navigation.
   */
  private void setupFullScreen() {
    if (getDialog() == null) {
      return;
    }
    final Window window = getDialog().getWindow();
    if (window == null) {
      return;
    }
    window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
      }
    });
  }

  /**
   * Values other than 1 and 2 leave the window's gravity as the style sets it.
   */
  private void applyGravity() {
    final Window window = getDialog().getWindow();
    switch (gravity) {
      case 1:
        if (window != null) {
          WindowManager.LayoutParams lp = window.getAttributes();
          lp.gravity = Gravity.TOP;
          window.setAttributes(lp);
        }
        break;
      case 2:
        if (window != null) {
          WindowManager.LayoutParams lp = window.getAttributes();
          lp.gravity = Gravity.BOTTOM;
          window.setAttributes(lp);
        }
        break;
    }
  }

  private void applyTexts(View root) {
    for (int i = 0; i < texts.size(); i++) {
      int keyId = texts.keyAt(i);
      View v = root.findViewById(keyId);
      if (v instanceof TextView) {
        TextView textView = (TextView) v;
        textView.setText(texts.get(keyId));
      }
    }
  }

  private void applyClickListeners(View root) {
    for (int i = 0; i < clickListeners.size(); i++) {
      final int id = clickListeners.keyAt(i);
      // Every registered id must exist in the layout, since the lookup result is used directly.
      root.findViewById(id).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The listener is looked up at click time, so a later setClickListener on an already
          // bound id takes effect; dismissal, when enabled, follows the listener call.
          clickListeners.get(id).onClick(v);
          if (dismissOnClick) {
            dismiss();
          }
        }
      });
    }
  }

  private void applyVisibilities(View root) {
    for (int i = 0; i < visibilities.size(); i++) {
      int keyId = visibilities.keyAt(i);
      View v = root.findViewById(keyId);
      // Values are View visibility constants such as View.GONE; as with click ids, each id must be
      // present.
      v.setVisibility(visibilities.valueAt(i));
    }
  }

  @Override
  protected int getLayoutId() {
    // Zero means unset: the default layout is resolved by name once and cached, while setLayoutId
    // with a nonzero id skips the lookup.
    if (layoutId == 0) {
      layoutId = ResourceUtils.getLayoutId(getActivity(), "mpg_common_dialog_fragment_simple");
    }
    return layoutId;
  }

  public SimpleDialogFragment setLayoutId(int layoutId) {
    this.layoutId = layoutId;
    return this;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    setupFullScreen();
    applyGravity();
    // Full-screen setup and gravity come before the base call, so they are already in place when
    // the lifecycle listener receives the view.
    super.onViewCreated(view, savedInstanceState);
    getDialog().setCancelable(super.dismissable);
    getDialog().setCanceledOnTouchOutside(super.dismissable);
    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
          // Returning true consumes the key, so with backPressable false the first back press does
          // nothing; repeated key events fall through to normal handling.
          return !SimpleDialogFragment.super.backPressable;
        }
        return false;
      }
    });

    // These run after the lifecycle listener, so texts, visibilities and click handlers stored
    // here override anything the listener set on the same views.
    applyClickListeners(view);
    applyTexts(view);
    applyVisibilities(view);
  }

  @Override
  public void onStart() {
    super.onStart();
    final Window window = getDialog().getWindow();
    if (window != null) {
      // The first rule that applies decides the size: widthRatio, horizontalMargin, fullScreen,
      // then matchWidth or 280 dp. With margin 40 and a screen size entry of 1080, the width is
      // 1000 pixels.
      if (widthRatio != 1) {
        final int deviceWidth = ScreenUtils.getScreenSize(getActivity())[1];
        final int width = (int) (deviceWidth * widthRatio);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
      } else if (horizontalMargin != 0) {
        final int width = ScreenUtils.getScreenSize(getActivity())[0] - horizontalMargin * 2;
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
      } else if (fullScreen) {
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT);
      } else {
        final int width = matchWidth ? WindowManager.LayoutParams.MATCH_PARENT
            : ScreenUtils.dpToPx(getActivity(), 280.0f);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
      }
      // Dim 0 leaves the content behind undimmed; otherwise 0.7 is set on every start, replacing
      // any dim from the style.
      if (noDim) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.0f;
        window.setAttributes(lp);
      } else {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.70f;
        window.setAttributes(lp);
      }
    }
  }

  public SimpleDialogFragment resetGravity() {
    gravity = 0;
    return this;
  }

  public SimpleDialogFragment setDismissable(boolean dismissable) {
    super.dismissable = dismissable;
    return this;
  }

  public SimpleDialogFragment setFullScreen(boolean fullScreen) {
    this.fullScreen = fullScreen;
    return this;
  }

  public SimpleDialogFragment setClickListener(int viewId,
      View.OnClickListener clickListener) {
    clickListeners.put(viewId, clickListener);
    return this;
  }
  public SimpleDialogFragment setDismissViewId(int viewId) {
    clickListeners.put(viewId, this);
    return this;
  }
  public SimpleDialogFragment setListener(BaseDialogFragment.DialogLifecycleListener listener) {
    super.listener = listener;
    return this;
  }

  public SimpleDialogFragment setDismissOnClick(boolean dismissOnClick) {
    this.dismissOnClick = dismissOnClick;
    return this;
  }

  public SimpleDialogFragment setHorizontalMargin(int horizontalMargin) {
    this.horizontalMargin = horizontalMargin;
    return this;
  }

  public SimpleDialogFragment show(FragmentManager fm) {
    this.show(fm, "simple dialog");
    return this;
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    try {
      // Any Throwable from the framework show is printed and dropped, so the caller gets no error
      // and the dialog may not appear.
      super.show(manager, tag);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  @Override
  public void dismiss() {
    try {
      // If the normal dismiss throws, the dismissal is retried allowing state loss.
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

  @Override
  public void onClick(View v) {
    dismiss();
  }
}
