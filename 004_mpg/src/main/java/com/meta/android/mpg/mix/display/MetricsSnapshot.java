/*
 * Mutable copy of the seven size and density fields of a DisplayMetrics, letting DisplayAdapter
 * steps edit values without touching the live object until applyTo writes them back.
 */
package com.meta.android.mpg.mix.display;

import android.util.DisplayMetrics;

public class MetricsSnapshot {
    private int widthPixels;
    private int heightPixels;
    private float density;
    private int densityDpi;
    private float scaledDensity;
    private float xdpi;
    private float ydpi;

    /**
     * Values are stored as given with no range checks; zero or negative sizes are accepted.
     */
    public MetricsSnapshot(int widthPixels, int heightPixels, float density, int densityDpi, float scaledDensity, float xdpi, float ydpi) {
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
        this.density = density;
        this.densityDpi = densityDpi;
        this.scaledDensity = scaledDensity;
        this.xdpi = xdpi;
        this.ydpi = ydpi;
    }

    /**
     * Reads the fields at call time; later changes to dm do not reach the snapshot.
     */
    public static MetricsSnapshot from(DisplayMetrics dm) {
        return new MetricsSnapshot(
                dm.widthPixels,
                dm.heightPixels,
                dm.density,
                dm.densityDpi,
                dm.scaledDensity,
                dm.xdpi,
                dm.ydpi
        );
    }

    public int getWidthPixels() {
        return widthPixels;
    }

    public void setWidthPixels(int widthPixels) {
        this.widthPixels = widthPixels;
    }

    public int getHeightPixels() {
        return heightPixels;
    }

    public void setHeightPixels(int heightPixels) {
        this.heightPixels = heightPixels;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    /**
     * densityDpi, scaledDensity and ydpi have setters but no getters, so their values only leave
     * through applyTo.
     */
    public void setDensityDpi(int densityDpi) {
        this.densityDpi = densityDpi;
    }

    public void setScaledDensity(float scaledDensity) {
        this.scaledDensity = scaledDensity;
    }

    public float getXdpi() {
        return xdpi;
    }

    public void setXdpi(float xdpi) {
        this.xdpi = xdpi;
    }

    public void setYdpi(float ydpi) {
        this.ydpi = ydpi;
    }

    /**
     * Overwrites all seven fields of dm, including ones no consumer changed, so a snapshot taken
     * from one DisplayMetrics and applied to another copies its sizes and densities wholesale.
     */
    public void applyTo(DisplayMetrics dm) {
        dm.widthPixels = widthPixels;
        dm.heightPixels = heightPixels;
        dm.density = density;
        dm.densityDpi = densityDpi;
        dm.scaledDensity = scaledDensity;
        dm.xdpi = xdpi;
        dm.ydpi = ydpi;
    }
}
