// Stand-in for Unity's UnityPlayer: the engine that hosts the plugin is not rebuilt; only the members the plugin calls.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Prints what would reach Unity, one line a message. */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + methodName + " " + message);
    }
}
