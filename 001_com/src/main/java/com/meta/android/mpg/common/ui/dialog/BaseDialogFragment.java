/*
 * Provides a base dialog fragment: subclasses supply a layout id, and lifecycle events go to an
 * optional DialogLifecycleListener. onCreate applies the SDK dialog style and onCreateView
 * inflates getLayoutId(). The later callbacks notify the listener, when one is set, before or
 * after the framework call.
 */
package com.meta.android.mpg.common.ui.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meta.android.mpg.foundation.internal.ResourceUtils;

public abstract class BaseDialogFragment extends DialogFragment {
  /**
   * Neither flag is read in this class; subclasses apply them to the dialog.
   */
  protected boolean dismissable = true;

  protected boolean backPressable = true;

  protected DialogLifecycleListener listener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setStyle only takes effect before the dialog is created, so it runs in onCreate;
    // getActivity() must be non-null here.
    setupStyle();
  }

  protected void setupStyle() {
    setStyle(DialogFragment.STYLE_NORMAL,
        ResourceUtils.getStyleId(getActivity().getBaseContext(), "MpgSDKDialogFragmentStyle"));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(getLayoutId(), container, false);
  }

  protected abstract int getLayoutId();

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (listener != null) {
      listener.onViewCreated(view, this);
    }
  }

  @Override
  public void onResume() {
    // The listener hears onVisible before the fragment resumes, and onHidden before it pauses.
    if (listener != null) {
      listener.onVisible();
    }
    super.onResume();
  }

  @Override
  public void onPause() {
    if (listener != null) {
      listener.onHidden();
    }
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    if (listener != null) {
      listener.onViewDestroyed();
    }
    super.onDestroyView();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    if (listener != null) {
      listener.onDismiss(dialog);
    }
    super.onDismiss(dialog);
  }

  public interface DialogLifecycleListener {
    void onViewCreated(View view, BaseDialogFragment fragment);

    void onVisible();

    void onHidden();

    void onViewDestroyed();

    void onDismiss(DialogInterface dialog);
  }
}
