package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class Audio97067DialogClickListener implements DialogInterface.OnClickListener {
    Audio97067DialogClickListener(Audio97067 audio970671) {
        player = audio970671;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // Any button press clears the flag, the same as cancelling.
        player.showingTrackInfo = false;
    }

    final Audio97067 player;
}
