// Stand-in for Unity's com.unity3d.player.UnityPlayer (Unity is served by no registry):
// it keeps the current activity and logs what the game's scripts would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }

    public void quit() {
        Log.i("Unity", "quit");
    }
}
