/*
 * Stand-in for the Unity engine's player, which is not available here. It draws nothing; the
 * messages the game would receive are written to android.util.Log under the tag "UnityPlayer",
 * one line each: "<game object> <method> <message>".
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + " " + method + " " + message);
    }

    public View getView() {
        return this;
    }

    public void configurationChanged(Configuration newConfig) {
    }
}
