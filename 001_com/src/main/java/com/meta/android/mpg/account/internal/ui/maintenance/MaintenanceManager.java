/*
 * Runs a repeating maintenance-check cycle and shows the maintenance popup. refreshStatus asks for
 * the next check time, then starts SystemMaintenanceService with that delay plus jitter. When the
 * delay ends, the service calls checkMaintenance(true), and MaintainCallback either shows the
 * popup and stops the service or posts a retry on this handler that calls refreshStatus again. The
 * maintaining flag, the cached popup views and the listener live on this singleton and are shared
 * with MaintainCallback and the service.
 */
package com.meta.android.mpg.account.internal.ui.maintenance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meta.android.mpg.account.bean.ServerTimeBean;
import com.meta.android.mpg.account.callback.ServerStatusListener;
import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.mpg.lifecycle.ActivityLifecycleMonitor;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.foundation.internal.PopupHelper;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;
import com.meta.android.mpg.foundation.internal.app.ServerConfig;
import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.mpg.foundation.view.MgsScrollView;

import java.util.Map;
import java.util.Random;

public final class MaintenanceManager {

    static final String TAG = "fGa";

    /**
     * Bound to the main looper, so retries posted by MaintainCallback run on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set to true when the service accepts a delay and back to false when the service is
     * destroyed, so it tracks whether a scheduled check is pending.
     */
    private boolean maintaining = false;
    private View rootView;
    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;
    private MgsScrollView scrollView;
    /**
     * Package-private so that MaintainCallback can read it directly.
     */
    ServerStatusListener listener;

    private MaintenanceManager() {
    }

    private static class Holder {
        /**
         * The singleton keeps views inflated from an activity, which is why the lint warning is
         * suppressed here.
         */
        @SuppressLint("StaticFieldLeak")
        private static final MaintenanceManager INSTANCE = new MaintenanceManager();
    }

    public static MaintenanceManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * If this returns null, bindViews returns at once and showMaintenance works with whatever
     * views an earlier call left behind.
     */
    final Activity getCurrentActivity() {
        return ActivityLifecycleMonitor.getInstance().getCurrentActivity();
    }

    // Random jitter of up to two minutes
    final int randomOffset() {
        // A new Random seeded with the clock is made on each call. The result ranges from 0 to
        // 119999 ms, and it is added to both the 15-minute default and the server-provided delay.
        return new Random(System.currentTimeMillis()).nextInt(120000);
    }

    private void bindViews(final Activity activity) {
        // With a null activity, every view field keeps its earlier value, which may still be null.
        if (activity == null) return;
        // The inflated view is kept across calls from the same activity. Child lookups and the
        // click listener are redone so they use the latest activity.
        if (rootView == null || rootView.getContext() != activity) {
            rootView = ResourceUtils.inflateLayout(activity, "mpg_account_view_maintenance");
        }
        scrollView = (MgsScrollView) rootView.findViewById(ResourceUtils.getId(activity, "maintainSlv"));
        titleView = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "maintainTitleTv"));
        contentView = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "maintainContentTv"));
        confirmButton = (Button) rootView.findViewById(ResourceUtils.getId(activity, "maintainBtn"));

        // The scroll area is capped at 115 dp in landscape and 158 dp in portrait, converted to
        // pixels for the given activity.
        if (ScreenUtils.isLandscape(activity)) {
            scrollView.setMaxHeight(ScreenUtils.dp(activity, 115.0F));
        } else {
            scrollView.setMaxHeight(ScreenUtils.dp(activity, 158.0F));
        }
        // Makes links produced by Html.fromHtml in the content clickable.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When initialized, the activity is closed, and finishAndRemoveTask on API 21+
                // also drops its task. The listener is then notified only outside overseas
                // configuration. When not initialized, the activity stays open and any set
                // listener is notified.
                if (MetaAppManager.getInstance().isInitialized()) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        activity.finishAndRemoveTask();
                    } else {
                        activity.finish();
                    }
                    if (ServerConfig.getInstance().isOverseas() || listener == null) {
                        return;
                    }
                } else if (listener == null) {
                    return;
                }
                listener.onConfirmServerStop();
            }
        });
    }

    public void setListener(ServerStatusListener listener) {
        this.listener = listener;
    }

    public ServerStatusListener getListener() {
        return listener;
    }

    public boolean isMaintaining() {
        return maintaining;
    }

    public void setMaintaining(boolean value) {
        maintaining = value;
    }

    public void refreshStatus() {
        // Schedules the next check. For example, a server value of 3600000 plus a jitter of 30000
        // gives 3630000 ms. A missing, failed or non-positive answer gives 900000 plus jitter.
        MaintenanceApi.fetchNextCheckTime(new ResultCallback<ServerTimeBean>() {
            @Override
            public void onSuccess(ServerTimeBean bean) {
                // Without an Application the service cannot be started, so nothing is scheduled
                // and the cycle stops.
                if (AppInfo.getInstance().getApplication() != null) {
                    Logger.log(new Object[]{TAG, "getNextCheckServerTime, onSuccess", bean});
                    long time = 900000L + randomOffset();
                    if (bean != null && bean.isSuccess() && bean.getData() > 0L) {
                        time = bean.getData() + randomOffset();
                        Logger.log(new Object[]{TAG, "getNextCheckServerTime, get next time=", bean.getData()});
                    }
                    SystemMaintenanceService.start(time);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                Logger.log(new Object[]{TAG, "getServerTime fail ", errMsg});
                if (AppInfo.getInstance().getApplication() != null) {
                    // A failed request still keeps the cycle going, using the 15-minute default
                    // plus jitter.
                    SystemMaintenanceService.start(900000L + randomOffset());
                }
            }
        });
    }

    public void checkMaintenance(boolean retryOnFail) {
        checkMaintenance(retryOnFail, null);
    }

    /**
     * retryOnFail governs both a non-maintenance answer and a failed request.
     */
    public void checkMaintenance(boolean retryOnFail, MaintenanceCallback callback) {
        // Each call makes a new MaintainCallback, so overlapping checks each report and retry on
        // their own.
        MaintenanceApi.checkStatus(new MaintainCallback(this, callback, retryOnFail));
    }

    public void showMaintenance(Activity activity, Map<String, String> data) {
        bindViews(activity);
        if (titleView != null) {
            // Values are read from data by the keys "title" and "content", so data must not be
            // null.
            titleView.setText(data.get("title"));
        }
        if (contentView != null) {
            contentView.setText(Html.fromHtml(data.get("content")));
        }
        // The root view is attached even when binding was skipped, using whatever view is cached.
        PopupHelper.getInstance().attachView(activity, rootView, 10);
    }
}
