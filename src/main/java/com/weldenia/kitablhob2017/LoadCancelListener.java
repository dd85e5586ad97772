package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

/**
 * Cancels the running info task and drops the pending item. Nothing happens when no task exists.
 */
final class LoadCancelListener implements DialogInterface.OnCancelListener {

    final Audio97070 activity;

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null) {
            // cancel(true) also interrupts the worker thread if it is mid-run.
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }

    LoadCancelListener(Audio97070 activity) {
        this.activity = activity;
    }
}
