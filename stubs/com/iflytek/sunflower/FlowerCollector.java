/*
 * Stand-in for the iFlytek speech SDK's usage statistics collector (not rebuilt here): it logs
 * each event the game reports.
 */
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

public class FlowerCollector {
    public static void onEvent(Context context, String eventId) {
        Log.d("FlowerCollector", eventId);
    }
}
