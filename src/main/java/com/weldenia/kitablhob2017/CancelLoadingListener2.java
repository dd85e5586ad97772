/*
 * Cancelling the Audio97051 loading dialog stops the pending track-info task and clears
 * pendingTask and pendingItem.
 */
package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class CancelLoadingListener2 implements DialogInterface.OnCancelListener {
    final Audio97051 activity;

    CancelLoadingListener2(Audio97051 activity) {
        this.activity = activity;
    }

    @Override // DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // Nothing happens when no task is pending, for example on a second cancel.
        if (this.activity.pendingTask != null) {
            this.activity.pendingTask.cancel(true);
            this.activity.pendingTask = null;
            this.activity.pendingItem = null;
            // Removing the managed dialog makes the next showDialog build it anew.
            this.activity.removeDialog(Audio97051.PROGRESS_DIALOG_GETTING_TRACK_INFO);
        }
    }
}
