/*
 * Toggles the visibility of the player's current-time view on each run, so repeated posts make it
 * blink; the shared blinkVisible flag picks the next state.
 */
package com.weldenia.kitablhob2017;

import android.view.View;

final class Audio97066BlinkTask implements Runnable {
    Audio97066BlinkTask(Audio97066 player) {
        this.player = player;
    }

    public final void run() {
        if (player.currentTimeView != null) {
            if (player.blinkVisible) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Flipped only when the view exists, so a missing view leaves the blink phase as it
            // was.
            player.blinkVisible = !player.blinkVisible;
        }
    }

    final Audio97066 player;
}
