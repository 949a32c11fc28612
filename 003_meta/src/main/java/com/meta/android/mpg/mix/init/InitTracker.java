/*
 * Sends the init and update analytics events. Each method creates an EventBuilder with a fixed
 * event name, adds its arguments as fields and sends it at once, keeping no state between calls.
 */
package com.meta.android.mpg.mix.init;

import com.meta.android.mpg.mix.tracking.EventBuilder;

/**
 * Init方法的埋点
 */
public class InitTracker {

    public static void trackInitStart() {
        EventBuilder.create("event_intermodal_sdk_init")
                .send();
    }

    public static void trackInitSuccess() {
        EventBuilder.create("event_intermodal_sdk_init_success")
                .send();
    }

    /**
     * Called from ConfigCallback.onFailure with the numeric code already turned into a string,
     * before any dialog is shown.
     */
    public static void trackInitFail(String errCode,String errMsg) {
        EventBuilder.create("event_intermodal_sdk_init_fail")
                .put("err_code", errCode)
                .put("err_msg", errMsg)
                .send();
    }

    public static void trackMaintenanceDialogShow() {
        EventBuilder.create("event_intermodal_sdk_init_maintenance_dialog_show")
                .send();
    }

    /**
     * @param isForce true=强更弹窗 false=弱更
     */
    public static void trackUpdateDialogShow(boolean isForce) {
        EventBuilder.create("event_intermodal_sdk_update_dialog_show")
                .put("is_force", isForce)
                .send();
    }

    /**
     * The area string is sent unchanged as the area field.
     */
    public static void trackUpdateDialogClick(String area) {
        EventBuilder.create("event_intermodal_sdk_update_dialog_user_click")
                .put("area", area)
                .send();
    }

    public static void trackUpdateDownloadStart() {
        EventBuilder.create("event_intermodal_sdk_update_start_download")
                .send();
    }

    /**
     * Both values are passed through as given; neither is checked for null here.
     */
    public static void trackUpdateDownloadResult(String result, String reason) {
        EventBuilder.create("event_intermodal_sdk_update_download_result")
                .put("result", result)
                .put("reason", reason)
                .send();
    }
}
