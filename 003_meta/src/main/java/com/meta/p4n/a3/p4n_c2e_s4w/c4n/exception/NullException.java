package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * A required value, such as the save file, that is missing.
 */
public class NullException extends __ErrorCodeException__ {

    public NullException(String message, long code) {
        super(message, code);
    }
}
