package com.weldenia.kitablhob2017;

import android.view.View;

/**
 * Each run toggles currentTimeView between visible and invisible. A null view keeps the flag.
 */
final class ControlsBlinkRunnableAlt implements Runnable {

    final Audio97070 activity;

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            // The flag is flipped after it is applied, so the next run shows the opposite state.
            activity.blinkVisible = activity.blinkVisible ^ true;
        }
    }

    ControlsBlinkRunnableAlt(Audio97070 activity) {
        this.activity = activity;
    }
}
