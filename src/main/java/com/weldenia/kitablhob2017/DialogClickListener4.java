package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

/**
 * Clears infoDialogOpen when a dialog button is pressed, as the cancel listener does on cancel.
 */
final class DialogClickListener4 implements DialogInterface.OnClickListener {

    final Audio97069 activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.infoDialogOpen = false;
    }

    DialogClickListener4(Audio97069 activity) {
        this.activity = activity;
    }
}
