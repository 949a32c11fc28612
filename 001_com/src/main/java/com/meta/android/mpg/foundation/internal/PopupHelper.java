/*
 * A singleton that places views into an activity's window through that activity's WindowManager,
 * keyed by an int float type. For each type it stores one view, one LayoutParams object and a key
 * for the activity. createLayoutParams builds the params once per type, and later calls reuse and
 * change that same object, so positions and flags set by updateViewLayout carry over to later
 * attaches until destroyPopView drops them. The *Later methods and onActivityDestroyed post their
 * work to a main-looper Handler, so it runs later on the main thread, while the direct calls run
 * on the caller's thread. getLocation reads back the stored x and y.
 */
package com.meta.android.mpg.foundation.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.mix.util3.ScreenUtils;

/**
 * Shows, updates and removes float views in an activity's window, keyed by float type.
 */
public final class PopupHelper {

    /**
     * Private so the single instance only comes from InstanceHolder.
     */
    private PopupHelper() {
    }

    /**
     * All three arrays are keyed by float type, so each type holds at most one view, activity
     * key and params set at a time. Storing a new view for a type replaces the previous
     * one.
     */
    private SparseArray<View> views = new SparseArray<>();
    private SparseArray<String> activityNames = new SparseArray<>();
    private SparseArray<WindowManager.LayoutParams> layoutParamsMap = new SparseArray<>();

    /**
     * Bound to the main looper, so posted runnables run on the main thread in the order they were
     * posted. For example, attachViewLater followed by removeViewLater attaches and then removes.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The holder class is loaded on the first getInstance call, so the instance is built lazily,
     * and Java class initialization builds it exactly once.
     */
    private static class InstanceHolder {

        private static PopupHelper instance = new PopupHelper();
    }

    public static PopupHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Reuses the stored params for the type, so a position set earlier by updateView survives
     * re-attaching. The maps are filled before the window call, so the view stays recorded even
     * when the add throws. Returns false on a null activity or view, or on any Throwable from the
     * WindowManager.
     */
    public boolean attachView(Activity activity, View view, int popType) {
        Logger.log("PopupHelper", "internalDisplayView1=", activity, view, popType);
        if (activity == null || view == null){
            return false;
        }
        Logger.log("PopupHelper", "internalDisplayView", activity, activity.getWindowManager(), view, popType);
        WindowManager.LayoutParams layoutParams = layoutParamsMap.get(popType);
        if (layoutParams == null) {
            layoutParams = createLayoutParams(activity, popType);
            layoutParamsMap.put(popType, layoutParams);
        }
        layoutParamsMap.put(popType, layoutParams);
        views.put(popType, view);
        // The class name with the instance's identity hash is kept, not the activity instance;
        // destroyPopView matches on it later.
        activityNames.put(popType, activityKey(activity));

        try {
            WindowManager windowManager = activity.getWindowManager();
            // isAttachedToWindow exists from API 19 on. There, an already attached view is updated
            // in place instead of being added a second time. Below 19 the code always falls
            // through to addView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (view.isAttachedToWindow()) {
                    windowManager.updateViewLayout(view, layoutParams);
                    return true;
                }
            }
            windowManager.addView(view, layoutParams);
            return true;
        } catch (Throwable e) {
            Logger.log("PopupHelper", "displayView", e);
            return false;
        }
    }

    /**
     * Posts attachView to the main thread, and its boolean result is discarded.
     */
    public void attachViewLater(final Activity activity, final View view, final int popType){
        handler.post(new Runnable() {
            @Override
            public void run() {
                attachView(activity, view, popType);
            }
        });
    }

    /**
     * Mode 0 overwrites x and y, which WindowManager reads as offsets from the gravity set in
     * createLayoutParams. For example, type 0 starts with gravity TOP|CENTER_HORIZONTAL and y
     * equal to the top offset, and updateView(..., 0, 100) replaces that y with 100.
     */
    public void updateView(Activity activity, View view, int popType, int x, int y){
        updateViewLayout(activity, view, popType, x, y, 0);
    }

    /**
     * updateViewLayout writes x and y only in mode 0, so the view keeps its position.
     */
    public void addViewFlags(final Activity activity, final View view, final int popType, final int... flags){
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateViewLayout(activity, view, popType, 0, 0, 1, flags);
            }
        });
    }

    /**
     * Type 0 params start with FLAG_NOT_FOCUSABLE, so clearing that flag here makes its window
     * focusable from the next layout update on.
     */
    public void clearViewFlags(final Activity activity, final View view, final int popType, final int... flags){
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateViewLayout(activity, view, popType, 0, 0, 2, flags);
            }
        });
    }

    /**
     * @param mode 0 更新窗口ui 1 增加窗口事件 2 清除窗口事件
     * @param flags 可以空
     */
    private boolean updateViewLayout(Activity activity, View view, int popType, int x, int y, int mode, int... flags){
        // Flags are combined bitwise: mode 1 sets each given bit and mode 2 clears it, whatever
        // its current state.
        if (activity == null || view == null) {
            return false;
        }
        Logger.log("PopupHelper", "updateViewLayout", activity, popType, activity.isFinishing());
        // The params object stored in the map is changed in place, so every change made below
        // persists for the type.
        WindowManager.LayoutParams layoutParams = layoutParamsMap.get(popType);
        if (layoutParams == null) {
            layoutParams = createLayoutParams(activity, popType);
            layoutParamsMap.put(popType, layoutParams);
        }
        /* module 1 更新悬浮ui层 */
        if (mode == 0) {
            layoutParams.x = x;
            layoutParams.y = y;
        }
        /* module 2 根据mode更改事件flag */
        switch (mode){
            case 1:
                for (int flag : flags) {
                    // Example: if flags is FLAG_NOT_FOCUSABLE (8), mode 1 with FLAG_NOT_TOUCHABLE
                    // (16) gives 24, and mode 2 with 8 then leaves 16.
                    layoutParams.flags |= flag;
                }
                break;
            case 2:
                for (int flag : flags) {
                    layoutParams.flags &= ~flag;
                }
                break;
            default:
                break;
        }

        // Records the view and the activity key the same way attachView does, so destroyPopView
        // also finds views that only came in through this path.
        views.put(popType, view);
        activityNames.put(popType, activityKey(activity));


        try {
            // Unlike a plain update, a view that is not attached is added here, so updateView on a
            // removed view puts it back into the window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (view.isAttachedToWindow()) {
                    activity.getWindowManager().updateViewLayout(view, layoutParams);
                    return true;
                } else {
                    activity.getWindowManager().addView(view, layoutParams);
                }
            } else {
                activity.getWindowManager().addView(view, layoutParams);
            }
            return true;
        } catch (Throwable e) {
            Logger.log("PopupHelper", "updateViewLayout", activity, e);
            return false;
        }
    }

    /**
     * Returns the last requested {x, y} from the stored params, not a measured position. It gives
     * {0, 0} for a type that has no params, such as one never attached or one cleared by
     * destroyPopView.
     */
    public int[] getLocation(int popViewType){
        int[] ints  = new int[2];
        WindowManager.LayoutParams layoutParams = layoutParamsMap.get(popViewType);
        if (layoutParams != null){
            ints[0] = layoutParams.x;
            ints[1] = layoutParams.y;
        }
        return ints;
    }
    /**
     * Posts removeView to the main thread, and the result is discarded.
     */
    public void removeViewLater(final Activity activity, final View view){
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeView(activity, view);
            }
        });
    }
    /**
     * Leaves all three maps untouched, so the stored params and position are reused by the next
     * attach of the same type. Returns true only when the removal call ran without throwing. It
     * returns false on null input, on a view that is not attached (API 19+), or on any Throwable.
     */
    public boolean removeView(Activity activity, View view) {
        Logger.log("PopupHelper", "dismissView", activity, view);
        if (activity == null || view == null) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (view.isAttachedToWindow()) {
                    // removeViewImmediate detaches the view synchronously, running
                    // onDetachedFromWindow before it returns.
                    activity.getWindowManager().removeViewImmediate(view);
                    return true;
                }
            } else {
                activity.getWindowManager().removeViewImmediate(view);
                return true;
            }
        } catch (Throwable e) {
            Logger.log("PopupHelper", "dismissView", e);
        }
        return false;
    }

    /**
     * Empty: resuming or pausing leaves the views and their stored params as they are.
     */
    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    /**
     * The cleanup is posted, so it runs after the current main-thread message. It still matches
     * because activityKey is computed from the same instance.
     */
    public void onActivityDestroyed(final Activity activity){
        handler.post(new Runnable() {
            @Override
            public void run() {
                destroyPopView(activity);
            }
        });
    }

    /**
     * Removes every view whose recorded key matches this activity instance, and drops its
     * params so the next attach starts from the defaults. A null activity removes nothing. Its
     * entries in views and activityNames are dropped too.
     */
    private void destroyPopView(Activity activity) {
        Logger.log("PopupHelper", "destroyPopView", views);

        // removeAt shifts later entries down by one, so i-- makes the loop look at the same index
        // again. Example: with keys [0, 3, 5] all matching, removing at 0 gives [3, 5], i goes
        // back to 0, and key 3 is checked next.
        for (int i = 0; i < views.size(); i++) {
            int type = views.keyAt(i);
            View view = views.valueAt(i);
            if (activity != null) {
                if (activityKey(activity).equals(activityNames.get(type))) {
                    // Removal goes through the destroyed activity's own WindowManager, which is
                    // the one the view was added to when it was attached or updated with this
                    // activity.
                    removeView(activity, view);
                    layoutParamsMap.remove(type);
                    views.removeAt(i);
                    activityNames.remove(type);
                    i--;
                }
            }
        }


    }

    /** The activity's class name with the instance's identity hash, so two pages of one class differ. */
    private static String activityKey(Activity activity) {
        return activity.getClass().getName() + "@" + System.identityHashCode(activity);
    }

    /**
     * Picks gravity, size and y by type. Any type not listed keeps the defaults of a new
     * LayoutParams, which are MATCH_PARENT width and height and TYPE_APPLICATION.
     */
    private WindowManager.LayoutParams createLayoutParams(Context context, int type) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        boolean isPad = ScreenUtils.isPad(context);
        // Takes the shorter screen side. For example, 1080x2340 gives 1080, so type 0 is 972 px
        // wide.
        int screenSmall = Math.min(ScreenUtils.getScreenSize(context)[0],ScreenUtils.getScreenSize(context)[1]);
        switch (type) {
            case 0:
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                layoutParams.y = ScreenUtils.getTopOffset(context);
                layoutParams.width = (int) (screenSmall * 0.9f);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            case 3:
                layoutParams.y = ScreenUtils.dp2px(context, 24);
                layoutParams.gravity = Gravity.TOP | Gravity.START;
                // Fresh params start with flags 0, so += here gives the same result as |=.
                layoutParams.flags += WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            case 1:
            case 2:
            case 7:
            case 9:
                layoutParams.y = 0;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                // Pads get a fixed width of 400dp. Phones span the full width, and both use
                // wrap-content height.
                if (isPad) {
                    layoutParams.width = ScreenUtils.dp2px(context, 400);
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                break;
            case 4:
            case 5:
                layoutParams.y = ScreenUtils.dp2px(context, 24);
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            case 6:
            case 8: {
                layoutParams.y = 0;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                // The same 400dp value is the width on pads but the height on phones.
                int screenW = ScreenUtils.dp2px(context, 400);
                if (isPad) {
                    layoutParams.width = screenW;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = screenW;
                }
                break;
            }
            case 10:
            case 11: {
                layoutParams.y = 0;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                if (isPad) {
                    layoutParams.width = ScreenUtils.dp2px(context, 320);
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    layoutParams.width = ScreenUtils.dp2px(context, 280);
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                break;
            }
            default:
                break;
        }

        // x starts at 0 for every type. RGBA_8888 gives the window an alpha channel, so
        // transparent parts of the view show what lies beneath.
        layoutParams.x = 0;
        layoutParams.format = PixelFormat.RGBA_8888;
        switch (type){
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
                // Types 0, 2, 3, 4 and 5 don't take key focus, so key input stays with the
                // activity window. All other types remain focusable.
                layoutParams.flags += WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                break;
            default:
                break;
        }
        return layoutParams;
    }
}
