/*
 * Clears Audio97063's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class CancelResetListener implements DialogInterface.OnCancelListener {
    final Audio97063 activity;

    CancelResetListener(Audio97063 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.showingTrackInfo = false;
    }
}
