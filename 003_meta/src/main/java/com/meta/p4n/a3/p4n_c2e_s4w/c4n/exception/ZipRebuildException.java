package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * A zip container that could not be rebuilt.
 */
public class ZipRebuildException extends __ErrorCodeException__ {

    public ZipRebuildException(String message, long code) {
        super(message, code);
    }
}
