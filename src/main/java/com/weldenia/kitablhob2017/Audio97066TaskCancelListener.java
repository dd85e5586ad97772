/*
 * When the loading dialog is cancelled, cancels the running info task with interruption, clears it
 * and the pending item, and removes dialog 3; without a task it does nothing.
 */
package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class Audio97066TaskCancelListener implements DialogInterface.OnCancelListener {
    Audio97066TaskCancelListener(Audio97066 player) {
        this.player = player;
    }

    public final void onCancel(DialogInterface dialog) {
        if (player.infoTask != null) {
            player.infoTask.cancel(true);

            player.infoTask = null;

            player.pendingItem = null;

            player.removeDialog(3);
        }
    }

    final Audio97066 player;
}
