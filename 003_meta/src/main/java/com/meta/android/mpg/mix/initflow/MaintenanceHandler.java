/*
 * Init step that continues only when the config's status is true; otherwise it tracks the event,
 * opens the maintenance screen and ends the chain there.
 */
package com.meta.android.mpg.mix.initflow;

import com.meta.android.mpg.initialize.internal.feature.maintenance.SystemMaintenanceActivity;
import com.meta.android.mpg.mix.init.InitTracker;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.shared.data.model.InitConfig;

public class MaintenanceHandler extends InitHandler {

    @Override
    public void handle(InitContext context) {
        LogUtils.i("run MaintenanceHandler");
        InitConfig initConfig = context.config;
        // A null config counts as a false status and leads to the maintenance screen.
        boolean canContinue = initConfig != null && initConfig.status;
        if (canContinue) {
            passToNext(context);
        } else {
            InitTracker.trackMaintenanceDialogShow();
            // 启动维护页面
            SystemMaintenanceActivity.start(context.context);
        }
    }
}
