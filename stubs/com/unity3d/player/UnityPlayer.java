// Stand-in for Unity's UnityPlayer (the engine that hosts MainActivity): UnitySendMessage prints
// each message and keeps it, so the start runner and the tests can see what Unity would receive.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String[]> messages = new ArrayList<>();

    public static synchronized void UnitySendMessage(String object, String method, String payload) {
        messages.add(new String[]{object, method, payload});
        System.out.println("UnitySendMessage " + object + " " + method + " " + payload);
    }
}
