package com.dralanix.uniwebview.internal.obfuscated;

import com.unity3d.player.UnityPlayer;

/**
 * Passes a web view event to the game object of the given name.
 */
public final class d0 {
    public final void a(String name, G2 event, String data) {
        UnityPlayer.UnitySendMessage(name, event.name(), data);
    }
}
