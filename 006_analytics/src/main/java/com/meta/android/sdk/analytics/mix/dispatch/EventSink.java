/*
 * Receives each analytics event together with its extra key-value data.
 */
package com.meta.android.sdk.analytics.mix.dispatch;

import com.meta.android.sdk.analytics.Event;

import java.util.Map;

/**
 * 事件的接收方
 */
public interface EventSink {

    void send(Event event, Map<String, Object> ext);
}
