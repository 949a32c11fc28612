package com.meta.android.mpg.common.callback;

/**
 * The game's side of the exit confirmation.
 */
public interface OnExitCallback {

    /**
     * The player confirmed leaving the game.
     */
    void exitGame();
}
