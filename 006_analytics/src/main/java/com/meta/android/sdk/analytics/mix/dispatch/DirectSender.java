/*
 * Sends one event through ReflectBridge after first retrying cached failures. A failed send stores
 * the event in EventCache for the next attempt, and a successful one removes any earlier cached
 * copy.
 */
package com.meta.android.sdk.analytics.mix.dispatch;

import com.meta.android.sdk.analytics.Event;
import com.meta.android.sdk.analytics.mix.util.Logger;

import java.util.Map;

/**
 * 数据格式化并发送数据
 */
public class DirectSender implements EventSink {


    @Override
    public void send(Event event, Map<String, Object> ext) {
        // 先尝试发送缓存数据
        EventCache.flush();

        // A null event still triggers the cache flush above before returning.
        if (event == null) {
            return;
        }

        Object javaEvent;

        try {
            javaEvent = ReflectBridge.getInstance().newEvent(event.getKind(), event.getDesc());
            ReflectBridge.getInstance().sendEvent(javaEvent, ext);
            Logger.logError(new Object[]{"send event success.", event.getKind(), event.getDesc()});
            // 清理掉缓存：有可能之前存入了缓存，但没有发送成功
            EventCache.remove(event);
        } catch (Exception ex) {
            // 发送失败，存到缓存中再发
            EventCache.put(event, ext);
            Logger.logError(new Object[]{"send event fail.", event.getKind(), event.getDesc(), ex});

        }
    }
}
