/*
 * Clears showingTrackInfo when the track info dialog is cancelled instead of closed by a button,
 * so both exits reset the flag.
 */
package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio97064 activity;

    DismissCancelListener(Audio97064 activity) {
        this.activity = activity;
    }

    @Override // DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        activity.showingTrackInfo = false;
    }
}
