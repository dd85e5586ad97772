package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class Audio97066TaskCancelListener implements DialogInterface.OnCancelListener {
    Audio97066TaskCancelListener(Audio97066 audio970661) {
        player = audio970661;
    }

    public final void onCancel(DialogInterface dialoginterface) {
        // Does nothing when no info task exists; otherwise it interrupts the task and removes
        // dialog 3.
        if (player.infoTask != null) {
            player.infoTask.cancel(true);

            Audio97066.access$5300(player);

            Audio97066.access$5000(player);

            player.removeDialog(3);
        }
    }

    final Audio97066 player;
}
