package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

/**
 * Cancelling stops the pending task and closes dialog 3.
 */
final class CancelLoadingListener implements DialogInterface.OnCancelListener {
    final Audio97030 activity;

    CancelLoadingListener(Audio97030 activity) {
        this.activity = activity;
    }

    @Override // DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // With no pending task, cancelling changes nothing, and dialog 3 is not removed here.
        if (activity.pendingTask != null) {
            activity.pendingTask.cancel(true);
            Audio97030.access$5300(activity);
            Audio97030.access$5000(activity);
            activity.removeDialog(3);
        }
    }
}
