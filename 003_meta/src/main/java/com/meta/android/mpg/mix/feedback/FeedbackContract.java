package com.meta.android.mpg.mix.feedback;

interface FeedbackContract {

    /**
     * Sends the feedback form; images may be null.
     */
    void submit(String problemType, String problemDes, String images, String contact);
}
