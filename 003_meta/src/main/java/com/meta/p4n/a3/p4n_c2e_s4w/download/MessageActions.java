package com.meta.p4n.a3.p4n_c2e_s4w.download;

/**
 * A built download: refresh() starts it on the download pool, pause() stops it and reports the
 * result as paused.
 */
public interface MessageActions {

    void refresh();

    void pause();
}
