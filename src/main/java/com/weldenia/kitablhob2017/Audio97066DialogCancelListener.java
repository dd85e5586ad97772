/*
 * Clears the player's showingTrackInfo flag when the dialog is cancelled, so the info dialog no
 * longer counts as showing.
 */
package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class Audio97066DialogCancelListener implements DialogInterface.OnCancelListener {
    Audio97066DialogCancelListener(Audio97066 player) {
        this.player = player;
    }

    public final void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }

    final Audio97066 player;
}
