package com.meta.p4n.a3.p4n_c2e_s4w.download;

/**
 * Progress of one download on the 0..100000 scale that DownloadTask reports. REAL is the share of
 * bytes stored (0 to 1); FAKE is an amount on the same scale added while the real progress stands
 * still, so the bar keeps moving; INIT marks that the segments are set up.
 */
class ProgressTracker {

    enum Phase {
        INIT,
        FAKE,
        REAL,
    }

    private final double[] values = new double[Phase.values().length];

    synchronized void record(Phase phase, double value) {
        values[phase.ordinal()] = value;
    }

    synchronized void add(Phase phase, double delta) {
        values[phase.ordinal()] += delta;
    }

    /**
     * Real progress plus the fake amount; only a complete download reaches 100000.
     */
    synchronized long current() {
        long real = (long) (values[Phase.REAL.ordinal()] * 100000);
        long progress = real + (long) values[Phase.FAKE.ordinal()];
        if (real < 100000 && progress >= 100000) {
            progress = 99999;
        }
        return Math.min(progress, 100000);
    }

    long getProgress() {
        return current();
    }
}
