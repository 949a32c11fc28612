/*
 * Builds a popup context: forces at least a 16:9 shape, caps the short edge on large screens, then
 * sets density from a dp width.
 */
package com.meta.android.mpg.mix.display;

import android.content.Context;

public final class PopupScaler {
    public static Context scale(Context context) {
        return scale(context, 375, 400);
    }

    public static Context scale(Context ctx, int width, int height) {
        return DisplayAdapter.IDENTITY
                .minAspectRatio(16, 9)
                .withDisplayMetrics("capPopupShortEdge",
                        (metrics, context) -> capShortEdge(metrics, ScreenSize.of(context.getBase()), height))
                .adaptShortEdge(width)
                .wrapContext(ctx);
    }

    static void capShortEdge(MetricsSnapshot metrics, ScreenSize screenSize, int shortEdgeMaxDp) {
        // Screens whose short edge is under 600 dp are left unchanged, as are null inputs and a
        // negative cap.
        if (metrics == null || screenSize == null || shortEdgeMaxDp < 0 ||
                screenSize.getShortEdgeDp() < 600) {
            return;
        }
        // Example: a 1600x2560 screen at density 2 with a 400 dp cap gives maxPx 800, so width
        // drops to 800.
        int maxPx = Math.round(shortEdgeMaxDp * screenSize.getDensity());
        if (metrics.getWidthPixels() <= metrics.getHeightPixels()) {
            metrics.setWidthPixels(Math.min(metrics.getWidthPixels(), maxPx));
        } else {
            metrics.setHeightPixels(Math.min(metrics.getHeightPixels(), maxPx));
        }
    }
}
