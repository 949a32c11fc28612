/*
 * Mutable byte range with volatile bounds that other threads can read; toString shows start 100
 * and end 250 as seg [100-250:150].
 */
package com.meta.android.mpg.mix.util;

public class Segment {
    public volatile long start;
    public volatile long end;

    public Segment( long start, long end) {
        this.start = start;
        this.end = end;
    }
    @Override
    public String toString() {
        return "seg [" + start + "-" + end + ":" + (end -  start) + ']';
    }
}
