/*
 * Abstract TextWatcher with empty beforeTextChanged and afterTextChanged, so subclasses need to
 * implement only onTextChanged.
 */
package com.meta.android.mpg.mix.widget;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class EmptyTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
