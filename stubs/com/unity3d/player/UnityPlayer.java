/*
 * Stand-in for Unity's UnityPlayer, the host engine that loads this plug-in. It holds the
 * activity the game runs in and prints each message that would be sent to a game object.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
