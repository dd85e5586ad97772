/*
 * When run, closes Audio97063's dialog 3 and shows the unable_to_get_track_info string as a long
 * toast.
 */
package com.weldenia.kitablhob2017;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {
    final Audio97063 activity;

    TrackInfoErrorRunnable4(Audio97063 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
