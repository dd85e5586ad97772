/*
 * Clears the player's showingTrackInfo flag when the dialog is cancelled, so the info dialog no
 * longer counts as showing.
 */
package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class Audio97067DialogCancelListener implements DialogInterface.OnCancelListener {
    Audio97067DialogCancelListener(Audio97067 player) {
        this.player = player;
    }

    public final void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }

    final Audio97067 player;
}
