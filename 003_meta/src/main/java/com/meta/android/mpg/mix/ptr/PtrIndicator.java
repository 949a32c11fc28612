package com.meta.android.mpg.mix.ptr;

/**
 * Keeps the pull offset of a PtrFrameLayout: where the content is now, where it was before the
 * last move, and how far it must be pulled before a release starts a refresh.
 */
public class PtrIndicator {

    private int currentPosY = 0;
    private int lastPosY = 0;
    private int offsetToRefresh = 0;

    public void setCurrentPos(int current) {
        lastPosY = currentPosY;
        currentPosY = current;
    }

    public int getCurrentPosY() {
        return currentPosY;
    }

    public int getLastPosY() {
        return lastPosY;
    }

    public void setOffsetToRefresh(int offset) {
        offsetToRefresh = offset;
    }

    public boolean isOverOffsetToRefresh() {
        return currentPosY >= offsetToRefresh;
    }

    public boolean hasLeftStartPosition() {
        return currentPosY > 0;
    }
}
