/*
 * Exposes maintenance features through the MaintenanceController interface as a lazily created
 * singleton. Each call is delegated to the MaintenanceManager singleton, so the bridge holds no
 * state of its own.
 */
package com.meta.android.mpg.account.internal.ui.maintenance;

import android.app.Activity;

import com.meta.android.mpg.account.callback.ServerStatusListener;
import com.meta.android.mpg.core.internal.maintenance.MaintenanceController;

import java.util.Map;

public class MaintenanceBridge implements MaintenanceController {
    /**
     * The holder idiom creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static final MaintenanceBridge INSTANCE = new MaintenanceBridge();
    }

    public static MaintenanceBridge getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void showMaintenance(Activity activity, Map<String, String> data) {
        MaintenanceManager.getInstance().showMaintenance(activity, data);
        // MaintenanceManager.showMaintenance does not notify the listener, so this direct path
        // notifies it here, as MaintainCallback does after a maintenance answer.
        if (MaintenanceManager.getInstance().getListener() != null) {
            MaintenanceManager.getInstance().getListener().onReceiveServerStop();
        }
    }

    @Override
    public void setListener(ServerStatusListener listener) {
        MaintenanceManager.getInstance().setListener(listener);
    }

    @Override
    public void refreshStatus() {
        MaintenanceManager.getInstance().refreshStatus();
    }

    @Override
    public boolean isMaintaining() {
        return MaintenanceManager.getInstance().isMaintaining();
    }

    @Override
    public void checkMaintenance(boolean retryOnFail) {
        // Delegates with no result callback, so only the popup, the retry and the listener react.
        MaintenanceManager.getInstance().checkMaintenance(retryOnFail);
    }

    @Override
    public void checkMaintenance(boolean retryOnFail, MaintenanceCallback callback) {
        MaintenanceManager.getInstance().checkMaintenance(retryOnFail, callback);
    }
}
