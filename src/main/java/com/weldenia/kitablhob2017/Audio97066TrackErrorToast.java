/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, with the player
 * as the context.
 */
package com.weldenia.kitablhob2017;

import android.widget.Toast;

final class Audio97066TrackErrorToast implements Runnable {
    Audio97066TrackErrorToast(Audio97066 player) {
        this.player = player;
    }

    public final void run() {
        player.removeDialog(3);

        // Dialog 3 is removed before the toast appears.
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio97066 player;
}
