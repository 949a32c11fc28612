/*
 * Measures how long named pages stay open. recordPageStart stores the current time for each name,
 * and recordPageEnd sends a page_time event with the elapsed milliseconds.
 */
package com.meta.android.mpg.mix.tracking;

import com.meta.android.mpg.mix.util3.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PageTracker {
	private final Map<String, Long> pageStarts =new ConcurrentHashMap<>();
	
	private PageTracker(){}
	
	private static class PageTimerHolder {
        private static final PageTracker instance = new PageTracker();
    }
	
	public static PageTracker getInstance(){
		return PageTimerHolder.instance;
	}
	
	public void recordPageStart(String pageName){
		synchronized (pageStarts) {
			if (pageName != null) {
				pageStarts.put(pageName, System.currentTimeMillis());
			} else {
				LogUtils.e(new Object[]{"pageName is null"});
			}
		}
	}
	
	public void recordPageEnd(String pageName){
		if (pageName == null) {
            LogUtils.e(new Object[]{"pageName is null"});
            return;
        }
        // Start times are never removed, so a second end without a new start measures from the
        // same start again. A page that was never started sends nothing.
        if (pageStarts.containsKey(pageName)) {
            Long startTime;
            synchronized (pageStarts) {
                startTime = pageStarts.get(pageName);
            }
            if (startTime == null) {
                return;
            }
            // A start at 10000 ms and an end at 12500 ms give a page_time of 2500.
            long duration = System.currentTimeMillis() - startTime;
            Events.create("event_intermodal_sdk_page_time")
                    .put("page_name", pageName)
                    .put("page_time", duration)
                    .send();
        }
	}
}
