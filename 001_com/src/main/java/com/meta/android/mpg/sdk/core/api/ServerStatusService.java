/*
 * Defines the contract for game-server maintenance: a maintenance flag with a setter and getter,
 * two ways to show maintenance UI (a panel for an activity with parameters, and a dialog with a
 * callback), listener registration, and a request to refresh the status.
 */
package com.meta.android.mpg.sdk.core.api;

import android.app.Activity;

import com.meta.android.mpg.account.callback.ServerStatusListener;
import com.meta.android.mpg.account.internal.ui.maintenance.MaintenanceCallback;

import java.util.Map;

/**
 * @Desc: 游戏服务器状态检测接口
 **/
public interface ServerStatusService {

    /**
     * 设置当前服务器维护状态
     */
    public void setMaintenance(boolean isMaintenance);

    /**
     * 获取当前服务器是否维护
     */
    public boolean isMaintenance();

    /**
     * 显示维护面板
     */
    public void showMaintenance(Activity activity, Map<String, String> params);

    public void showMaintenanceDialog(boolean cancelable, MaintenanceCallback onCheckListener);

    public void addListener(ServerStatusListener listener);

    void refreshStatus();

}
