package com.meta.android.mpg.initialize.internal.feature.update;

/**
 * Told when the update page lets the player go on into the game.
 */
public interface UpdateFinishListener {
    void onFinished();
}
