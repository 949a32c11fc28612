/*
 * Singleton front for sending: it adds the app key and the application's package name to the
 * caller's extras and passes the merged map to a DirectSender.
 */
package com.meta.android.sdk.analytics.mix.dispatch;

import com.meta.android.sdk.analytics.Event;
import com.meta.android.sdk.analytics.mix.util.AppInfo;
import com.meta.android.mpg.mix.util3.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件分发器
 */
public class EventDispatcher implements EventSink {

    public EventSink sender;

    public EventDispatcher() {
        sender = new DirectSender();
    }

    public static EventDispatcher getInstance() {
        return DispatcherHolder.instance;
    }

    @Override
    public void send(Event event, Map<String, Object> map) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("appkey", AppInfo.getAppKey());
        extra.put("gamepackagename",
                AppContext.getApplication().getPackageName());
        // Caller entries are copied last, so a caller-supplied "appkey" or "gamepackagename"
        // overrides the defaults; map must not be null, as putAll would throw
        // NullPointerException.
        extra.putAll(map);
        sender.send(event, extra);
    }

    public static class DispatcherHolder {
        public final static EventDispatcher instance = new EventDispatcher();
    }
}
