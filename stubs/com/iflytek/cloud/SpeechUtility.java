/*
 * Stand-in for the iFlytek speech SDK (microphone and cloud recogniser, not rebuilt here):
 * only the members the game calls.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    /**
     * Ignores both arguments, whereas the real SDK starts itself up with them.
     */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
