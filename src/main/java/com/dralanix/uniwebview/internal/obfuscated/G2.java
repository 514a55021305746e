package com.dralanix.uniwebview.internal.obfuscated;

/**
 * Events sent to the game; each goes out under its constant's name.
 */
public enum G2 {
    ShowTransitionFinished,
    HideTransitionFinished
}
