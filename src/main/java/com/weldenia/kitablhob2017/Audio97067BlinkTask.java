/*
 * Toggles the visibility of the player's time view on each run, so repeated posts make it blink;
 * the shared blinkVisible flag picks the next state.
 */
package com.weldenia.kitablhob2017;

import android.view.View;

final class Audio97067BlinkTask implements Runnable {
    Audio97067BlinkTask(Audio97067 player) {
        this.player = player;
    }

    public final void run() {
        if (player.timeCurrentView != null) {
            if (player.blinkVisible) {
                player.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                player.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // Flipped only when the view exists, so a missing view leaves the blink phase as it
            // was.
            player.blinkVisible = !player.blinkVisible;
        }
    }

    final Audio97067 player;
}
