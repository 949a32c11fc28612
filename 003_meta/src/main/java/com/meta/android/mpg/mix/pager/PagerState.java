/*
 * Holds a pager's current and previous page, drag translation and scale for callers to update and
 * query. setPageCount, setScale and setViewLength keep scaledLength tied to scale times page
 * count. startDrag followed by drag turns touch positions into per-move deltas sent to
 * onTranslate. setCurrentPage shifts the old page into previousPage before notifying
 * onPageChanged, and the predicate methods compare those two values.
 */
package com.meta.android.mpg.mix.pager;

import android.graphics.PointF;

/**
 * Tracks the page position, drag and scale state of a pager.
 */
public class PagerState {
    /**
     * Scale times page count, cut to an int; recomputed whenever scale or page count changes.
     */
    protected int scaledLength = 0;

    private int currentPage, previousPage;
    // Page at the moment the current drag started.
    private int pressedPage = 0;
    private int settledPage;
    private float scale = 1.2F;
    private float maxScale = 1.7F;
    private float translateX, translateY;
    /**
     * Negative means no override, so getPageCount falls back to pageCount.
     */
    private int pageCountOverride = -1;
    public boolean isDragging() {
        return dragging;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    private boolean dragging = false;

    public void stopDragging() {
        this.dragging = false;
    }

    public void settle() {
        settledPage = currentPage;
    }

    public boolean isPageReached() {
        return currentPage >= settledPage;
    }

    /**
     * Hook for subclasses; by default x is stored unchanged and y is divided by maxScale, e.g. 17
     * becomes 10 at 1.7.
     */
    protected void onTranslate(final float touchX, final float touchY, final float transX, final float transY) {
        setTranslation(transX, transY / maxScale);
    }

    public void setScale(final float scale)  {
        this.scale = scale;
        // The cast truncates: 5 pages at 1.2 give 6, while 3 pages give 3 (from 3.6).
        scaledLength = (int) (pageCount * scale);
    }

    public float getScale() {
        return scale;
    }

    public int getScaledLength() {
        return scaledLength;
    }

    /**
     * Derives scale from a target length instead: 300 over 4 pages gives scale 75 and scaledLength
     * 300.
     */
    public void setViewLength(final int viewscaledLength) {
        scale = (float) viewscaledLength / pageCount;
        scaledLength = viewscaledLength;
    }

    private PointF lastTouch = new PointF();

    /**
     * Call before drag: it seeds lastTouch so the first delta starts at the press point, and fixes
     * pressedPage for hasPageChanged.
     */
    public void startDrag(final float touchX, final float touchY) {
        dragging = true;
        pressedPage = currentPage;
        lastTouch.set(touchX, touchY);
    }

    /**
     * Sends only the movement since the last call, e.g. x 110 after 100 gives 10, then advances
     * lastTouch.
     */
    public final void drag(final float touchX, final float touchY) {
        final float translateX = touchX - lastTouch.x;
        final float translateY = touchY - lastTouch.y;
        onTranslate(touchX, touchY, translateX, translateY);
        lastTouch.set(touchX, touchY);
    }

    protected void setTranslation(final float translateX, final float translateY) {
        this.translateX = translateX;
        this.translateY = translateY;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    private int pageCount;


    public int getPreviousPage() {
        return previousPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * The old page moves into previousPage first, so onPageChanged and the transition predicates
     * see both values.
     */
    public final void setCurrentPage(final int currentPage) {
        this.previousPage = this.currentPage;
        this.currentPage = currentPage;
        onPageChanged(currentPage, previousPage);
    }

    protected void onPageChanged(int currentPage, int previousPage) {
    }

    public void setPageCount(final int newPageCount) {
        pageCount = newPageCount;
        updateScaledLength();
    }

    protected void updateScaledLength() {
        this.scaledLength = (int)(scale * pageCount);
    }

    /**
     * Copies only the page indices and raw page count; scale, scaledLength, override and drag
     * state stay as they were.
     */
    public void copyFrom(final PagerState powerState) {
        currentPage = powerState.currentPage;
        previousPage = powerState.previousPage;
        pageCount = powerState.pageCount;
    }

    public boolean hasPrevious() {
        return currentPage > 0;
    }

    public boolean isStartingMove() {
        return previousPage == 0 && hasPrevious();
    }

    public boolean isReturningToStart() {
        return previousPage != 0 && isAtStart();
    }

    public boolean isBeyondLength() {
        return currentPage >= getScaledLength();
    }

    public boolean hasPageChanged() {
        return currentPage != pressedPage;
    }

    public boolean isAtStart() {
        return currentPage == 0;
    }

    /**
     * Detects crossing scaledLength upward, e.g. previous 5 and current 6 with scaledLength 6.
     */
    public boolean isMovingToNext() {
        return previousPage < getScaledLength() && currentPage >= getScaledLength();
    }

    /**
     * Uses the raw pageCount as its boundary, not scaledLength or the override.
     */
    public boolean isMovingToPrevious() {
        return previousPage >= pageCount && currentPage < pageCount;
    }

    public boolean isPastLastPage() {
        return currentPage > getPageCount();
    }

    public void setPageCountOverride(final int newPageCount) {
        pageCountOverride = newPageCount;
    }

    public int getPageCount() {
        return pageCountOverride < 0 ? pageCount : pageCountOverride;
    }

    public boolean isCurrentPage(final int page) {
        return currentPage == page;
    }

    /**
     * Returns 0 when there are no pages; otherwise, e.g., page 2 of 8 gives 0.25.
     */
    public float getProgress() {
        return pageCount == 0 ? 0 : (currentPage * 1.0f) / pageCount;
    }

    public boolean isNegative(final int n) {
        return n < 0;
    }
}
