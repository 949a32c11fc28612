/*
 * Two no-argument, no-result requests a presenter of the games list answers.
 */
package com.meta.android.mpg.mix.ffgg44s;

public interface MoreRecGamePresenting {

    void refresh();

    void loadMore();
}
