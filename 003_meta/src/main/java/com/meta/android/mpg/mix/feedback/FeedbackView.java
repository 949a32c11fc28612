/*
 * Contract the feedback presenter uses to tell its view that a submission succeeded.
 */
package com.meta.android.mpg.mix.feedback;

import com.meta.android.mpg.foundation.mvp.MvpView;

interface FeedbackView extends MvpView {
    void showSuccess();
}
