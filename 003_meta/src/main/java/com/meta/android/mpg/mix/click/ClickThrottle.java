/*
 * Decides from shared static state whether a click may go ahead, letting one call through per
 * interval per key.
 */
package com.meta.android.mpg.mix.click;

public class ClickThrottle {

    private static long lastTime = 0;
    private static int lastKey = -1;

    /**
     * 按下面的规则返回是否允许接下来的操作，防止用户在间隔时间内多次单击同一个按钮
     * 1. 传入按钮的ID，ID 不大于 0 时不区分ID
     * 2. 如果ID与上次放行的不同，立即响应
     * 3. 如果距上次放行未超过间隔，不响应
     * 4. 如果距上次放行超过间隔，放行并记录时间和ID
     */
    public static boolean allow(long millis, int selfKey) {
        long thisTime = System.currentTimeMillis();
        // A different positive key clears the last time so the call passes at once. For example,
        // allow(300, 5) at 1000 ms passes, the same key at 1200 ms fails, and key 7 at 1200 ms
        // passes. Keys of 0 or less never clear it.
        if (selfKey > 0 && selfKey != lastKey) {
            //event 2
            lastTime = 0;
        }
        //event 2,3,4
        if (thisTime - lastTime > millis) {
            //event 2,4
            lastTime = thisTime;
            lastKey = selfKey;
            return true;
        }
        //event 3
        return false;
    }

    /**
     * 默认 300 毫秒
     */
    public static boolean allow() {
        return allow(300, -1);
    }

    public static boolean allow(int selfKey) {
        return allow(300, selfKey);
    }

    /**
     * 与 allow(int) 相反：间隔内重复点击同一个按钮时返回 true
     */
    public static boolean isFastClick(int selfKey) {
        return !allow(selfKey);
    }
}
