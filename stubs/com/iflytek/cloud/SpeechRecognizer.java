/*
 * Stand-in for the iFlytek speech SDK (microphone and cloud recogniser, not rebuilt here):
 * only the members the game calls.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;

public class SpeechRecognizer {
    private static SpeechRecognizer recognizer;

    private final HashMap<String, String> params = new HashMap<String, String>();

    /**
     * The listener of the session under way, null when none. Whoever plays the speaker hands it
     * the recognised results.
     */
    public RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(ErrorCode.SUCCESS);
        }
        return recognizer;
    }

    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    /** Keeps the value under its key; PARAMS with null clears every value kept. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * Unlike the real SDK, which starts capturing microphone audio for the cloud service, this
     * records nothing and at once reports the start of speech to the listener.
     */
    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listener.onBeginOfSpeech();
        return ErrorCode.SUCCESS;
    }

    /** Ends the recording; the results of what was said still reach the listener. */
    public void stopListening() {
        if (listener != null) {
            listener.onEndOfSpeech();
        }
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        if (recognizer == this) {
            recognizer = null;
        }
        return true;
    }
}
