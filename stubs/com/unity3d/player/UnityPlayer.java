// Stand-in for the Unity engine's UnityPlayer (host code, not available here).
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Logs what the Java side sends to the Unity scripts, one line per message, tag "Unity".
 */
public class UnityPlayer {

    /** The game's activity, set by UnityPlayerActivity.onCreate as the Unity host does. */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + " " + method + " " + message);
    }
}
