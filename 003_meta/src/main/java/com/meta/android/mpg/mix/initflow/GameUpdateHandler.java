/*
 * Init step that holds the chain behind an update dialog when the config marks an update as
 * required, and resumes it only when that dialog reports it has finished.
 */
package com.meta.android.mpg.mix.initflow;

import com.meta.android.mpg.initialize.internal.feature.update.UpdateDialogActivity;
import com.meta.android.mpg.initialize.internal.feature.update.UpdateFinishListener;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.shared.data.model.GameUpdate;

public class GameUpdateHandler extends InitHandler {

    @Override
    public void handle(InitContext context) {
        LogUtils.i("run GameUpdateHandler");
        GameUpdate gameUpdate = context.config.gameUpdate;
        // A missing gameUpdate counts as no update needed, so the chain continues at once.
        boolean needUpdate = gameUpdate != null && gameUpdate.isUpdateRequired();
        if (!needUpdate) {
            passToNext(context);
        } else {
            UpdateDialogActivity.show(AppContext.getContext(),
                    new UpdateFinishListener() {
                        @Override
                        public void onFinished() {
                            // Later steps, including the success report, wait on this listener.
                            passToNext(context);
                        }
                    });
        }
    }
}
