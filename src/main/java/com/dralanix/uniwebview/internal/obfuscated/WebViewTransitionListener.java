/*
 * Reacts to the end of a show or hide animation by reporting which one finished, with the given
 * tag, through the owner's callback.
 */
package com.dralanix.uniwebview.internal.obfuscated;

import android.view.View;
import android.view.animation.Animation;

public final class WebViewTransitionListener implements Animation.AnimationListener {
    public final f0 owner;
    public final boolean showing;
    public final String tag;

    public WebViewTransitionListener(f0 _owner, boolean _showing, String _tag) {
        this.owner = _owner;
        this.showing = _showing;
        this.tag = _tag;
    }

    public final void onAnimationEnd(Animation animation) {
        owner.j = null;
        if(showing) {
            owner.c_2.a(owner.u.getName(), G2.ShowTransitionFinished, tag);
            return;
        }
        // Hiding the view only after the animation ends keeps it on screen while the hide
        // animation plays.
        owner.e_2.setVisibility(View.INVISIBLE);
        owner.c_2.a(owner.u.getName(), G2.HideTransitionFinished, tag);
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
