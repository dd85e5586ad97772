/*
 * Scrolls the given scroll view to the player's saved trackInfoScrollY offset, with the horizontal
 * offset at zero.
 */
package com.weldenia.kitablhob2017;

import android.widget.ScrollView;

final class Audio97067ScrollRunnable implements Runnable {
    Audio97067ScrollRunnable(Audio97067 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }

    final Audio97067 player;
    final ScrollView scrollView;
}
