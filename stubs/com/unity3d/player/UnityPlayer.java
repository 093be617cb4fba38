package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's UnityPlayer: the Unity engine is the host and can't be had here. A message
 * that would reach a Unity object is written to the log under the tag "Unity" as
 * object.method(text), which is where the tests and the start read it.
 */
public class UnityPlayer {
    public static void UnitySendMessage(String object, String method, String text) {
        // Unity would run the method; this logs.
        Log.i("Unity", object + "." + method + "(" + text + ")");
    }
}
