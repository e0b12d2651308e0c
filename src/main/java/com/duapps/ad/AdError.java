/*
 * An immutable pair of code and message, set once in the constructor; a null message is stored as
 * given.
 */
package com.duapps.ad;

/**
 * A load error: its code and message.
 */
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
