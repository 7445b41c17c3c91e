/*
 * Stand-in for the iFlytek speech SDK (microphone and cloud recogniser, not rebuilt here):
 * only the members the game calls.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The description, followed by the error code when withCode is true. */
    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + "(" + errorCode + ")" : getMessage();
    }
}
