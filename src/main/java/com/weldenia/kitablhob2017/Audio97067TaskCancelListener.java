/*
 * When the loading dialog is cancelled, cancels the running info load task with interruption,
 * clears it and the pending item, and removes the getting-info dialog; without a task it does
 * nothing.
 */
package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class Audio97067TaskCancelListener implements DialogInterface.OnCancelListener {
    Audio97067TaskCancelListener(Audio97067 player) {
        this.player = player;
    }

    public final void onCancel(DialogInterface dialog) {
        if (player.infoLoadTask != null) {
            player.infoLoadTask.cancel(true);

            player.infoLoadTask = null;

            player.pendingItem = null;

            player.removeDialog(Audio97067.GETTING_TRACK_INFO_DIALOG);
        }
    }

    final Audio97067 player;
}
