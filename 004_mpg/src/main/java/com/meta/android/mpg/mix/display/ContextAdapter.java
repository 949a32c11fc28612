/*
 * Two-step hook: adaptContext may replace the context, then apply acts on the result.
 */
package com.meta.android.mpg.mix.display;

import android.content.Context;

public interface ContextAdapter {

    default Context adaptContext(Context baseContext) {
        return baseContext;
    }

    void apply(Context context);

}
