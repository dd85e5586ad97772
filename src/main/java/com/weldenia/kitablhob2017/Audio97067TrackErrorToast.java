/*
 * Removes the getting-track-info dialog and shows a long toast saying track info could not be
 * fetched, with the player as the context.
 */
package com.weldenia.kitablhob2017;

import android.widget.Toast;

final class Audio97067TrackErrorToast implements Runnable {
    Audio97067TrackErrorToast(Audio97067 player) {
        this.player = player;
    }

    public final void run() {
        player.removeDialog(Audio97067.GETTING_TRACK_INFO_DIALOG);

        // Dialog 3 is removed before the toast appears.
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio97067 player;
}
