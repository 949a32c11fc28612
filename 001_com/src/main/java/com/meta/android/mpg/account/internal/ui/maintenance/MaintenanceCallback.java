package com.meta.android.mpg.account.internal.ui.maintenance;

/**
 * Result of one server status check: true when the server is under maintenance.
 */
public interface MaintenanceCallback {

    void onResult(boolean maintenance);
}
