/*
 * Base dialog fragment that applies one shared dialog style on creation, inflates whatever layout
 * a subclass returns from getLayoutRes, and reports view creation, resume, pause, view destruction
 * and dismissal to an optional Listener. The listener is a protected field with no setter here, so
 * subclasses or same-package code must assign it before those lifecycle events occur; with no
 * listener set, every callback is skipped.
 */
package com.meta.android.mpg.mix.dialog2;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meta.android.mpg.foundation.internal.ResourceUtils;

/**
 * 封装DialogFragment，提供统一的默认样式，方便下游
 * 监听回调生命周期
 */

abstract public class AbstractDialogFragment extends DialogFragment {

    protected boolean initialized = true;

    protected Listener listener;

    protected boolean useStyle = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only affects the dialog if it runs before the dialog is built, which is why it
        // sits in onCreate; the style is resolved by name against the activity's base context.
        applyStyle();
    }

    protected void applyStyle() {
        setStyle(STYLE_NORMAL, ResourceUtils.getStyleId(getActivity().getBaseContext(), "MpgSDKDialogFragmentStyle"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment places the returned view itself rather than
        // the inflater adding it to container.
        return inflater.inflate(getLayoutRes(), container, false);
    }


    protected abstract int getLayoutRes();


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.onViewCreated(view, this);
        }
    }


    @Override
    public void onResume() {
        if (listener != null) {
            listener.onResumed();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (listener != null) {
            listener.onPaused();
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

    public interface Listener {
        void onViewCreated(View view, AbstractDialogFragment dialogFragment);

        void onResumed();

        void onViewDestroyed();

        void onPaused();

        void onDismiss(DialogInterface dialog);
    }
}
