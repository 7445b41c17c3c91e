/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here). It keeps the
 * activity the engine runs in and logs each message sent to a game object under the tag "Unity":
 * that log is what Unity received.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
