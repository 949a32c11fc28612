/*
 * Reads screen geometry and adjusts activity windows. getScreenSize measures the display in pixels
 * and also refreshes the static portrait flag that isLandscape reads. dp/px conversion uses a
 * density snapped up to a fixed bucket. Other helpers read the status bar height and screen size
 * class, or set window flags for full screen and display cutouts.
 */
package com.meta.android.mpg.mix.util3;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class ScreenUtils {

    /**
     * Null until getScreenSize first runs; isLandscape always calls getScreenSize first, so it
     * never unboxes null.
     */
    private static Boolean portrait;
    /**
     * 判断是否为横屏
     *
     * @param context 上下文
     * @return 是否横屏
     */
    public static boolean isLandscape(Context context) {
        // 获取屏幕宽高，宽不小于高即为横屏
        getScreenSize(context); // 保证portrait最新
        // A square screen counts as landscape, because portrait needs width strictly below height.
        return !portrait;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        int[] size = getScreenSize(context);
        return size[0];
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        int[] size = getScreenSize(context);
        return size[1];
    }

    /**
     * 获取屏幕宽高（px）
     *
     * @param context 上下文
     * @return int[]{宽, 高}
     */
    public static int[] getScreenSize(Context context) {
        int[] size = new int[2];
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Point point = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // getRealSize includes system decoration such as the navigation bar; before API
                // 17, getSize gives the app's usable area instead.
                wm.getDefaultDisplay().getRealSize(point);
            } else {
                wm.getDefaultDisplay().getSize(point);
            }
            size[0] = point.x;
            size[1] = point.y;
        } else {
            // Without a window service, the size comes from the context's resource display
            // metrics.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            size[0] = dm.widthPixels;
            size[1] = dm.heightPixels;
        }
        // 更新 portrait（竖屏：宽<高）
        portrait = size[0] < size[1];
        return size;
    }

    /**
     * 获取屏幕密度dpi
     */
    public static int getDensityDpi(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (wm != null) {
            Point point = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealMetrics(displayMetrics);
            } else {
                wm.getDefaultDisplay().getMetrics(displayMetrics);
            }
        } else {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return displayMetrics.densityDpi;
    }

    /**
     * @see #getScaledDensity
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = getScaledDensity(context);
        // Adding 0.5 before truncating rounds positive values to nearest. Example: at raw density
        // 2.75 the bucket is 3.0, so 10 dp gives 30 px, not 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        return dpToPx(context, dpValue);
    }

    public static int dp(Context context, float dpValue) {
        return dpToPx(context, dpValue);
    }

    /**
     * @see #getScaledDensity
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = getScaledDensity(context);
        // Same rounding in reverse: 45 px at scale 1.5 gives 30 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    private static float getScaledDensity(Context context2) {
        // A null context falls back to AppContext.get().
        final Context context =
                context2 == null ? AppContext.get() : context2;
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 归一化缩放比例
        return normalizeScaledDensity(metrics.density);
    }

    /**
     * 将不超过 3.0 的缩放比例向上对齐到 1.0x / 1.5x / 2.0x / 3.0x，
     * 大于 3.0 的原样返回。
     */
    private static float normalizeScaledDensity(float raw) {
        // Example: raw 2.625 becomes 3.0, while 3.5 is returned unchanged.
        if (raw <= 1.0f) {
            return 1.0f;
        }
        if (raw <= 1.5f) {
            return 1.5f;
        }
        if (raw <= 2.0f) {
            return 2.0f;
        }
        if (raw <= 3.0f) {
            return 3.0f;
        }
        return raw;
    }



    /**
     * 获取状态栏高度（px）
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Resources resources = context.getResources();
            // 通过系统资源获取
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when no such dimen exists, so 24 dp is used; at the 2.0
            // bucket that is 48 px.
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            } else {
                statusBarHeight = dpToPx(context, 24);
            }
        } catch (Exception e) {
            // 兜底方案：默认24dp
            statusBarHeight = dpToPx(context, 24);
        }
        return statusBarHeight;
    }
    /**
     * 是否为平板：屏幕尺寸类别不小于 LARGE
     */
    public static boolean isTablet(Context context) {
        // SMALL, NORMAL, LARGE and XLARGE are 1 to 4 after masking, so LARGE and XLARGE count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad(Context context) {
        return isTablet(context);
    }

    /**
     * 顶部弹窗的下移距离，即状态栏高度
     */
    public static int getTopOffset(Context context) {
        return getStatusBarHeight(context);
    }

    /**
     * 隐藏状态栏和导航栏
     */
    public static void setFullScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // FLAG_FULLSCREEN hides the status bar at window level, and the UI flags also hide the
        // navigation bar. IMMERSIVE keeps the bars hidden through ordinary touches until an edge
        // swipe.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * 刘海屏：允许内容延伸到短边的刘海区域（P 以上）
     */
    public static void adaptScreen(Activity activity) {
        // Cutout modes exist only from API 28, so earlier versions are left unchanged.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // The changed attributes take effect only once set back on the window.
        window.setAttributes(attributes);
    }
}
