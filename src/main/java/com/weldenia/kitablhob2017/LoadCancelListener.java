package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

/**
 * Cancels the running cache task and resets the track info. Nothing happens when no task exists.
 */
final class LoadCancelListener implements DialogInterface.OnCancelListener {

    final Audio97069 activity;

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.cacheTask != null) {
            // cancel(true) also interrupts the worker thread if it is mid-run.
            activity.cacheTask.cancel(true);
            activity.refreshTrackInfoDisplay();
            activity.resetTrackInfo();
            activity.removeDialog(3);
        }
    }

    LoadCancelListener(Audio97069 activity) {
        this.activity = activity;
    }
}
