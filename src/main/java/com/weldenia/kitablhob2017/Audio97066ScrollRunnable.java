/*
 * Scrolls the given scroll view to the player's saved trackInfoScrollY offset, with the horizontal
 * offset at zero.
 */
package com.weldenia.kitablhob2017;

import android.widget.ScrollView;

final class Audio97066ScrollRunnable implements Runnable {
    Audio97066ScrollRunnable(Audio97066 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }

    final Audio97066 player;
    final ScrollView scrollView;
}
