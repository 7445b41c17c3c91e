/*
 * Stand-in for the iFlytek speech SDK (microphone and cloud recogniser, not rebuilt here):
 * only the members the game calls.
 */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
