package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * A temp or target file that could not be created, read or written.
 */
public class FileException extends __ErrorCodeException__ {

    public FileException(String message, long code) {
        super(message, code);
    }

    public FileException(Throwable cause, long code) {
        super(cause, code);
    }

    public FileException(String message, Throwable cause, long code) {
        super(message, code);
        initCause(cause);
    }
}
