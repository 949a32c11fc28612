/*
 * ContextAdapter that first swaps in a context with font and density settings reset for a short
 * edge in dp, then runs the short-edge metrics step on it.
 */
package com.meta.android.mpg.mix.display;

import android.content.Context;

public class ShortEdgeInitializer implements ContextAdapter {
    private final int shortEdge;

    public ShortEdgeInitializer(int shortEdgeDp) {
        this.shortEdge = shortEdgeDp;
    }

    public static void applyShortEdge(Context ctx, int shortEdgeDp) {
        // The returned context is discarded, and false skips the ignoreSystemChanges step that
        // wrapShortEdge supplies.
        DisplayAdapter.IDENTITY
                .adaptShortEdge(shortEdgeDp, false)
                .adaptContext(ctx);
    }

    public static Context wrapShortEdge(Context ctx, int shortEdgeDp) {
        return DisplayAdapter.IDENTITY
                .ignoreSystemChanges(shortEdgeDp)
                .adaptContext(ctx);
    }

    @Override
    public Context adaptContext(Context baseContext) {
        return wrapShortEdge(baseContext, shortEdge);
    }

    @Override
    public void apply(Context context) {
        applyShortEdge(context, shortEdge);
    }
}
