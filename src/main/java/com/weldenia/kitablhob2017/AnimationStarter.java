/*
 * Starts a stored animation on a view when run, and holds the view only through a weak reference
 * so that a queued run does not keep the view alive.
 */
package com.weldenia.kitablhob2017;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

//==============================================================================
//Subclass: AnimationStarter
//------------------------------------------------------------------------------
final class AnimationStarter implements Runnable {
    private final WeakReference<View> viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference<View>(view);
        this.animation = animation;
    }

    public final void run() {
        View view = this.viewRef.get();
        // The start is skipped when the view has been collected, the animation is null or the view
        // is GONE; an INVISIBLE view still gets the animation.
        if (view != null && animation != null && view.getVisibility() != View.GONE) {
            view.startAnimation(animation);
        }
    }
} //==============================================================================
//End of subclass: AnimationStarter
//------------------------------------------------------------------------------
