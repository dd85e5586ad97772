/*
 * When its dialog is cancelled, stops Audio97063's pending track-info lookup. The task is
 * cancelled with interruption allowed, the task and pending item are cleared, and dialog 3 is
 * removed.
 */
package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Audio97063 activity;

    CancelTaskListener2(Audio97063 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task running, a cancel does nothing, and dialog 3 is not removed either.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
