/*
 * Stand-in for the iFlytek speech SDK (microphone and cloud recogniser, not rebuilt here):
 * only the members the game calls.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
