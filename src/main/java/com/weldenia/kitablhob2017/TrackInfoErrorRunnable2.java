/*
 * After a failed lookup, removes the Audio97051 progress dialog and shows a long error toast
 * instead of opening dialog 2.
 */
package com.weldenia.kitablhob2017;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
    final Audio97051 activity;

    TrackInfoErrorRunnable2(Audio97051 activity) {
        this.activity = activity;
    }

    @Override // Runnable
    public final void run() {
        activity.removeDialog(Audio97051.PROGRESS_DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
