/*
 * Turns one server-status response into UI, notification and scheduling. A successful bean that
 * carries data counts as maintenance: the popup is shown, the periodic service is stopped and the
 * listener is told. Every other answer counts as no maintenance.
 */
package com.meta.android.mpg.account.internal.ui.maintenance;

import com.meta.android.mpg.account.bean.MaintainBean;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.foundation.net.ResultCallback;

/**
 * Handles one status check: reports the outcome to the optional callback and either shows
 * maintenance or, when retryOnFail is set, schedules a retry.
 */
class MaintainCallback implements ResultCallback<MaintainBean> {
    final MaintenanceManager manager;
    final MaintenanceCallback resultCallback;
    final boolean retryOnFail;

    MaintainCallback(MaintenanceManager manager, MaintenanceCallback callback, boolean retry) {
        this.manager = manager;
        this.resultCallback = callback;
        this.retryOnFail = retry;
    }

    private void notifyResult(MaintenanceCallback cb, boolean value) {
        if (cb != null) {
            cb.onResult(value);
        }
    }

    /**
     * The delay comes from randomOffset, from 0 to 119999 ms. The runnable then calls
     * refreshStatus, which asks for the next check time instead of re-checking the status at once.
     */
    private void scheduleRetry() {
        manager.handler.postDelayed(new MaintainRetryRunnable(this), manager.randomOffset());
    }

    @Override
    public void onSuccess(MaintainBean bean) {
        // All three conditions must hold. For example, a bean with isSuccess true but null data
        // takes the else branch and counts as no maintenance.
        if (bean != null && bean.isSuccess() && bean.getData() != null) {
            Logger.log(new Object[]{MaintenanceManager.TAG, "checkMaintainState,onSuccess", bean.getData(), bean.toString()});
            notifyResult(resultCallback, true);
            manager.showMaintenance(manager.getCurrentActivity(), bean.getData());
            // Stopping the service cancels its pending check, and its onDestroy clears the
            // maintaining flag, so no further periodic checks run after maintenance is shown.
            SystemMaintenanceService.stop();
            if (manager.listener != null) {
                manager.listener.onReceiveServerStop();
            }
        } else {
            notifyResult(resultCallback, false);
            if (retryOnFail) {
                scheduleRetry();
            }
        }
    }

    @Override
    public void onFailure(String errMsg) {
        Logger.log(new Object[]{MaintenanceManager.TAG, "maintainType fail", errMsg});
        // Unlike onSuccess, the retry is scheduled before the callback is notified. The retry is
        // only posted with a delay, so the callback still runs first.
        if (retryOnFail) {
            scheduleRetry();
        }
        notifyResult(resultCallback, false);
    }
}
