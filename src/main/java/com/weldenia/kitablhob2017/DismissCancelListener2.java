/*
 * Resets showingTrackInfo when the Audio97051 track info dialog is cancelled, matching what its
 * button listener does.
 */
package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio97051 activity;

    DismissCancelListener2(Audio97051 activity) {
        this.activity = activity;
    }

    @Override // DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
