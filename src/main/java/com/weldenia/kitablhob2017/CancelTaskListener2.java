package com.weldenia.kitablhob2017;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Audio97068 activity;

    CancelTaskListener2(Audio97068 activity2) {
        activity = activity2;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task, cancelling does nothing. Otherwise the task is interrupted, the info
        // cleared and dialog 3 removed.
        if (activity.infoLoadTask != null) {
            activity.infoLoadTask.cancel(true);
            activity.cancelInfoLoad();
            activity.clearTrackInfo();
            activity.removeDialog(3);
        }
    }
}
