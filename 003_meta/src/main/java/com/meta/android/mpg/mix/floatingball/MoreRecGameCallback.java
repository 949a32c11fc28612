/*
 * Navigation contract that BasePage implements for the pages it hosts: open a numbered page, pop,
 * or close.
 */
package com.meta.android.mpg.mix.floatingball;

import android.os.Bundle;

public interface MoreRecGameCallback {
    void navigate(int pageNum, Bundle arguments);

    void pop(int count);

    /**
     * 尝试关闭容器
     *
     * */
    void close();
}
