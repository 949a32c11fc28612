/*
 * Wraps a VelocityTracker for fling detection: feed events through addMovement, call
 * computeVelocity, read the X and Y velocities, then call reset when the gesture ends.
 */
package com.meta.android.mpg.mix.util3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class FlingVelocityHelper {

    private int minFlingVelocity;
    private int maxFlingVelocity;

    private VelocityTracker tracker;

    public FlingVelocityHelper(Context context) {
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public int getMinFlingSpeed() {
        // Never below 1000 even if the system minimum is smaller; a scaled minimum of 150 yields
        // 1000.
        return Math.max(minFlingVelocity, 1000);
    }

    public void addMovement(MotionEvent event) {
        if (tracker == null) {
            // Obtained lazily, so computeVelocity and the getters throw a NullPointerException
            // until the first addMovement after construction or reset.
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
    }

    public void computeVelocity() {
        // Units of 1000 give pixels per second, capped at the system maximum fling speed.
        tracker.computeCurrentVelocity(1000, maxFlingVelocity);
    }

    public float getXVelocity() {
        return tracker.getXVelocity();
    }

    public float getYVelocity() {
        return tracker.getYVelocity();
    }

    public void reset() {
        if (tracker != null) {
            tracker.clear();
            // Returns the tracker to the pool; a fresh one is obtained on the next addMovement.
            tracker.recycle();
            tracker = null;
        }
    }
}
