/*
 * EventCenter calls this per delivered message, then clears the shared Event it passed.
 */
package com.meta.android.mpg.mix.event2;

import android.support.annotation.NonNull;

public interface EventListener {
    void onEvent(@NonNull Event message);
}
