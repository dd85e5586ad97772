package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, keeping the flag in step with the dialog.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

    final Audio97070 activity;

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

    DialogCancelListener2(Audio97070 activity) {
        this.activity = activity;
    }
}
