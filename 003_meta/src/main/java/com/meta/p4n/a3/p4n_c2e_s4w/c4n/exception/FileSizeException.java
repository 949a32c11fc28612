package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * A file size that is unknown or zero where a size is needed.
 */
public class FileSizeException extends __ErrorCodeException__ {

    public FileSizeException(String message, long code) {
        super(message, code);
    }
}
