/*
 * When the loading dialog is cancelled, stops the pending track-info task and clears its state, so
 * Audio97064 has no lookup in progress.
 */
package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener {
    final Audio97064 activity;

    CancelLoadingListener(Audio97064 activity) {
        this.activity = activity;
    }

    @Override // DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrackItem = null;
            // removeDialog drops managed dialog 3, so the next showDialog(3) builds a fresh one.
            activity.removeDialog(3);
        }
    }
}
