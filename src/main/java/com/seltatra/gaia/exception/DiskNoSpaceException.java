package com.seltatra.gaia.exception;

import java.io.IOException;

/** A write that failed because the disk is full. */
public class DiskNoSpaceException extends IOException {

    public DiskNoSpaceException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The same failure as a DiskNoSpaceException when it says the disk is full (ENOSPC). */
    public static IOException check(IOException e) {
        String msg = e.getMessage();
        if (!(e instanceof DiskNoSpaceException) && msg != null
                && (msg.contains("ENOSPC") || msg.contains("No space left"))) {
            return new DiskNoSpaceException(msg, e);
        }
        return e;
    }
}
