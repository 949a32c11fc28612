/*
 * Reports login, user-changed, play-time and user-state events, and keeps a main-thread timer that
 * sends a user-state event every 300000 ms (five minutes). Most events go through EventFacade; the
 * user-changed event uses EventReporter directly.
 */
package com.meta.android.mpg.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class UserEvents {
    /**
     * Runs on the main looper. Message 1000 first queues the next tick and then reports, so one
     * call to scheduleUserState starts a chain that keeps repeating, since nothing here removes
     * message 1000.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                scheduleUserState();
                reportUserState();
            }
        }
    };

    /**
     * 开启用户状态上报计时
     */
    public static void scheduleUserState() {
        // Each call queues another message, so calling this twice runs two chains and doubles the
        // report rate.
        HANDLER.sendEmptyMessageDelayed(1000, 300000);
    }

    public static void reportLogin(String type, String phone, String code) {
        EventFacade.newEvent("event_intermodal_sdk_login")
                .put("login_type", type)
                .put("phone", phone)
                .report();
    }

    public static void reportLoginSuccess(String type) {
        // The phone number is read from the user store when the event is built, not passed in by
        // the caller.
        EventFacade.newEvent("event_intermodal_sdk_login_success")
                .put("login_type", type)
                .put("phone", com.meta.android.mpg.core.account.user.UserInfoStore.getInstance().getPhone())
                .report();
    }

    public static void reportUserChanged(String oldUid, String newUid) {
        EventReporter.EventBuilder.create("event_intermodal_sdk_user_changed")
                .put("old_uuid", oldUid)
                .put("new_uuid", newUid)
                .report();
    }

    public static void reportLoginFail(String type, int code, Object msg) {
        EventFacade.newEvent("event_intermodal_sdk_login_fail")
                .put("login_type", type)
                .put("err_code", code)
                .put("err_msg", msg)
                .report();
    }

    public static void reportUserState() {
        EventFacade.newEvent("event_intermodal_sdk_user_state")
                .report();
    }

    public static void reportPlayTime(long time) {
        EventFacade.newEvent("event_intermodal_sdk_user_play_time")
                .put("activity_play_time", time)
                .report();
    }
}
