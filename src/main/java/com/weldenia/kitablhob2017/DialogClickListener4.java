package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when a dialog button is pressed, as the cancel listener does on cancel.
 */
final class DialogClickListener4 implements DialogInterface.OnClickListener {

    final Audio97070 activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }

    DialogClickListener4(Audio97070 activity) {
        this.activity = activity;
    }
}
