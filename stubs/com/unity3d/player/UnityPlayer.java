/*
 * Stand-in for the Unity engine's player (the engine itself is an outside program, not rebuilt
 * here). It is the view that UnityPlayerActivity shows, and UnitySendMessage logs each message to
 * the game under the tag "Unity" as "gameObject.method: value", so that a run can read what the
 * game was told.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Only logs here; Unity calls the method on that GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String value) {
        Log.i("Unity", gameObject + "." + method + ": " + value);
    }
}
