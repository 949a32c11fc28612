/*
 * Implementations show the maintenance popup from a data map, hold the game's ServerStatusListener
 * and query server status; the callback form of checkMaintenance hands its result to
 * MaintenanceCallback.
 */
package com.meta.android.mpg.core.internal.maintenance;

import android.app.Activity;

import com.meta.android.mpg.account.callback.ServerStatusListener;
import com.meta.android.mpg.account.internal.ui.maintenance.MaintenanceCallback;

import java.util.Map;

/**
 * Server maintenance: the popup, the game's listener and the status checks.
 */
public interface MaintenanceController {

    void showMaintenance(Activity activity, Map<String, String> data);

    void setListener(ServerStatusListener listener);

    void refreshStatus();

    boolean isMaintaining();

    void checkMaintenance(boolean retryOnFail);

    void checkMaintenance(boolean retryOnFail, MaintenanceCallback callback);
}
