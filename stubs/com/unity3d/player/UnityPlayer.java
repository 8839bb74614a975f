// Stand-in for Unity's player (the engine is not rebuilt here): it logs each message that the
// app sends to a GameObject, so a run shows what Unity receives.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
