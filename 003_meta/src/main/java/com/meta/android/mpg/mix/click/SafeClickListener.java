/*
 * Runs onSafeClick only when ClickThrottle lets the view's id through, so repeat clicks within 300
 * ms are dropped.
 */
package com.meta.android.mpg.mix.click;

import android.view.View;

public abstract class SafeClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (!ClickThrottle.allow(v.getId())) {
            return;
        }
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);

}
