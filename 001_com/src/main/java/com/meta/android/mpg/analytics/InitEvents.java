/*
 * Sends the three SDK init events: a start event, a success event, and a failure event that adds
 * the caller's error code and message. The success event goes through EventFacade rather than
 * EventReporter.
 */
package com.meta.android.mpg.analytics;

public class InitEvents {
    public static void reportInit() {
        EventReporter.EventBuilder.create("event_intermodal_sdk_init")
                .report();
    }

    public static void reportInitSuccess() {
        EventFacade.newEvent("event_intermodal_sdk_init_success")
                .report();
    }

    public static void reportInitFail(String code, String msg) {
        EventReporter.EventBuilder.create("event_intermodal_sdk_init_fail")
                .put("err_code", code)
                .put("err_msg", msg)
                .report();
    }
}
