package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

/**
 * Clears infoDialogOpen when the dialog is cancelled, keeping the flag in step with the dialog.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

    final Audio97069 activity;

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.infoDialogOpen = false;
    }

    DialogCancelListener2(Audio97069 activity) {
        this.activity = activity;
    }
}
