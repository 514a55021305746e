package com.dralanix.uniwebview.internal.obfuscated;

import android.view.View;
import android.view.animation.Animation;

/**
 * A web view's state: its running transition j, its messenger c_2, its game object u and its
 * view e_2.
 */
public final class f0 {
    public Animation j;
    public d0 c_2;
    public p0 u;
    public View e_2;
}
