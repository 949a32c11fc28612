/*
 * Keeps failed events for a later upload: saveEvent writes each event as JSON to EventDatabase on
 * the IO executor and falls back to an in-memory list if the insert throws. flush sends both
 * stores to the push URL. It runs each time AppForegroundMonitor reports a move to the foreground
 * or background, once init has registered this listener. Each upload is a POST whose body holds a
 * list of event maps under a "log" key. Entries leave memory or the database only in the success
 * callback, so a failed upload leaves them for the next flush.
 */
package com.meta.android.mpg.mix.event;

import com.meta.android.mpg.foundation.http.third.HttpCallback;
import com.meta.android.mpg.foundation.http.third.HttpRequester;
import com.meta.android.mpg.foundation.http.third.HttpResult;
import com.meta.android.mpg.foundation.http.third.RequestBodyProvider;
import com.meta.android.mpg.mix.url.EnvironmentSelector;
import com.meta.android.mpg.mix.lifecycle.AppForegroundMonitor;
import com.meta.android.mpg.mix.storage.EventDatabase;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.AppExecutors;
import com.meta.android.mpg.mix.util3.AppLog;
import com.meta.android.mpg.mix.util3.JsonUtils;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.shared.data.model.EventDataEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventCacheManager implements AppForegroundMonitor.ForegroundListener {

    /**
     * Fallback store for events the database insert rejected; it lasts only as long as the
     * process, so these events are lost if the app dies before a successful flush.
     */
    private List<Map<String, Object>> memoryCache = new ArrayList<>();

    private EventCacheManager() {
    }

    public static EventCacheManager getInstance() {
        return EventCacheManager.SingletonHolder.instance;
    }

    public void init() {
        // Removing before adding keeps repeated init calls from registering this listener more
        // than once.
        AppForegroundMonitor.getInstance().removeListener(this);
        AppForegroundMonitor.getInstance().addListener(this);
    }

    public void saveEvent(final Map<String, Object> params) {
        AppExecutors.getInstance().getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The map is turned into JSON before the insert, but the memory fallback keeps the
                // original map rather than the JSON.
                String json = JsonUtils.toJson(params);
                // 优先保持到数据库
                try {
                    EventDatabase.getInstance().insert(json, System.currentTimeMillis());
                } catch (Exception e) {
                    memoryCache.add(params);
                }
            }
        });
    }

    /**
     * synchronized orders flush calls, but the database send runs later on the IO executor, so the
     * lock does not cover that upload.
     */
    public synchronized void flush() {
        sendMemoryCache();
        sendDbCache();
    }

    @Override
    public void onForeground() {
        flush();
    }

    private void sendMemoryCache() {
        if (memoryCache.isEmpty()) {
            return;
        }

        final List<Map<String, Object>> batch = new ArrayList<>();
        // At most 20 memory events go out per flush: with 45 cached, this flush sends the first 20
        // and the other 25 wait for later flushes.
        batch.addAll(memoryCache.subList(0, Math.min(memoryCache.size(), 20)));

        postEvents(batch, new HttpCallback() {
            @Override
            public void onSuccess(HttpResult response) {
                AppLog.i("sendMemoryCache success");
                // removeAll drops the sent maps by equality, so the list shrinks only after the
                // server accepts the batch.
                memoryCache.removeAll(batch);
            }

            @Override
            public void onFailure(Exception e) {
                AppLog.e("sendMemoryCache failed. " + e.getMessage());
            }
        });

    }

    private void sendDbCache() {
        AppExecutors.getInstance().getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // queryEvents decides how many rows are sent; unlike the memory path, there is no
                // 20-event cap here.
                List<EventDataEntity> cache = EventDatabase.getInstance().queryEvents();
                if (cache.isEmpty()) {
                    AppLog.i("no more db cache event");
                    return;
                }

                final List<Map<String, Object>> batch = new ArrayList<>();
                for (EventDataEntity e : cache) {
                    batch.add(e.convertToMap());
                }

                if (batch.isEmpty()) {
                    AppLog.i("no more db cache event 2");
                    return;
                }

                postEvents(batch, new HttpCallback() {
                    @Override
                    public void onSuccess(HttpResult response) {
                        AppLog.i("xxxx====send db cache event success.");
                        // Only the entity list that was queried is deleted, so rows inserted
                        // during the upload stay for the next flush.
                        EventDatabase.getInstance().deleteEvents(cache);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        AppLog.e("xxxx====send db cache event fail.", e);
                    }
                });
            }
        });
    }

    private static void postEvents(final List<Map<String, Object>> batch, HttpCallback response) {
        AppLog.e("sendLog body body: ");
        HashMap<String, Object> body = new HashMap<>();
        // Both flush paths send their batch as a list under the "log" key.
        body.put("log", batch);

        HttpRequester client = HttpRequester.obtain(AppContext.getContext(), 1);
        client.request(EnvironmentSelector.getInstance().getPushUrl(), "POST", EventHeaders.getHeaders(), new RequestBodyProvider() {
            @Override
            public String getBody() {
                // The body is serialised when the requester asks for it, not when postEvents runs.
                String json = JsonUtils.toJson(body);
                LogUtils.e("sendCacheEvent body: " + json);
                return json;
            }
        }, response);
    }

    @Override
    public void onBackground() {
        flush();
    }

    private static class SingletonHolder {
        /**
         * Holder-class idiom: the instance is created on the first getInstance call, and JVM class
         * initialisation yields a single instance even when first calls run at the same time.
         */
        private static final EventCacheManager instance = new EventCacheManager();
    }

}
