package com.meta.android.mpg.mix.screenadapt;

import android.content.Context;

/**
 * 多尺寸适配器
 */
public interface MetricsAdapter {

    /**
     * 尺寸适配
     *
     * @param context 待适配 Context
     */
    void adapt(Context context);
}
