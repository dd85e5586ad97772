/*
 * Clears the player's showingTrackInfo flag on a click, whichever button was pressed, marking the
 * info dialog as closed.
 */
package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class Audio97067DialogClickListener implements DialogInterface.OnClickListener {
    Audio97067DialogClickListener(Audio97067 player) {
        this.player = player;
    }

    public final void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }

    final Audio97067 player;
}
