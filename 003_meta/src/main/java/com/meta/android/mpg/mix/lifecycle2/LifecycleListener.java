package com.meta.android.mpg.mix.lifecycle2;

public interface LifecycleListener {
    void onStop();

    void onDestroy();
}
