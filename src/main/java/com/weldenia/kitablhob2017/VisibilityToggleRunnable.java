package com.weldenia.kitablhob2017;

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
                // 0 is View.VISIBLE and 4 is View.INVISIBLE. An invisible view keeps its layout
                // space, so blinking does not shift neighbouring views.
                audio.currentTimeView.setVisibility(0);
            } else {
                audio.currentTimeView.setVisibility(4);
            }

            // Each run flips the flag, so the next run applies the opposite state.
            audio.blinkVisible = !audio.blinkVisible;
        }

    }
} //==============================================================================
//End of subclass: VisibilityToggleRunnable
//------------------------------------------------------------------------------
