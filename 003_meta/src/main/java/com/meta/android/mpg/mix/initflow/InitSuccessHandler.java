/*
 * Last init step: sets the shared initialized flag, tells the caller of success and then tracks
 * it, without passing on.
 */
package com.meta.android.mpg.mix.initflow;

import com.meta.android.mpg.mix.init.InitTracker;

public class InitSuccessHandler extends InitHandler {

    @Override
    public void handle(InitContext context) {
        context.initialized.set(true);
        notifySuccess(context.callback);
        InitTracker.trackInitSuccess();
    }
}
