// Stand-in for the Unity engine's message bridge: logs each message to the game and keeps it.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** Each message sent, as "object|method|message". */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("UnityPlayer", "UnitySendMessage " + obj + "." + method + ": " + msg);
        synchronized (messages) {
            messages.add(obj + "|" + method + "|" + msg);
        }
    }
}
