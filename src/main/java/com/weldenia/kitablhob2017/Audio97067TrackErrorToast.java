package com.weldenia.kitablhob2017;

import android.widget.Toast;

final class Audio97067TrackErrorToast implements Runnable {
    Audio97067TrackErrorToast(Audio97067 audio970671) {
        player = audio970671;
    }

    public final void run() {
        player.removeDialog(3);

        // Length 1 is Toast.LENGTH_LONG; dialog 3 is removed before the toast appears.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio97067 player;
}
