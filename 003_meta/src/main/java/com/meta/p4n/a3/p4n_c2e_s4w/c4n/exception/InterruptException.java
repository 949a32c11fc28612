package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * A download stopped by interrupt, by its queue or before its segments were complete.
 */
public class InterruptException extends __ErrorCodeException__ {

    public InterruptException(String message, long code) {
        super(message, code);
    }

    public InterruptException(long code) {
        super("interrupt", code);
    }
}
