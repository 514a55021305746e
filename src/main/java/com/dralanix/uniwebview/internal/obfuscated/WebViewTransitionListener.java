package com.dralanix.uniwebview.internal.obfuscated;

import android.view.animation.Animation;

/**
 * Reports the end of a show or hide animation, passing on the tag it was created with.
 */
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
        f0 view = this.owner;
        // Cleared on both paths before reporting.
        view.j = null;
        String transitionTag = this.tag;
        boolean isShowing = this.showing;
        if(isShowing) {
            view.c_2.a(view.u.getName(), G2.ShowTransitionFinished, transitionTag);
            return;
        }
        // Only the hide path changes visibility, because the show path returns above.
        view.e_2.setVisibility(4);
        view.c_2.a(view.u.getName(), G2.HideTransitionFinished, transitionTag);
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
