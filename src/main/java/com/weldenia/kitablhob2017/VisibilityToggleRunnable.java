/*
 * Each run shows or hides the elapsed-time view according to blinkVisible and then flips the flag,
 * so successive runs alternate; it does not reschedule itself.
 */
package com.weldenia.kitablhob2017;

import android.view.View;

//==============================================================================
//Subclass: VisibilityToggleRunnable
//------------------------------------------------------------------------------
final class VisibilityToggleRunnable implements Runnable {
    final Audio97064 audio;

    VisibilityToggleRunnable(Audio97064 audio) {
        this.audio = audio;
    }

    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.blinkVisible) {
                // An invisible view keeps its layout space, so blinking does not shift
                // neighbouring views.
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // The flag flips only while the view exists. Example: true shows the view and leaves
            // false, so the next run hides it and sets true again.
            audio.blinkVisible = !audio.blinkVisible;
        }

    }
} //==============================================================================
//End of subclass: VisibilityToggleRunnable
//------------------------------------------------------------------------------
